/*
 * Shows the account registration form: on creation it asks RegisterViewModel for a random account,
 * which fills the name and password fields through loadRandomAccountSuccess. The register button
 * requires the agreement box and both fields non-empty, optionally passes through
 * VerificationCodeManager, then shows a loading dialog and calls registerViewModel.register. The
 * view model answers through onRegisterSuccess, onFail or onFailShowOnUi, and each of these
 * cancels the loading dialog. On success the view stores login flags and the session id, reports
 * the registration, posts a code-1 LoginEvent and hands the account to TwControlCenter.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.internal.user.model.login.RegisterViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class RegisterView extends FrameLayout implements View.OnClickListener {
    private EditText registerUsrEv;
    private CustomEditText registerUsrPwdEv;
    private Button registerBtn;
    private ImageView refreshImg;
    private CheckBox userAgreeCb;
    private CheckBox pwdStateSelectorCb;
    RegisterViewModel registerViewModel;
    private View mView;
    private RelativeLayout mRelativeLayoutAcceptAgreement;
    private TextView mTextViewAgreementText;
    /**
     * Assigned only after init returns, so init and anything it calls synchronously must not read
     * it.
     */
    private WeakReference<Activity> activityWeakReference;

    public RegisterView(@NonNull Activity context) {
        super(context);
        init(context);
        activityWeakReference = new WeakReference<>(context);

    }

    private void init(Context context) {
        // Layout and ids are resolved by name at run time through TwUtils.addRInfo; inflate
        // attaches the layout to this FrameLayout.
        mView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_register"), this);
        pwdStateSelectorCb = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_cb_pwd_hide_show"));
        registerUsrPwdEv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_password"));
        registerUsrEv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_ev"));
        registerBtn = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_btn"));
        registerBtn.setOnClickListener(this);
        refreshImg = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_register_refresh"));
        refreshImg.setOnClickListener(this);
        // The view model must exist before requestRandomAccount, which reports back to this view's
        // loadRandomAccountSuccess.
        registerViewModel = new RegisterViewModel(this);
        registerViewModel.requestRandomAccount();
        mRelativeLayoutAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        mRelativeLayoutAcceptAgreement.setOnClickListener(this);
        userAgreeCb = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        mTextViewAgreementText = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), mTextViewAgreementText);
        initPwdStateSelectorCb();
    }

    private void initPwdStateSelectorCb() {
        // Checked shows the password as plain text; unchecked masks it again.
        pwdStateSelectorCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    registerUsrPwdEv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    registerUsrPwdEv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                registerUsrPwdEv.setSelection(registerUsrPwdEv.length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == registerBtn) {
            // Agreement is checked before empty fields; each failure shows a toast and returns
            // before any request is made.
            if (!userAgreeCb.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                return;
            }
            // TextUtils.isEmpty treats null and zero-length the same; a value of only spaces
            // passes this check.
            if (TextUtils.isEmpty(registerUsrEv.getText()) || TextUtils.isEmpty(registerUsrPwdEv.getText())) {
                ToastUtils.toastShow(getContext(), "账号或密码为空");
                return;
            }
            // Both branches show the same loading dialog and make the same register call; with
            // verification on they run only in verifySuccessfully, and the fields are read at that
            // moment.
            if (TwConnectSDK.getInstance().isNeedVerification()) {
                VerificationCodeManager verificationCodeManager = new VerificationCodeManager(activityWeakReference.get(), new VerificationCodeManager.VerifyAfterListener() {
                    @Override
                    public void verifySuccessfully() {
                        // The loading dialog stays up until onRegisterSuccess, onFail or
                        // onFailShowOnUi cancels it.
                        TwLoadingDialog.showDialogForLoading(activityWeakReference.get(), "请求中...", false);
                        registerViewModel.register(registerUsrEv.getText().toString(),
                                registerUsrPwdEv.getText().toString());

                    }

                    @Override
                    public void verificationFailed() {

                    }
                });
                verificationCodeManager.initLoad();
            } else {
                TwLoadingDialog.showDialogForLoading(activityWeakReference.get(), "请求中...", false);
                registerViewModel.register(registerUsrEv.getText().toString(),
                        registerUsrPwdEv.getText().toString());

            }

        } else if (refreshImg == view) {
            // Fetches a new random account; the result overwrites both fields, including anything
            // the user typed.
            registerViewModel.requestRandomAccount();
        }else if (view==mRelativeLayoutAcceptAgreement){
            // Tapping anywhere on the agreement row flips the checkbox.
            userAgreeCb.setChecked(!userAgreeCb.isChecked());
        }
    }


    /**
     * When getData() is null, both fields keep their current text.
     */
    public void loadRandomAccountSuccess(FastRegisterBean fastRegisterBean) {
        if (fastRegisterBean.getData() != null) {
            registerUsrEv.setText(fastRegisterBean.getData().getUname());
            registerUsrPwdEv.setText(fastRegisterBean.getData().getPwd());

        }

    }

    public void onRegisterSuccess(RegisterBean result) {
        TwLoadingDialog.cancelDialogForLoading();
        // Three preferences are written before anything is posted: auto login and save password
        // set to true, and the session id from the result.
        SPUtils.put(getContext(), "isautologin", true);
        SPUtils.put(getContext(), "savepsd", true);
        SPUtils.put(getContext(), "sessionid", result.getSessionId());
        // The password is read from the field at response time, so an edit made while the request
        // is in flight changes what gets passed on.
        LogReportUtils.getDefault().onRegisterReport(result.getData().getUname(), result.getData().getUid());
        // The code-1 event with an empty label is posted before the account is passed to
        // TwControlCenter.registerSuccess.
        EventBus.getDefault().post(new LoginEvent("", 1));
        TwControlCenter.getInstance().registerSuccess(getContext(), result.getData().getUname(), registerUsrPwdEv.getText().toString(), true, "1");
    }

    /**
     * Cancels loading and shows the server message as a toast; the form keeps its contents for
     * another try.
     */
    public void onFail(int ret, String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(getContext(), msg);

    }

    /**
     * The loading dialog is cancelled in every case, but no dialog is shown if the Activity is
     * gone or finishing, since it is shown through that Activity's fragment manager.
     */
    public void onFailShowOnUi(int code, String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        if (activityWeakReference.get() == null || activityWeakReference.get().isFinishing()) {
            return;
        }
        // For code 500 and message x, the text has three lines: the fixed notice, the error code
        // line ending in 500, and x.
        String showMsg = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n" + "错误码：" + code + "\n" + msg;
        // The dialog comes from the shared TwCommomDialog.getDefault(), so the content and
        // listener set here replace any earlier ones; its single button dismisses it, and an
        // exception from dismiss is only printed.
        TwCommomDialog.getDefault().setContent(showMsg).setDiaCancelable(true).setShowOneBtn(true).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TwCommomDialog.getDefault().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show(activityWeakReference.get().getFragmentManager(), "onAuthResult");
    }


}
