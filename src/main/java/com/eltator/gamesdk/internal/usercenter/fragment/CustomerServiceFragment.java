/*
 * Shows the customer-service entries whose contact values appear in the init JSON cached under
 * "INITLOGINDATA", and acts on taps on them. onCreateView reads the online link, phone number and
 * group key from the cached customer section, and makes a row visible only when its value is
 * non-empty. onClick then opens the link in TwCommonWebActivity, starts the dialer, or fires a
 * deep link carrying the group key.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * 客服中心
 */
public class CustomerServiceFragment extends AbsFragmentController implements View.OnClickListener {
    public static final String TAG = "CustomerServiceFragment";
    private RelativeLayout mRelativeLayoutOnlineService;
    private RelativeLayout mRelativeLayoutPhoneService;
    private RelativeLayout mRelativeLayoutQQGroup;
    /**
     * These three values stay null when the cache is empty or has no data section, and the
     * matching rows are then never made visible here.
     */
    private String mServiceOnline;
    private String mServicePhone;
    private String mServiceQQGroupKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_customer_service"), container, false);
        mRelativeLayoutOnlineService = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_online_service"));
        mRelativeLayoutPhoneService = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_phone_service"));
        mRelativeLayoutQQGroup = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_qq_group"));

        mRelativeLayoutOnlineService.setOnClickListener(this);
        mRelativeLayoutPhoneService.setOnClickListener(this);
        mRelativeLayoutQQGroup.setOnClickListener(this);

        // Any exception in this block, such as a null customer section, skips the remaining
        // visibility steps, so all three rows keep the visibility the layout gives them.
        try {
            String initJson = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(initJson)) {
                InitBean initBean = JsonUtils.fromJson(initJson, InitBean.class);
                if (initBean != null) {
                    if (initBean.getData() != null) {
                        mServiceOnline = initBean.getData().getCustomer().getOnkf();
                        mServicePhone = initBean.getData().getCustomer().getKft();
                        mServiceQQGroupKey = initBean.getData().getCustomer().getPyqn();
                    }
                }
            }

            if (!TextUtils.isEmpty(mServiceOnline)) {
                mRelativeLayoutOnlineService.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mServicePhone)) {
                mRelativeLayoutPhoneService.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mServiceQQGroupKey)) {
                mRelativeLayoutQQGroup.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mRelativeLayoutOnlineService) {
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra("url", mServiceOnline);
            getActivity().startActivity(intent);
        } else if (v == mRelativeLayoutPhoneService) {
            try {
                // ACTION_DIAL only fills in the number in the dialer and places no call by itself.
                // If no dialer exists, startActivity throws and the toast path runs.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mServicePhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);

                // This query runs only after startActivity has succeeded, and event "560" is
                // reported only when at least one activity resolves the dial intent.
                List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    LogReportUtils.getDefault().onIntervalReport("560");
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(getActivity(), "该设备暂不支持电话功能");
            }
        } else if (v == mRelativeLayoutQQGroup) {
            try {

                Intent intent = new Intent();
                // The group key is appended to the end of a fixed deep link. No package is set, so
                // any app registered for that scheme may handle it; if none is installed,
                // startActivity throws into the toast path.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + mServiceQQGroupKey));
                getActivity().startActivity(intent);

            } catch (Exception e) {
                ToastUtils.toastShow(getActivity(), "未安装手Q或安装的版本不支持");
            }
        }
    }


}
