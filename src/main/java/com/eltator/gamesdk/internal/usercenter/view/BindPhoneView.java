/*
 * Lets a logged-in user bind a new phone number by entering it, requesting an SMS code and
 * submitting that code. Clicks go to a BindPhoneViewModel built with this view, which reports back
 * through onSendCodeSuccess, onVerifyCodeSuccess, onBindPhoneSuccess and onFail. A successful
 * verify starts the bind request, so the order is send code, then verify, then bind. The bind step
 * stores the number in the global session and notifies the listener. A 60-second timer locks the
 * get-code label between sends.
 */
package com.eltator.gamesdk.internal.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.internal.usercenter.model.BindPhoneViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.LoadingDialog;

public class BindPhoneView extends RelativeLayout implements View.OnClickListener {

    /**
     * Created with this view so it can call back the on* methods; all requests of this screen go
     * through it.
     */
    private BindPhoneViewModel presenter;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private Button okButton;
    private CountDownTimer countDownTimer;
    /**
     * Seconds shown on the get-code label, counted down by the timer's ticks rather than derived
     * from the remaining time, and reset to 60 in onFinish.
     */
    private int countDownSeconds = 60;
    /**
     * Passed unchanged to sendSMS and verifyCode; null until setType is called.
     */
    private String type;
    private String sessionId;
    private OnBindPhoneSuccessListener successCallback;

    public BindPhoneView(Context context) {
        this(context, null);
    }

    public BindPhoneView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindPhoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        presenter = new BindPhoneViewModel(this);
        // Layout and ids are resolved by name through TwUtils.addRInfo, so these strings must
        // match the resource names exactly.
        LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_view_bind_phone"), this);
        phoneInput = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_phone"));
        codeInput = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_verify_code"));
        getCodeView = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_get_code"));
        okButton = findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_ok"));
        getCodeView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 60000 ms in 1000 ms steps matches the starting 60 in countDownSeconds, so the label
        // counts down from 60 s until onFinish restores it.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label is set before decrementing, so the first tick shows the value already
                // shown by onSendCodeSuccess.
                getCodeView.setText(countDownSeconds + " s");
                countDownSeconds--;
            }

            @Override
            public void onFinish() {
                // Reset here so the next successful send starts the label at 60 s again.
                countDownSeconds = 60;
                getCodeView.setText("获取验证码");
                getCodeView.setClickable(true);
                getCodeView.setTextColor(Color.parseColor("#FFA201"));
            }
        };
    }

    public void setType(String type) {
        this.type = type;
    }

    public void onSendCodeSuccess(BaseDataV2 dataV2) {
        LoadingDialog.dismissLoading();
        ToastUtils.toastShow(getContext(), dataV2.getErrorMessage());
        this.sessionId = dataV2.getSessionId();
        // Shows the starting seconds at once and disables the label, so no second code can be
        // requested while the timer runs.
        if (countDownTimer != null) {
            getCodeView.setText(countDownSeconds + " s");
            getCodeView.setTextColor(Color.parseColor("#999999"));
            getCodeView.setClickable(false);
            countDownTimer.start();
        }
    }

    public void onVerifyCodeSuccess(BaseDataV2 dataV2) {
        // Verification alone does not finish the flow: its success chains into the bind request
        // with the session username and the current phone text, and that answer is handled in
        // onBindPhoneSuccess.
        presenter.bindPhone(TwBaseInfo.gSessionObj.getUname(), phoneInput.getText().toString());
    }

    /**
     * Dismisses loading, shows the server message and then invokes the success callback when one
     * is set.
     */
    public void onBindPhoneSuccess(BaseDataV2 dataV2) {
        LoadingDialog.dismissLoading();
        ToastUtils.toastShow(getContext(), dataV2.getErrorMessage());
        // Updating the session phone is what lets onClick reject this same number on a later bind
        // attempt.
        TwBaseInfo.gSessionObj.setPhone(phoneInput.getText().toString());
        if (successCallback != null) {
            successCallback.onBindSuccess();
        }
    }

    public void onFail(int code, String message) {
        LoadingDialog.dismissLoading();
        ToastUtils.toastShow(getContext(), "错误码：" + code + " " + message);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeView) {
            // Three outcomes: an invalid number shows a format error, a number equal to the
            // session's phone asks for a new one, and otherwise loading is shown and an SMS is
            // requested with the chosen type.
            if (TwUtils.isMobileNumber(phoneInput.getText().toString())) {
                // The isEmpty check comes first, so a session without a phone never reaches equals
                // on a null value.
                if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getPhone()) && TwBaseInfo.gSessionObj.getPhone().equals(phoneInput.getText().toString())) {
                    ToastUtils.toastShow(getContext(), "请输入新的手机号码");

                } else {
                    // The cast requires this view's context to be an Activity.
                    LoadingDialog.showLoading((Activity) getContext());
                    presenter.sendSMS(TwBaseInfo.gSessionObj.getUname(), phoneInput.getText().toString(), type);
                }
            } else {
                ToastUtils.toastShow(getContext(), "请正确输入电话号码");
            }
        } else if (v == okButton) {
            // Only emptiness of the code is checked; the phone sent with it is whatever the field
            // holds now, not re-validated.
            if (TextUtils.isEmpty(codeInput.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入验证码");
            } else {
                LoadingDialog.showLoading((Activity) getContext());
                presenter.verifyCode(codeInput.getText().toString(), type, phoneInput.getText().toString());
            }

        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnBindPhoneSuccessListener(OnBindPhoneSuccessListener callback) {
        successCallback = callback;
    }

    public interface BindPhoneSuccessCallback{
        void onSuccess();
    }

    public interface OnBindPhoneSuccessListener

    {
        /**
         * Called from onBindPhoneSuccess after the session phone has been updated.
         */
        void onBindSuccess();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from touching the label once the view is detached.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
