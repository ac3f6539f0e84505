/*
 * Runs a two-step account upgrade: step 1 sends and checks a verification code for the session's
 * phone, and step 2 takes a new account name and password. Requests go through the view model
 * built in provide(). Its results arrive in sendVerifyCodeSuccess, verifyCodeSuccess,
 * accountUpgradeSuccess or requestFail. Code sending starts a 60 s countdown that locks the send
 * label. The view and timer are built once and kept for the fragment's life. A successful upgrade
 * reports a logout to the plugin listener.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.dialog.TwAccountUpgradeHintDialog;
import com.eltator.gamesdk.internal.usercenter.model.AccountUpgradeModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class AccountUpgradeFragment extends AbsFragmentController<AccountUpgradeModel> implements View.OnClickListener {

    private View mView;
    private ImageView mImageViewBack;
    private RelativeLayout mRelativeLayoutStep1;
    private RelativeLayout mRelativeLayoutStep2;
    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private TextView mTextViewSendCode;
    private Button mButtonNext;
    private EditText mEditTextNewAccount;
    private EditText mEditTextNewPassword;
    private CheckBox mCheckBoxHidePassword;
    private Button mButtonSubmit;

    private CountDownTimer mCountDownTimer;
    /**
     * Shared by the tick, finish and send-success handlers; it holds the number shown on the send
     * label and is reset to 60 when the countdown ends.
     */
    private int mCountDownTime = 60;

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_account_upgrade"), container, false);
            mImageViewBack = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
            mRelativeLayoutStep1 = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step1"));
            mRelativeLayoutStep2 = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step2"));
            mEditTextPhone = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
            mEditTextCode = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
            mTextViewSendCode = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_get_code"));
            mButtonNext = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_next"));
            mEditTextNewAccount = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_account"));
            mEditTextNewPassword = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password"));
            mCheckBoxHidePassword = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_hide_password"));
            mButtonSubmit = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_submit"));
            mTextViewSendCode.setOnClickListener(this);
            mImageViewBack.setOnClickListener(this);
            mButtonNext.setOnClickListener(this);
            mButtonSubmit.setOnClickListener(this);
        }
        // The masked number is display only and made non-focusable; the requests use the session's
        // user name and phone, never this field.
        mEditTextPhone.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
        mEditTextPhone.setFocusable(false);
        mEditTextPhone.setFocusableInTouchMode(false);
        // The timer is built once, with the kept view, so a countdown still running when the view
        // comes back carries on and onDestroy cancels it.
        if (mCountDownTimer == null) {
            initCountDownTimer();
        }
        // Attached on every view creation, replacing the earlier listener on the reused checkbox.
        mCheckBoxHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    mEditTextNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    //隐藏密码
                    mEditTextNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Keeps the cursor at the end of the text after the input type change.
                mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().toString().length());
            }
        });
        return mView;
    }

    private void initCountDownTimer() {
        // Each tick shows the current count and then lowers it, so the label reads 60 s, 59 s and
        // so on; onFinish restores the label, colour and clickability for the next request.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTextViewSendCode.setText(mCountDownTime + " s");
                mCountDownTime--;
            }

            @Override
            public void onFinish() {
                mCountDownTime = 60;
                mTextViewSendCode.setText("获取验证码");
                mTextViewSendCode.setClickable(true);
                mTextViewSendCode.setTextColor(Color.parseColor("#FFA201"));
            }
        };
    }

    /**
     * The label is locked right away so the code cannot be requested again while the 60 s
     * countdown runs; a second answer that arrives while it is locked leaves the countdown alone.
     */
    public void sendVerifyCodeSuccess(BaseDataV2 dataV2) {
        ToastUtils.toastShow(getActivity(), dataV2.getErrorMessage());
        if (mCountDownTimer != null && mTextViewSendCode.isClickable()) {
            mTextViewSendCode.setText(mCountDownTime + " s");
            mTextViewSendCode.setTextColor(Color.parseColor("#999999"));
            mTextViewSendCode.setClickable(false);
            mCountDownTimer.start();
        }
    }

    public void verifyCodeSuccess(BaseDataV2 dataV2) {
        // The only place that reveals step 2, so the new-account fields stay hidden until the code
        // is accepted.
        mRelativeLayoutStep1.setVisibility(View.GONE);
        mRelativeLayoutStep2.setVisibility(View.VISIBLE);
    }

    public void accountUpgradeSuccess(BaseDataV2 dataV2) {
        ToastUtils.toastShow(getActivity(), "账号升级成功");
        // Goes through the same plugin listener as the account screen's logout, so the session
        // ends after the upgrade.
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    public void requestFail(int code, String message) {
        ToastUtils.toastShow(getActivity(), "错误码：+" + code + "  " + message);
    }

    @Override
    protected AccountUpgradeModel provide() {
        return new AccountUpgradeModel(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mTextViewSendCode) {
            // The phone check and the request use different session values: the phone must look
            // like a mobile number, but the user name is what is sent.
            if (TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                LogReportUtils.getDefault().onIntervalReport("240");
                viewModel.sendVerifyCode(TwBaseInfo.gSessionObj.getUname());
            } else {
                ToastUtils.toastShow(getActivity(), "手机号码异常");
            }
        } else if (v == mButtonNext) {
            if (TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                if (TextUtils.isEmpty(mEditTextCode.getText().toString())) {
                    ToastUtils.toastShow(getActivity(), "请输入验证码");
                } else {
                    // Only the typed code is passed; the step-1 check still guards against an
                    // invalid session phone.
                    viewModel.verifyCode(mEditTextCode.getText().toString());
                }
            } else {
                ToastUtils.toastShow(getActivity(), "手机号码异常");
            }
        } else if (v == mButtonSubmit) {
            // Fields are checked in order, account then password, and only for emptiness; any
            // further rules are left to the server.
            if (TextUtils.isEmpty(mEditTextNewAccount.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入新账号");
            } else if (TextUtils.isEmpty(mEditTextNewPassword.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入密码");
            } else {
                viewModel.accountUpgrade(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), mEditTextNewAccount.getText().toString(), mEditTextNewPassword.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void showUpgradeHint() {
        // A new dialog is created on each call and shown under a fixed tag on this fragment's
        // manager.
        TwAccountUpgradeHintDialog twAccountUpgradeHintDialog = new TwAccountUpgradeHintDialog();
        twAccountUpgradeHintDialog.show(getFragmentManager(), "twAccountUpgradeHintDialog");
    }

}
