/*
 * Shows a non-cancelable prompt asking the user to bind a phone number, with a bind button and a
 * close button. The bind button opens a BindPhoneDialog, whose result closes this prompt whatever
 * its code. The close button closes it directly, and a LogoutEvent posted on the EventBus closes
 * it too. The prompt registers with the EventBus when its view is built and unregisters in
 * onDestroy. setType must be called before the view is built, since type is read only in initView.
 */
package com.eltator.gamesdk.proguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LogoutEvent;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 绑定手机号提示弹窗
 */
public class BindPhoneSwitchDialog extends BaseDialogFragment {
    private int type;

    private ImageView closeButton;
    private TextView titleView;
    private TextView bindButton;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_bind_phone_switch";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);

        EventBus.getDefault().register(this);
        bindButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_bind_phone"));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindPhoneDialog();
            }
        });
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindPhoneSwitchDialog.this.dismissAllowingStateLoss();
            }
        });

        // With type 2 the close button is hidden and the dialog is not cancelable. The prompt can
        // then end only through the bind result or a logout event.
        if (type == 2) {
            closeButton.setVisibility(View.GONE);
        }
        titleView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_title"));
        // The blue title and button backgrounds apply only when gChannelId is non-empty, is
        // neither "1" nor "68", and ChannelControlManager.isEltator() is false.
        if (!TextUtils.isEmpty(TwBaseInfo.gChannelId) && !TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (titleView != null) {
                titleView.setBackgroundColor(0xff3389ec);
            }
            if (bindButton != null) {
                bindButton.setBackgroundColor(0xff3389ec);
            }
        }
        addViewInflateFinishReport(view, new String[]{"140"});
    }

    private void showBindPhoneDialog() {
        // A new BindPhoneDialog is added through the activity's FragmentManager under the tag
        // "twBindingPhoneDialog", using a commit that tolerates saved state.
        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
        bindPhoneDialog.setBindPhoneCallback(new BindPhoneDialog.BindPhoneCallback() {
            @Override
            public void onBindPhoneResult(int code, String phone) {
                BindPhoneSwitchDialog.this.dismissAllowingStateLoss();
            }
        });
        bindPhoneDialog.setCancelable(false);
        if (!bindPhoneDialog.isAdded() && !bindPhoneDialog.isVisible() && !bindPhoneDialog.isRemoving()) {
            getActivity().getFragmentManager().beginTransaction().add(bindPhoneDialog, "twBindingPhoneDialog").commitAllowingStateLoss();
        }
    }

    /**
     * EventBus calls this on the main thread when a LogoutEvent is posted.
     */
    public void onEventMainThread(LogoutEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
