/*
 * Hosts a BindPhoneView for binding a phone number, with a back button that pops the fragment back
 * stack. On a successful bind, the listener marks the session as phone-bound, leaves this page,
 * and tells the game through the plugin result listener to refresh its login info. There is no
 * view model.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class BindPhoneFragment extends AbsFragmentController implements View.OnClickListener {

    private ImageView mImageViewBack;
    private BindPhoneView mBindPhoneView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other fragments, the view is inflated fresh on every call and is not cached.
        View view = inflater.inflate(TwUtils.addRInfo(this.getActivity(), "layout", "eltator_fragment_bind_phone"), container, false);
        this.mImageViewBack = view.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_iv_back"));
        this.mBindPhoneView = view.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_bind_phone_view"));
        this.mImageViewBack.setOnClickListener(this);
        mBindPhoneView.setType("4");
        mBindPhoneView.setOnBindPhoneSuccessListener(new BindPhoneView.OnBindPhoneSuccessListener() {
            // The session flag is set before the game is notified, so onUpdateLoginInfo sees the
            // phone already marked as bound.
            @Override
            public void onBindSuccess() {
                //更新手机绑定状态
                TwBaseInfo.gSessionObj.setBindPhone(1);
                //返回
                getFragmentManager().popBackStack();
                // 通知游戏刷新登录状态
                SDKPlugin.getInstance().getPluginResultListener().onUpdateLoginInfo();
            }
        });
        return view;
    }

    @Override
    protected AbsViewModel provide() {
        // This fragment has no view model.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        }
    }
}
