/*
 * Runs the change-password page in two stages. If the session account has a bound phone
 * (getBindPhone() == 1), the user first requests an SMS code and enters it. When verifyCodeSuccess
 * is called back, the verification panel is swapped for the password form without the old-password
 * row. Otherwise the password form, including the old password, is shown at once. A 60-second
 * CountDownTimer locks the "get code" label after each successful send. A successful change stores
 * false under "isautologin", leaves the page and reports a logout through the plugin listener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.model.ModifyPasswordViewModel;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ModifyPasswordFragment extends AbsFragmentController<ModifyPasswordViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View mVerifyPhoneView;

    private EditText mEditTextPhone;
    private EditText mEditTextVerifyCode;
    private TextView mTextViewSendCode;
    private Button mButtonVerifyPhone;
    /**
     * Seconds shown on the send-code label; each visible tick decrements it, and it returns to 60
     * in onFinish or when the timer is rebuilt.
     */
    private int mSendCodeSecondsNumber = 60;
    /**
     * Built in every onCreateView, started only from sendCodeSuccess and cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimerSendCode;
    private RelativeLayout mRelativeLayoutModifyPassword;
    private CheckBox mCheckBoxHideOldPassword;
    /**
     * Each checkbox switches its password field between hidden and plain text.
     */
    private CheckBox mCheckBoxHideNewPassword, mCheckBoxHideNewPassword2;
    private EditText mEditTextOldPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextNewPassword2;
    private Button mButtonModifyPassword;
    private ImageView mImageViewBack;
    /**
     * Hidden after phone verification, because on that path the verified code replaces the old
     * password.
     */
    private LinearLayout mLinearLayoutOldPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_modify_password"), container, false);
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mVerifyPhoneView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_view_verify_phone"));
        mRelativeLayoutModifyPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_modify_password"));
        mLinearLayoutOldPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_old_password"));
        //验证手机号部分
        mEditTextPhone = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_phone"));
        mEditTextVerifyCode = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_verify_code"));
        mTextViewSendCode = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_get_code"));
        mButtonVerifyPhone = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        //修改密码部分
        mCheckBoxHideOldPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_old_password"));
        mCheckBoxHideNewPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password"));
        mCheckBoxHideNewPassword2 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_new_password2"));
        mEditTextOldPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_old_password"));
        mEditTextNewPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password"));
        mEditTextNewPassword2 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_new_password2"));
        mButtonModifyPassword = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_modify"));
        mImageViewBack.setOnClickListener(this);
        mButtonVerifyPhone.setOnClickListener(this);
        mTextViewSendCode.setOnClickListener(this);
        mButtonModifyPassword.setOnClickListener(this);
        mCheckBoxHideOldPassword.setOnCheckedChangeListener(this);
        mCheckBoxHideNewPassword.setOnCheckedChangeListener(this);
        mCheckBoxHideNewPassword2.setOnCheckedChangeListener(this);
        // Only the value 1 selects the verification path; any other value shows the password form
        // directly. The phone field is masked and made non-focusable, so the user cannot edit it.
        if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
            mVerifyPhoneView.setVisibility(View.VISIBLE);
            mEditTextPhone.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
            mEditTextPhone.setFocusable(false);
            mEditTextPhone.setFocusableInTouchMode(false);
        } else {
            mRelativeLayoutModifyPassword.setVisibility(View.VISIBLE);
        }
        // Runs after the views are bound, because the timer callbacks write to mTextViewSendCode.
        initCountDown();
        return view;
    }

    private void initCountDown() {
        // A countdown still running for an earlier view is stopped; the new view's label starts
        // clickable, so the counter starts again at 60.
        if (mCountDownTimerSendCode != null) {
            mCountDownTimerSendCode.cancel();
            mSendCodeSecondsNumber = 60;
        }
        // Uses a 60,000 ms total with a 1,000 ms step; CountDownTimer delivers the first tick
        // right after start, so the label first reads "59 s" (60 − 1).
        mCountDownTimerSendCode = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive while the fragment is hidden are skipped without decrementing,
                // but onFinish still fires 60 real seconds after start.
                if (isVisible()) {
                    mSendCodeSecondsNumber--;
                    mTextViewSendCode.setText(mSendCodeSecondsNumber + " s");
                }
            }

            @Override
            public void onFinish() {
                // 计时完毕时触发; also while the page is hidden, so the label is ready when shown again
                if (getView() != null) {
                    mSendCodeSecondsNumber = 60;
                    mTextViewSendCode.setText("获取验证码");
                    mTextViewSendCode.setClickable(true);
                    // The orange colour together with clickable(true) marks the label as ready;
                    // sendCodeSuccess greys it with #999999 while it is locked.
                    mTextViewSendCode.setTextColor(Color.parseColor("#FFA201"));
                }
            }
        };
    }

    @Override
    protected ModifyPasswordViewModel provide() {
        // The view model receives this fragment so that it can call sendCodeSuccess,
        // verifyCodeSuccess, modifyPasswordSuccess and requestFail.
        return new ModifyPasswordViewModel(this);
    }

    /**
     * 发送验证码成功回调
     */
    public void sendCodeSuccess() {
        ToastUtils.toastShow(getActivity(), "发送验证码成功");
        // The timer is created in onCreateView; the label is disabled until onFinish makes it
        // clickable again, which blocks repeated sends. A second answer that arrives while the
        // label is locked leaves the running countdown alone.
        if (mCountDownTimerSendCode != null && mTextViewSendCode.isClickable()) {
            mCountDownTimerSendCode.start();
            mTextViewSendCode.setTextColor(Color.parseColor("#999999"));
            mTextViewSendCode.setClickable(false);
        }
    }

    public void requestFail(int code, String message) {
        // The toast text is the prefix, the code, one space, then the message.
        ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message);
    }

    /**
     * 验证原手机号成功回调
     */
    public void verifyCodeSuccess() {
        // Moves from the first stage to the second. With the old-password row hidden,
        // modifyPassword later sends whatever the hidden field holds, normally an empty string.
        mVerifyPhoneView.setVisibility(View.GONE);
        mRelativeLayoutModifyPassword.setVisibility(View.VISIBLE);
        mLinearLayoutOldPassword.setVisibility(View.GONE);
    }

    public void modifyPasswordSuccess() {
        ToastUtils.toastShow(getActivity(), "修改密码成功");
        // The flag is written to the application context before the page is popped and the logout
        // callback runs.
        SPUtils.put(getActivity().getApplicationContext(), "isautologin", false);
        getFragmentManager().popBackStack();
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mButtonVerifyPhone) {
            // The code only needs to be non-empty here; its correctness is checked by the view
            // model's verifyCode.
            if (TextUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
            } else {
                viewModel.verifyCode(mEditTextVerifyCode.getText().toString());
            }
        } else if (v == mTextViewSendCode) {
            // The check uses the session's stored phone, not the masked text in the field, while
            // the request itself is sent with the account name from getUname().
            if (TwUtils.isMobileNumber(TwBaseInfo.gSessionObj.getPhone())) {
                viewModel.sendCode(TwBaseInfo.gSessionObj.getUname());
            } else {
                ToastUtils.toastShow(getActivity(), "请输入正确手机号");
            }
        } else if (v == mButtonModifyPassword) {
            // The old password is required only when no phone is bound. With a bound phone, an
            // empty old-password field passes this check.
            if (TextUtils.isEmpty(mEditTextOldPassword.getText().toString()) && TwBaseInfo.gSessionObj.getBindPhone() != 1) {
                ToastUtils.toastShow(getActivity(), "请输入旧密码");
            } else if (TextUtils.isEmpty(mEditTextNewPassword.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入新密码");
            } else if (!mEditTextNewPassword.getText().toString().equals(mEditTextNewPassword2.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "两次新密码输入不一致");
            } else {
                viewModel.modifyPassword(TwBaseInfo.gSessionObj.getUname(), mEditTextOldPassword.getText().toString(), mEditTextNewPassword.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimerSendCode != null) {
            // Cancelling stops any further tick or finish callbacks once the fragment is gone.
            mCountDownTimerSendCode.cancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checkboxes are matched by view id; a checked box shows its field as visible-password
        // text, and an unchecked box masks it.
        if (buttonView.getId() == mCheckBoxHideOldPassword.getId()) {
            if (isChecked) {
                mEditTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mEditTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Moves the cursor back to the end of the text after the input type changes, so typing
            // continues where it left off.
            mEditTextOldPassword.setSelection(mEditTextOldPassword.getText().toString().length());
        } else if (buttonView.getId() == mCheckBoxHideNewPassword.getId()) {
            if (isChecked) {
                mEditTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mEditTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().toString().length());
        } else if (buttonView.getId() == mCheckBoxHideNewPassword2.getId()) {
            if (isChecked) {
                mEditTextNewPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mEditTextNewPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            mEditTextNewPassword2.setSelection(mEditTextNewPassword2.getText().toString().length());
        }
    }
}
