/*
 * Tencent-channel login host built on TwLoginMobileBaseDialog. The base's container starts on
 * phone login, and two tabs switch the shown child between phone login and the Tencent
 * quick-register view.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;

import com.eltator.gamesdk.login.TwRegisterQuickView_tencent;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Login host of the Tencent channel (TwLoginControl.twTencentLogin): phone login and quick
 * register, switched by the two tabs.
 */
public class TwLoginDialog_tencent extends TwLoginMobileBaseDialog implements View.OnClickListener {

    private View mPhoneLogin;
    private View mQuickRegister;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login_tencent";
    }

    @Override
    public void initView(View view) {
        // super must run first: it finds the container and shows the phone login view that the
        // tabs replace.
        super.initView(view);
        mPhoneLogin = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_phonelogin"));
        mQuickRegister = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registeraccount"));
        mPhoneLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mPhoneLogin) {
            showPhoneLoginView();
        } else if (v == mQuickRegister) {
            // A new view is built on each switch, so input in the old one is not kept.
            showChildView(new TwRegisterQuickView_tencent(mContext, this));
        }
    }
}
