/*
 * A fragment lists the user's gift codes, keeps only the redeemed ones, and opens a code dialog
 * when an entry is tapped. The root view is inflated once and reused across view recreations. Each
 * creation rebuilds the adapter and refetches the list. Any GiftDatas posted on the EventBus
 * triggers another fetch. A global-layout listener sends one interval report once the fragment is
 * visible.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GiftDatas;
import com.eltator.gamesdk.net.model.GiftFragmentJBean;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class TwNumberCaseFrgment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set in onAttach; initData casts it back to Activity for the request builder.
     */
    private Context mContext;
    private View mConvertView;
    private ListView eltator_lv_number_case;
    protected CommonAdapter<GiftDatas> commonAdapter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered on the first onCreateView and unregistered only in onDestroy, so a second
        // view creation within one instance keeps the one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view is inflated only once; later calls detach it from its old parent, because a
        // view with a parent cannot be added to a new container without an IllegalStateException.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_number_case"),
                    null);
        }
        ViewGroup viewGroup = (ViewGroup) mConvertView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mConvertView);
        }
        // Runs on every onCreateView, even when the view is reused, so the adapter is replaced and
        // the data reloaded each time.
        initView();
        mConvertView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mConvertView;
    }

    private void initView() {
        eltator_lv_number_case = mConvertView.findViewById(TwUtils.addRInfo("id", "eltator_lv_number_case"));
        commonAdapter = new CommonAdapter<GiftDatas>(mContext, TwUtils.addRInfo("layout", "eltator_item_number_case")) {
            @Override
            public void convert(ViewHolder holder, GiftDatas t, int position, View convertView) {
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_name"), t.getName());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_end_time"), t.getE_date());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_content"), t.getContent());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_code"), t.getCode());
            }
        };
        eltator_lv_number_case.setAdapter(commonAdapter);
        eltator_lv_number_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, and only its code is
                // passed to TwGetGiftCodeDialog.
                GiftDatas giftDatas = (GiftDatas) parent.getAdapter().getItem(position);
                TwGetGiftCodeDialog twGetGiftCodeDialog = new TwGetGiftCodeDialog(giftDatas.getCode());
                twGetGiftCodeDialog.show(getFragmentManager(), "twGetGiftCodeDialog");
            }
        });
        initData();
    }

    /**
     * The posted value is ignored; any GiftDatas event simply triggers a full reload.
     */
    public void onEventMainThread(GiftDatas giftDatas) {
        initData();
    }

    private void initData() {
        // device_id is read through getActivity(), so this must run while the fragment is
        // attached; the session fields come from TwBaseInfo.gSessionObj.
        TwHttpUtils.getInstance().postDATAS_URL().addDo("gamecode").
                addParams("uname", TwBaseInfo.gSessionObj.getUname()).
                isShowprogressDia(false,(Activity)mContext).
                addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid()).
                addParams("from", "u8").
                addParams("device_id", Util.getDeviceParams(getActivity().getBaseContext())).
                addParams("userid", TwBaseInfo.gSessionObj.getUid()).build().
                execute(new Callback<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onError(int ret, String msg) {
                // The error is shown only when an activity is attached and not finishing, since
                // the reply can arrive after the user has left.
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onNext(GiftFragmentJBean t) {
                //删除未兑换的礼包
                for (int i = t.getData().size() -1; i >=0; i--) {
                    if (t.getData().get(i).getHad() != 1) {
                        t.getData().remove(i);
                    }
                }
                // Replaces the adapter's contents with the filtered list.
                commonAdapter.setDatas(t.getData());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here rather than when the view is destroyed, matching the isRegistered
        // guard in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass; the report is sent on the first pass where the
        // fragment is visible, and the listener is then removed so later passes send nothing.
        // removeOnGlobalLayoutListener needs API 16, hence the annotation.
        if (isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("450");
            if (mConvertView != null)
                mConvertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
