/*
 * A quick-registration panel that talks to the server directly through TwHttpUtils rather than
 * through AccessRepository. initData posts a "fastreg" request and fills the account and password
 * fields from the reply; the refresh icon posts it again. The register button requires the
 * agreement box to be ticked, then initRegister checks the trimmed fields and posts a "reg"
 * request. A reply with error code 0 saves the login preferences and session id, hands the account
 * to TwControlCenter and reports the registration. Any other code, or a transport error, is shown
 * as a toast and reported as a registration error. initView must run before initData, because the
 * reply writes into the fields it binds.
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
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * 腾讯 快速注册
 */
public class TwRegisterQuickView_tencent extends FrameLayout {


    /**
     * Root of the inflated layout, searched by every findViewById in initView.
     */
    private final View mView;
    private EditText mEtaccount_login_account;//账号
    private EditText mEtAccountLoginPassword;//密码
    private Button mBtnAccountLoginRe;//快速注册
    private final Activity mActivity;
    private CheckBox eltator_cb_accept_agreement;//注册协议选择框
    private ImageView iv_login_refurbish;//刷新图片
    private TextView eltator_tv_accept_agreement;//注册协议
    private CheckBox eltator_cb_account_login_hide_show;//显示隐藏密码
    /**
     * Set only by the constructor that takes the dialog; the AttributeSet constructor leaves it
     * null.
     */
    private TwLoginDialog_tencent mLoginDialog;

    /**
     * initView must come before initData because the "fastreg" reply writes into the fields that
     * initView binds.
     */
    public TwRegisterQuickView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick_tencent");
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        mActivity = context;
        initView();
        initData();

    }

    public TwRegisterQuickView_tencent(Activity context, TwLoginDialog_tencent loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
        mActivity = context;
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick_tencent");
        // With a root given and attach true, inflate returns the root, so mView is this view
        // itself.
        mView = LayoutInflater.from(context).inflate(layoutId, this);
        initView();
        initData();
    }


    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each call, on create and on every refresh, shows the dialog and posts a new "fastreg"
     * request; the account it proposes fills both fields.
     */
    private void initData() {
        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        //获取账号
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("fastreg")
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .build()
                .execute(new BaseCallback<RegisterBean>(RegisterBean.class) {
                    @Override
                    protected void onError(int ret, String msg, String url, String params) {
                        // A failed request closes the dialog and shows the message; the fields
                        // keep their old text.
                        TwLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(mActivity, msg);
                    }

                    @Override
                    protected void onNext(RegisterBean result) {
                        TwLoadingDialog.cancelDialogForLoading();
                        // A reply with null data closes the dialog but leaves both fields
                        // unchanged.
                        if (result.getData() != null) {
                            mEtaccount_login_account.setText(result.getData().getUname());
                            mEtAccountLoginPassword.setText(result.getData().getPwd());
                        }
                    }
                });
    }

    private void initView() {
        mEtaccount_login_account = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mEtAccountLoginPassword = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        mBtnAccountLoginRe = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));

        mBtnAccountLoginRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box is required on every click, with no switch to skip it. The box
                // is bound further down in initView, which is fine because it is read only when
                // the button is clicked.
                if (eltator_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            }
        });
        //点击刷新
        iv_login_refurbish = mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a new "fastreg" request, replacing both fields when the reply carries
                // data.
                initData();
            }
        });

        eltator_tv_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));

        eltator_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        eltator_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿

        eltator_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page in TwCommonWebActivity with only the URL extra.
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("url", BaseService.XIEYIHTML));
            }
        });
        eltator_cb_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
        eltator_cb_account_login_hide_show = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it; the cursor is then
                // put back at the end of the text.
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

    }


    /**
     * Requires a non-empty account and password in that order. Empty is tested on the trimmed
     * text, the same values the request sends.
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText().toString().trim())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText().toString().trim())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {

            // The request shows its own progress dialog through isShowprogressDia, which is why
            // neither callback touches TwLoadingDialog. It sends the trimmed account and password
            // with the same server_id and reg_type values as the "fastreg" request.
            TwHttpUtils.getInstance().postBASE_URL()
                    .addDo("reg")
                    .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                    .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                    .addParams("cplaceid", "")
                    .addParams("adid", "")
                    .addParams("server_id", "1")
                    .addParams("reg_type", "1")
                    .isShowprogressDia(true, mActivity)
                    .build()
                    .execute(new BaseCallback<RegisterBean>(RegisterBean.class) {
                        @Override
                        protected void onError(int ret, String msg, String url, String params) {
                            // A transport error shows the message and reports it with the returned
                            // code; the fields are left as they were.
                            ToastUtils.toastShow(getContext(), msg);
                            LogReportUtils.getDefault().onRegisterErrorReport(ret, msg);
                        }

                        @Override
                        protected void onNext(RegisterBean result) {
                            // A reply can reach onNext with a non-zero error code, so only 0
                            // counts as success.
                            if (result.getErrorCode() == 0) {
                                SPUtils.put(mActivity, "isautologin", true);
                                SPUtils.put(mActivity, "savepsd", true);
                                SPUtils.put(mActivity, "sessionid", result.getSessionId());
                                // The trimmed values the request sent are passed here. "1"
                                // matches the reg_type sent in the request.
                                TwControlCenter.getInstance().registerSuccess(mActivity,
                                        mEtaccount_login_account.getText().toString().trim(),
                                        mEtAccountLoginPassword.getText().toString().trim(),
                                        true,
                                        "1");
                                // The report uses the name and uid from the reply, while
                                // registerSuccess above used the trimmed field text.
                                LogReportUtils.getDefault().onRegisterReport(result.getData().getUname(), result.getData().getUid());
                            } else {
                                // The server's own message is shown, and its code and message are
                                // reported as a registration error.
                                ToastUtils.toastShow(getContext(), result.getErrorMessage());
                                LogReportUtils.getDefault().onRegisterErrorReport(result.getErrorCode(), result.getErrorMessage());
                            }
                        }
                    });
        }
    }



}
