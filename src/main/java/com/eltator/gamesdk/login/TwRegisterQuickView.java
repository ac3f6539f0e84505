/*
 * A quick-registration panel that proposes a random account, lets the player register it and then
 * hands the new account to sign-in. Construction binds the widgets and their listeners in
 * initView, then initData asks AccessRepository for a random name and password and writes them
 * into the two fields; the refresh icon repeats that request. The register button passes an
 * agreement check, then the empty-field checks in initRegister, then an optional verification
 * step, and ends in startRegister. startRegister stores the login preferences and session id,
 * posts a LoginEvent and calls TwControlCenter.registerSuccess. The two text fields are the only
 * state passed between these steps, so initView must run before initData fills them.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

public class TwRegisterQuickView extends FrameLayout {
    /**
     * Root of the inflated layout; every findViewById in initView searches it, so it must be set
     * before initView runs.
     */
    private final View mView;
    private CustomEditText mEtaccount_login_account;//账号
    private EditText mEtAccountLoginPassword;//密码
    private Button mBtnAccountLoginRe;//快速注册
    /**
     * Context for the loading dialogs, toasts, preferences, verification and the final
     * registerSuccess call.
     */
    private final Activity mActivity;
    private CheckBox eltator_cb_accept_agreement;//注册协议选择框
    private ImageView iv_login_refurbish;//刷新
    private TextView eltator_tv_accept_agreement;//注册协议文本
    private CheckBox eltator_cb_account_login_hide_show;// 密码显示按钮

    /**
     * initView must come before initData because the random-account callback writes into the
     * fields that initView looks up.
     */
    public TwRegisterQuickView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick");
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        mActivity = context;
        initView();
        initData();

    }

    public TwRegisterQuickView(Activity context) {
        super(context);
        mActivity = context;
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick");
        // With a root given and attach true, inflate returns the root, so mView is this view
        // itself and the layout's children are its children.
        mView = LayoutInflater.from(context).inflate(layoutId, this);
        initView();
        initData();
    }


    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Logs interval event "50" on every call, so each refresh logs it again.
     */
    private void initData() {
        LogReportUtils.getDefault().onIntervalReport("50");

        // A random account fills both fields, and the dialog closes when it arrives.
        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        AccessRepository.provide().loadRandomAccount(new Contract.GetAccessCallback() {
            @Override
            public void onRandomAccessLoaded(FastRegisterBean infos) {
                TwLoadingDialog.cancelDialogForLoading();
                // A reply with null data closes the dialog but leaves both fields as they were,
                // for example the previous account after a refresh.
                if (infos.getData() != null) {
                    mEtaccount_login_account.setText(infos.getData().getUname());
                    mEtAccountLoginPassword.setText(infos.getData().getPwd());
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                TwLoadingDialog.cancelDialogForLoading();
                // On failure the fields keep their old text and only the repository's message is
                // shown.
                ToastUtils.toastShow(mActivity, msg);
            }
        });
    }

    private void initView() {
        // The agreement row is made visible when an agreement page URL exists; the switch check
        // below runs after it, so a switch value of 1 wins and leaves the row INVISIBLE, still
        // taking its space.
        if (!TextUtils.isEmpty(BaseService.XIEYIHTML)) {
            RelativeLayout relativeLayout = mView.findViewById(TwUtils.addRInfo("id", "eltator_relativelayout_register_checkbox"));
            if (relativeLayout.getVisibility() == View.GONE) {
                relativeLayout.setVisibility(View.VISIBLE);
            }

        }

        if (TwConnectSDK.getInstance().getAgreementSwitch() == 1) {
            RelativeLayout relativeLayout = mView.findViewById(TwUtils.addRInfo("id", "eltator_relativelayout_register_checkbox"));
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        mEtaccount_login_account = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        // Clearing the account through the custom field's delete action also empties the password,
        // so initRegister would stop at its first check either way.
        mEtaccount_login_account.setDeleteTextListener(new CustomEditText.DeleteTextListener() {
            @Override
            public void deleteText() {
                mEtAccountLoginPassword.setText("");
            }
        });
        mEtAccountLoginPassword = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        mBtnAccountLoginRe = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With switch 1 the agreement row is hidden, so registration skips the checkbox;
                // for any other value the box must be ticked. The checkbox is bound later in
                // initView, which is fine because it is read only on click.
                if (TwConnectSDK.getInstance().getAgreementSwitch() != 1) {
                    if (eltator_cb_accept_agreement.isChecked()) {
                        initRegister();
                    } else {
                        ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                    }
                } else {
                    initRegister();
                }
            }
        });

        iv_login_refurbish = mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));

        eltator_tv_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));

        eltator_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        eltator_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿

        eltator_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page in TwCommonWebActivity with the configured URL and
                // directLoad set to true.
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class)
                        .putExtra("directLoad", true)
                        .putExtra("url", BaseService.XIEYIHTML));
            }
        });

        eltator_cb_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
        // When the SDK reports isCheck, the agreement box starts unticked so the player has to
        // tick it; otherwise it keeps the layout's initial state.
        if (TwConnectSDK.getInstance().isCheck()) {
            if (eltator_cb_accept_agreement != null) {
                eltator_cb_accept_agreement.setChecked(false);
            }
        }


        //点击刷新
        iv_login_refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-runs initData, which logs "50" again and replaces both fields with a new
                // random account.
                initData();
            }
        });

        eltator_cb_account_login_hide_show = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it; the cursor is then
                // put at the end of the text so typing continues after the last character.
                if (isChecked) {
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });

        initListener();
    }

    private void initListener() {

    }


    /**
     * Checks the account first, then the password, on the raw text, so a field holding only spaces
     * is not empty here; when both are present, either the verification step runs or registration
     * starts at once.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {

            if (TwConnectSDK.getInstance().isNeedVerification()) {
                initVerification();

            } else {
                startRegister();
            }


        }
    }

    /**
     * Registration starts only from verifySuccessfully; verificationFailed does nothing, so the
     * fields stay filled for another try.
     */
    private void initVerification() {
        VerificationCodeManager verificationCodeManager = new VerificationCodeManager(mActivity, new VerificationCodeManager.VerifyAfterListener() {
            @Override
            public void verifySuccessfully() {
                startRegister();
            }

            @Override
            public void verificationFailed() {
            }
        });
        verificationCodeManager.initLoad();
    }

    /**
     * Logs interval event "60", registers the account in the fields and signs it in.
     */
    private void startRegister() {
            LogReportUtils.getDefault().onIntervalReport("60");
        // The password is captured once here because the success callback runs later and must pass
        // on the value that was sent, not whatever the field holds by then.
        final String password = mEtAccountLoginPassword.getText().toString();
        TwLoadingDialog.showDialogForLoading(mActivity, "请求中...", false);
        // The account is read from the field at call time and sent untrimmed.
        AccessRepository.provide().register(mEtaccount_login_account.getText().toString(), password, new Contract.RegisterCallback() {
            @Override
            public void onRegistered(RegisterBean result) {
                TwLoadingDialog.cancelDialogForLoading();
                // Marks auto-login and saved password on and keeps the session id from the reply.
                SPUtils.put(mActivity, "isautologin", true);
                SPUtils.put(mActivity, "savepsd", true);
                SPUtils.put(mActivity, "sessionid", result.getSessionId());
                LogReportUtils.getDefault().onRegisterReport(result.getData().getUname(), result.getData().getUid());
                // Code 1 closes the login dialog; the new account then signs in.
                EventBus.getDefault().post(new LoginEvent("", 1));
                // The user name comes from the server reply, while the password is the one
                // captured before the request; "1" is passed as the last argument.
                TwControlCenter.getInstance().registerSuccess(mActivity, result.getData().getUname(), password, true, "1");
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                // Failure closes the dialog and shows the message; the fields keep their values so
                // the player can press register again.
                TwLoadingDialog.cancelDialogForLoading();
                ToastUtils.toastShow(mActivity, msg);
            }
        });
    }

}
