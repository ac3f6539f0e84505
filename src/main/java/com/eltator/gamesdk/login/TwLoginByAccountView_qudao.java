/*
 * Shows an account and password form, and when its login button is tapped with both fields filled,
 * signs in through AccessRepository while a loading dialog is up. A successful answer becomes the
 * session on TwBaseInfo.gSessionObj. Its user name, password, reset and adult fields then go to
 * TwLoginControl to start the float view service. A failed answer shows the server's message as a
 * toast.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * Channel variant of the account login panel: account and password only, with no agreement row,
 * no extra verification step and no interval reports. A successful login is handed to
 * TwLoginControl with the channel id from TwBaseInfo.gChannelId.
 */
public class TwLoginByAccountView_qudao extends FrameLayout implements View.OnClickListener {

    private final View mView;
    private final Activity mActivity;
    private EditText mET_Account;
    private EditText mET_PassWord;
    private Button mLogin;

    public TwLoginByAccountView_qudao(Activity context) {
        super(context);
        mActivity = context;
        // The layout is inflated into this FrameLayout itself, so the three views looked up below
        // are its own children.
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_qudao"), this);
        mET_Account = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mET_PassWord = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        mLogin = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button registers this view as its listener, so only its taps reach the
        // checks below.
        if (v == mLogin) {
            String userName = mET_Account.getText().toString().trim();
            // The account is trimmed but the password is taken as typed, so a password of only
            // spaces passes the empty check and is sent as is.
            String psd = mET_PassWord.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.toastShow(mActivity, "请输入账号");
            } else if (TextUtils.isEmpty(psd)) {
                ToastUtils.toastShow(mActivity, "请输入密码");
            } else {
                startLogin(userName, psd);
            }
        }
    }

    private void startLogin(String userName, String psd) {
        // Both callbacks close this dialog again, so each way out of the request must keep its
        // cancel call.
        TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
        AccessRepository.provide().loginByAccount(userName, psd, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                TwLoadingDialog.cancelDialogForLoading();
                // The session is stored before the float view service starts, so code run from
                // that start already sees the new login.
                TwBaseInfo.gSessionObj.setInfoBean(mActivity, results);
                TwLoginControl.getInstance().startFloatViewService(mActivity,
                        results.getData().getUname(), results.getData().getPwd(), true, TwBaseInfo.gChannelId,
                        results.getData().getCancelResetLogin(), results.getData().getCancelResetMsg(),
                        results.getData().isAdult());
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                TwLoadingDialog.cancelDialogForLoading();
                ToastUtils.toastShow(mActivity, msg);
            }
        });
    }
}
