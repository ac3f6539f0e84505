/*
 * A dialog with two radio tabs switches between two child fragments that share one container, and
 * it fetches notice data over HTTP and broadcasts the result on the EventBus. onCreate registers
 * with the bus, creates or recovers both child fragments, and sends the "get_gg" request. The
 * parsed NoticeBean is posted to the bus rather than handed to a fragment directly. initView wires
 * the tab and close listeners and checks the first tab, which drives the hide/show logic in
 * onCheckedChanged. A RedPointShowEvent repeats the request, and onDestroy ends the bus
 * registration.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.eltator.gamesdk.internal.usercenter.fragment.NewMessageFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.NoticeListFragment;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class TwNoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup eltator_rg_notice;
    private RadioButton eltator_rb_new_notice;
    private RadioButton eltator_rb_select_history;
    private ImageView eltator_iv_close_dia;
    /**
     * Both children are kept so onCheckedChanged can hide one and show the other; after recreation
     * they are recovered by the tags used in initFragment, so those tags must stay in step.
     */
    private NewMessageFragment newMessageFragment;
    private NoticeListFragment noticeListFragment;
    private TextView eltator_tv_top_title;
    private String noticeUrl;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; while registered, the dialog receives
        // RedPointShowEvent through onEventMainThread.
        EventBus.getDefault().register(this);
        // super.onCreate restores the child fragments after a recreation, so it runs before they
        // are looked up; the child manager then holds them when the base class builds the view.
        super.onCreate(savedInstanceState);
        initFragment(savedInstanceState);
    }

    private void initFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the framework has already restored both children, so they are looked up
        // by tag instead of added again, which would stack duplicate fragments in the container.
        if (savedInstanceState != null) {
            noticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            newMessageFragment = (NewMessageFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
        } else {
            newMessageFragment = new NewMessageFragment();
            noticeListFragment = new NoticeListFragment();
            // Both go into the same container and stay visible together until onCheckedChanged
            // hides one of them.
            fragmentTransaction.add(TwUtils.addRInfo("id", "eltator_fl_notice"), newMessageFragment, "newMessageFragment");
            fragmentTransaction.add(TwUtils.addRInfo("id", "eltator_fl_notice"), noticeListFragment, "noticeListFragment");
        }
        // In the restore branch this commits an empty transaction; in the fresh branch the adds
        // are scheduled, not applied immediately.
        fragmentTransaction.commit();
        // The request is sent on every onCreate, including after recreation.
        initData();
    }

    private void initData() {
        // Reads the uname from TwBaseInfo.gSessionObj, so a session object is expected to be set
        // before the dialog is created.
        TwHttpUtils.getInstance().postDATAS_URL().addDo("get_gg").
                addParams("type", "1").
                addParams("uname", TwBaseInfo.gSessionObj.getUname()).
                build().
                execute(new Callback<NoticeBean>(NoticeBean.class) {
            @Override
            protected void onError(int ret, String msg) {

            }

            @Override
            protected void onNext(NoticeBean t) {
                // The reply reaches any bus subscriber for NoticeBean; this class declares no
                // handler for it itself.
                EventBus.getDefault().post(t);
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (checkedId == eltator_rb_new_notice.getId()) {
            // Each tab sends an interval report with its own code.
            LogReportUtils.getDefault().onIntervalReport("470");
            // The blue/white tab colouring applies only outside channels "1" and "68" and
            // non-Eltator builds. The other channels keep the layout's own styling.
            if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
                eltator_rb_new_notice.setBackgroundColor(0xff3389ec);
                eltator_rb_new_notice.setTextColor(Color.WHITE);
                eltator_rb_select_history.setBackgroundColor(Color.WHITE);
                eltator_rb_select_history.setTextColor(0xff3389ec);
            }
            fragmentTransaction.hide(noticeListFragment);
            fragmentTransaction.show(newMessageFragment);
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // state is saved; a switch made then may not survive restoration.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (checkedId == eltator_rb_select_history.getId()) {
            LogReportUtils.getDefault().onIntervalReport("490");
            if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
                eltator_rb_select_history.setBackgroundColor(0xff3389ec);
                eltator_rb_select_history.setTextColor(Color.WHITE);
                eltator_rb_new_notice.setBackgroundColor(Color.WHITE);
                eltator_rb_new_notice.setTextColor(0xff3389ec);
            }
            fragmentTransaction.hide(newMessageFragment);
            fragmentTransaction.show(noticeListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initView(View view) {
        eltator_rg_notice = view.findViewById(TwUtils.addRInfo("id", "eltator_rg_notice"));
        eltator_rb_new_notice = view.findViewById(TwUtils.addRInfo("id", "eltator_rb_new_notice"));
        eltator_rb_select_history = view.findViewById(TwUtils.addRInfo("id", "eltator_rb_select_history"));
        eltator_rg_notice.setOnCheckedChangeListener(this);
        // Checked only after the listener is attached, so the change runs onCheckedChanged and
        // shows the new-message fragment; this relies on onCreate having already assigned both
        // fragments.
        eltator_rb_new_notice.setChecked(true);
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        // Uses the same channel condition as the tab colouring; the layout's background drawable
        // is cleared first, then a flat colour is set.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            eltator_tv_top_title.setBackground(null);
            eltator_tv_top_title.setBackgroundColor(0xff3389ec);
        }

    }

    @Override
    public void onClick(View v) {
        // The click is matched by identity with the close icon; no other view is registered here.
        if (eltator_iv_close_dia == v) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * EventBus calls this on the main thread for each posted RedPointShowEvent; the repeated
     * request posts a fresh NoticeBean.
     */
    public void onEventMainThread(RedPointShowEvent t) {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
