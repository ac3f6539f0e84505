/*
 * Phone step of the password reset: shows the bound phone masked and read-only, asks for a
 * verification code for the account, then checks the typed code. It implements
 * IResetPasswordPhoneVerify, so the view model reports back through onCodeSent, onCodeVerified and
 * onError. Each request first shows the loading dialog, and each of these callbacks cancels it.
 * The session id from onCodeSent is what verifyCode receives, so a code must be requested before
 * "next" has a session to send; until then sessionid is null. A successful check posts LoginEvent
 * code 18 with JSON holding uname and the session from the verify response.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.model.password.ResetPasswordPhoneVerifyViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordPhoneVerifyView extends FrameLayout implements View.OnClickListener, ResetPasswordPhoneVerifyViewModel.IResetPasswordPhoneVerify {

    private View mView;
    private String mPhone;
    private EditText phoneEv;
    private EditText phoneVerifyCodeEv;
    private CountDownTimerButton sendVerifyCodeBtn;
    private Button phoneVerifyNextBtn;
    private ResetPasswordPhoneVerifyViewModel phoneVerifyViewModel;
    private final WeakReference<Activity> weakReference;
    private String sessionid;
    private String account;

    public ResetPasswordPhoneVerifyView(Activity context, String account,String phone) {
        super(context);
        weakReference = new WeakReference<>(context);
        phoneVerifyViewModel = new ResetPasswordPhoneVerifyViewModel(this);
        this.account = account;
        mPhone = phone;
        // The reference was just created, so get() returns the constructor's activity.
        initView(weakReference.get());
    }

    private void initView(Activity context) {
        mView = inflate(context, TwUtils.addRInfo(context, "layout", "eltator_view_reset_password_phone_verify"), this);
        phoneEv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_reset_pwd_phone_verify_ev"));
        phoneVerifyCodeEv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_reset_pwd_phone_verify_ev_phone_code"));
        sendVerifyCodeBtn = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_reset_pwd_phone_verify_btn_send"));
        sendVerifyCodeBtn.setOnClickListener(this);
        phoneVerifyNextBtn = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_reset_pwd_phone_verify_btn_next"));
        phoneVerifyNextBtn.setOnClickListener(this);

        // Only the masked form is displayed; the raw number stays in mPhone for validation.
        phoneEv.setText(TwUtils.hideNumberForPhone(mPhone));
        phoneEv.setFocusable(false);
        // With focus disabled in both modes the masked number can't be edited.
        phoneEv.setFocusableInTouchMode(false);
    }

    @Override
    public void onClick(View view) {
        if (view == sendVerifyCodeBtn) {//获取验证码
            // The check runs on the stored raw number, not on the field, whose text is masked.
            if(!TwUtils.isMobileNumber(mPhone)){
                ToastUtils.toastShow(getContext(), "请正确输入手机号码");
            }else {
                TwLoadingDialog.showDialogForLoading(getContext());
                // The code is requested for the account, not for the phone number.
                phoneVerifyViewModel.requestVerifyCode(account);
            }
        } else if(view == phoneVerifyNextBtn) {//下一步
            // An empty code field makes "next" do nothing, with no toast.
            if(!TextUtils.isEmpty(phoneVerifyCodeEv.getText())) {
                TwLoadingDialog.showDialogForLoading(getContext());
                phoneVerifyViewModel.verifyCode(phoneVerifyCodeEv.getText().toString(), sessionid);
            }
        }
    }

    @Override
    public void onCodeSent(BaseDataV2 codeReceive) {
        TwLoadingDialog.cancelDialogForLoading();
        // Each resend overwrites the session id, so verification always uses the latest one.
        sessionid = codeReceive.getSessionId();
        sendVerifyCodeBtn.startTimer();
    }

    @Override
    public void onCodeVerified(BaseDataV2 t) {
        try {
            TwLoadingDialog.cancelDialogForLoading();
            // The button label and code field are reset before moving on.
            sendVerifyCodeBtn.setText("获取验证码");
            phoneVerifyCodeEv.getText().clear();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uname",account);
            // The session sent on is the one from the verify response, not the one saved in
            // onCodeSent.
            jsonObject.put("session",t.getSessionId());
            EventBus.getDefault().post(new LoginEvent(jsonObject.toString(), 18));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Only the message is shown; the code is not displayed.
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(getContext(),msg);
    }
}
