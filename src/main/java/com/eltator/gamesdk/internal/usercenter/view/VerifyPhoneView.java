/*
 * Confirms the user's already bound phone by SMS code and reports success to a listener. The
 * number comes from the global session and is shown masked and read-only. Send and verify requests
 * go through a VerifyPhoneViewModel built with this view, which calls back sendCodeSuccess,
 * verifyCodeSuccess or requestFail. A 60-second timer locks the send label after a successful
 * send. A customer service link opens a web activity with a URL read from saved init data.
 */
package com.eltator.gamesdk.internal.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.usercenter.model.VerifyPhoneViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

public class VerifyPhoneView extends RelativeLayout implements View.OnClickListener {

    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private TextView mTextViewSendCode;
    private TextView mTextViewService;
    private Button mButtonVerifyCode;
    /**
     * Seconds on the send label; decremented in onTick and reset to 60 in onFinish.
     */
    private int mCountDownTime = 60;
    private CountDownTimer mCountDownTimer;
    /**
     * Passed unchanged to both sendSMS and verifyCode; null until setType is called.
     */
    private String mType;
    private VerifyPhoneViewModel mVerifyPhoneViewModel;
    /**
     * Stays null when no init data was saved or it has no data section; the service link then
     * shows a not-configured toast.
     */
    private String mServiceUrl;

    public VerifyPhoneView(Context context) {
        this(context, null);
    }

    public VerifyPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VerifyPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_view_verify_phone"), this);
        mEditTextPhone = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_phone"));
        mEditTextCode = findViewById(TwUtils.addRInfo(context, "id", "eltator_et_verify_code"));
        mTextViewSendCode = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_get_code"));
        mButtonVerifyCode = findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_ok"));
        mTextViewService = findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_service"));
        mTextViewSendCode.setOnClickListener(this);
        mButtonVerifyCode.setOnClickListener(this);
        mTextViewService.setOnClickListener(this);
        mVerifyPhoneViewModel = new VerifyPhoneViewModel(this);
        // The masked number is for display only: focus is disabled so it can't be edited, and the
        // requests below send the username and type, not this text.
        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getPhone())) {
            mEditTextPhone.setText(TwUtils.hideNumberForPhone(TwBaseInfo.gSessionObj.getPhone()));
            mEditTextPhone.setFocusable(false);
            mEditTextPhone.setFocusableInTouchMode(false);
        } else {
            // Without a session phone only a toast is shown; the field stays empty and editable.
            ToastUtils.toastShow(getContext(), "手机号码信息获取异常");
        }

        // Reads saved init JSON under INITLOGINDATA; the empty-string default makes a missing
        // entry skip parsing.
        Object oData = SPUtils.get(getContext(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty((String) oData)) {
            String data = (String) oData;
            InitBean initBean = JsonUtils.fromJson(data, InitBean.class);
            // Guards against a failed parse and a missing data section before reading the customer
            // service URL.
            if (initBean != null && initBean.getData() != null) {
                mServiceUrl = initBean.getData().getCustomer().getOnkf();
            }
        }


        // 倒计时
        mCountDownTimer = new CountDownTimer(60000, 1000) {

            // Same counting as the bind view: 60000 ms in 1000 ms steps, with the label set before
            // the counter drops.
            @Override
            public void onTick(long millisUntilFinished) {
                mTextViewSendCode.setText(mCountDownTime + " s");
                mCountDownTime--;
            }

            @Override
            public void onFinish() {
                // Reset so the next send starts from 60; making the label clickable again is what
                // lets sendCodeSuccess start the timer next time.
                mCountDownTime = 60;
                mTextViewSendCode.setText("获取验证码");

                mTextViewSendCode.setClickable(true);
                mTextViewSendCode.setTextColor(Color.parseColor("#FFA201"));
            }
        };
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * 发送短信成功
     */
    public void sendCodeSuccess(BaseDataV2 bean) {
        // Unlike the bind view, the timer starts first and the label is only locked afterwards;
        // the first tick sets the countdown text. A second answer that arrives while the label is
        // locked leaves the running countdown alone.
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(getContext(), bean.getErrorMessage());
        if (mCountDownTimer != null && mTextViewSendCode.isClickable()) {
            mCountDownTimer.start();
            mTextViewSendCode.setClickable(false);
            mTextViewSendCode.setTextColor(Color.parseColor("#999999"));
        }

    }

    /**
     * The label is left clickable because the timer only starts on a successful send, so the user
     * can retry at once.
     */
    public void requestFail(int errorCode, String errorMessage) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(getContext(), "错误码：" + errorCode + "  " + errorMessage);
    }


    /**
     * Only closes loading and notifies the listener; nothing is stored in the session here.
     */
    public void verifyCodeSuccess() {
        TwLoadingDialog.cancelDialogForLoading();
        if (mVerifyCodeListener != null) {
            mVerifyCodeListener.onVerifyCodeSuccess();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewSendCode) {
            // No local check precedes the request, and the label is only locked once
            // sendCodeSuccess runs.
            mVerifyPhoneViewModel.sendSMS(TwBaseInfo.gSessionObj.getUname(), mType);
            TwLoadingDialog.showDialogForLoading((Activity) getContext());
        } else if (v == mButtonVerifyCode) {
            // An empty code is caught here; otherwise only the code and type are sent, and the
            // phone field plays no part.
            if (TextUtils.isEmpty(mEditTextCode.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入验证码");
            } else {
                mVerifyPhoneViewModel.verifyCode(mEditTextCode.getText().toString(), mType);
            }
        } else if (v == mTextViewService) {
            if (TextUtils.isEmpty(mServiceUrl)) {
                ToastUtils.toastShow(getContext(), "没配置客服信息");

            } else {
                // Opens the web activity with the saved service URL in the url extra, started from
                // this view's context.
                Intent intent = new Intent(getContext(), TwCommonWebActivity.class);
                intent.putExtra("url", mServiceUrl);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }


    /**
     * Set through setOnVerifyCodeListener; with none set, a successful verify only closes the
     * loading dialog.
     */
    @SuppressWarnings("all")
    private OnVerifyCodeListener mVerifyCodeListener;

    public void setOnVerifyCodeListener(
            OnVerifyCodeListener verifyCodeListener) {
        mVerifyCodeListener = verifyCodeListener;
    }

    public interface OnVerifyCodeListener {
        /**
         * Called from verifyCodeSuccess once the server accepts the code.
         */
        void onVerifyCodeSuccess();
    }
}
