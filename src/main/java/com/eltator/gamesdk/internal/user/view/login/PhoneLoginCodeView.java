/*
 * Runs a login by SMS code for a given phone value. On creation it asks LoginPhoneCodeViewModel
 * whether the account has a bound phone, then shows a masked number and requests a code. A sent
 * code returns a session id and starts the resend timer. Once six digits are typed, the phone,
 * code and session go to checkAndLogin. Results come back through onLogin, which also reports new
 * registrations, or through the failure methods, where onFailShowOnUi also posts a back event.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lkx.library.CodeEditView;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.model.login.LoginPhoneCodeViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

/**
 * Description:手机登陆界面
 */
public class PhoneLoginCodeView extends LoginFrameLayout implements View.OnClickListener {
    private View mView;
    private String phone;
    private CountDownTimerButton phoneCodeBtn;
    private TextView phoneNumberTv;
    private LoginPhoneCodeViewModel phoneLoginModel;
    /**
     * Session id from the last successful code send; null until then and passed unchanged to
     * checkAndLogin.
     */
    private String session;
    private CodeEditView codeEv;
    private String mRealBindPhone;

    public PhoneLoginCodeView(Activity context, String phone) {
        super(context);
        this.phone = phone;
        initView(context);
    }

    private void initView(Activity context) {
        mView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_phone_code"), this);
        phoneCodeBtn = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_code_btn_send"));
        phoneCodeBtn.setOnClickListener(this);
        phoneNumberTv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_tv"));
        codeEv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_ev_code"));
        codeEv.setOnInputEndCallBack(new CodeEditView.inputEndListener() {


            @Override
            public void input(String beforetext) {

            }

            @Override
            public void afterTextChanged(String text) {
                // Login fires automatically on the sixth digit, with no button. phoneLoginModel is
                // assigned below, but before any input can arrive.
                if (text.length() == 6) {
                    TwLogUtils.w(text);
                    TwLoadingDialog.showDialogForLoading(getActivityReference(), "登陆中...", false);
                    phoneLoginModel.checkAndLogin(phone, codeEv.getText(), session);
                }
            }
        });
        phoneLoginModel = new LoginPhoneCodeViewModel(this);
        // Placeholder until the bound-phone check answers.
        phoneNumberTv.setText("***********");
        phoneLoginModel.checkAccount(context, phone);
    }

    @Override
    public void onClick(View view) {
        // Manual resend; the button's timer starts only when onCodeSent gets no error.
        if (view == phoneCodeBtn) {

            phoneLoginModel.sendCode(phone);
        }
    }

    public void checkAccountSuccess(CheckAccountHasPhoneBean bean) {
        // Shows the bound phone when the server returns one, and otherwise the phone passed in; in
        // both cases the code is requested for the passed-in phone.
        if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getPhone())) {
            mRealBindPhone = bean.getData().getPhone();
            // Masks the middle four digits of a run of eleven, so 13812345678 becomes 138****5678;
            // text without such a run is shown unchanged.
            phoneNumberTv.setText(mRealBindPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            phoneLoginModel.sendCode(phone);
        } else {
            mRealBindPhone = phone;
            phoneNumberTv.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            phoneLoginModel.sendCode(phone);
        }
    }

    /**
     * A failed check is not fatal: it falls back to the passed-in phone and still sends a code.
     */
    public void requestFail(int code, String message) {
        LogUtil.e("查询账号是否绑定手机异常 " + code + "  " + message);
        mRealBindPhone = phone;
        phoneNumberTv.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        phoneLoginModel.sendCode(phone);
    }

    @Override
    public void onFailShowOnUi(int ret, String message) {
        super.onFailShowOnUi(ret, message);
        // After the error dialog, event 19 is posted to go back from this screen.
        EventBus.getDefault().post(new LoginEvent("back", 19));
    }

    public void onCodeSent(BaseDataV2 dataV2, String error) {
        // A non-empty error means no code was sent, so the session and the timer are left as they
        // were.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.toastShow(mView.getContext(), error);
        } else {
            session = dataV2.getSessionId();
            phoneCodeBtn.startTimer();
        }
    }

    @Override
    public void onLogin(LoginInfoBean results) {
        super.onLogin(results);
        // Starts the float view service the same way the fast login does; accounts with reg equal
        // to 1 are also reported as registrations with their user name and uid.
        if (results.getData() != null) {
            TwLoginControl.getInstance().startFloatViewService(getActivityReference(), results.getData().getUname(), results.getData().getPwd(), true, "1", results.getData().getCancelResetLogin(), results.getData().getCancelResetMsg(),results.getData().isAdult());
            // report newly registered accounts
            if (results.getData().getReg() == 1) {
                LogReportUtils.getDefault().onRegisterReport(results.getData().getUname(), "" + results.getData().getUid());
            }
        }
    }
}
