/*
 * A quick-registration panel with remember-password and auto-login boxes and no agreement or
 * verification step. Construction binds the widgets in initView, then initData fetches a random
 * account from AccessRepository into the account and password fields; the refresh icon fetches
 * again. The register button calls initRegister, which checks both trimmed fields and registers
 * through AccessRepository. On success it stores the login preferences and session id, posts a
 * LoginEvent and passes the account to TwControlCenter with TwBaseInfo.gChannelId as the last
 * argument. initView must run before initData, since the reply writes into the fields initView
 * binds.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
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

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

// 渠道版快速注册
public class TwRegisterQuickView_qudao extends FrameLayout {


    /**
     * Root of the inflated layout, searched by every findViewById in initView.
     */
    private final View mView;
    private EditText mEtaccount_login_account;//账号
    private EditText mEtAccountLoginPassword;//密码
    private Button mBtnAccountLoginRe;//快速注册
    private final Activity mActivity;
    private CheckBox eltator_cb_register_remember_psd;//记住密码
    private CheckBox eltator_cb_register_auto_login;//自动登录
    private ImageView iv_login_refurbish;//刷新图片
    private CheckBox eltator_cb_account_login_hide_show;//显示隐藏密码

    /**
     * The order matters: initData's callback writes into fields that initView has to bind first.
     */
    public TwRegisterQuickView_qudao(Activity context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick_qudao");
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        mActivity = context;
        initView();
        initData();

    }

    public TwRegisterQuickView_qudao(Activity context) {
        super(context);
        mActivity = context;
        int layoutId = TwUtils.addRInfo("layout", "eltator_register_quick_qudao");
        // With a root given and attach true, inflate returns the root, so mView is this view
        // itself.
        mView = LayoutInflater.from(context).inflate(layoutId, this);
        initView();
        initData();
    }


    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initData() {
        // On create and on every refresh a random account fills both fields.
        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        AccessRepository.provide().loadRandomAccount(new Contract.GetAccessCallback() {
            @Override
            public void onRandomAccessLoaded(FastRegisterBean infos) {
                TwLoadingDialog.cancelDialogForLoading();
                // A reply with null data closes the dialog but leaves both fields unchanged.
                if (infos.getData() != null) {
                    mEtaccount_login_account.setText(infos.getData().getUname());
                    mEtAccountLoginPassword.setText(infos.getData().getPwd());
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                // On failure the fields keep their old text and the repository's message is shown.
                TwLoadingDialog.cancelDialogForLoading();
                ToastUtils.toastShow(mActivity, msg);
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
                // Registration starts straight away; this variant has no agreement box and no
                // verification step.
                initRegister();
            }
        });
        //点击刷新
        iv_login_refurbish = mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces both fields with a new random account from the same request initData
                // makes on creation.
                initData();
            }
        });

        // Both boxes are bound from the layout here.
        eltator_cb_register_remember_psd = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_remember_psd"));
        eltator_cb_register_auto_login = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_auto_login"));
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
     * Tests the trimmed text, so a field of only spaces counts as empty; the same trimmed values
     * are sent, for example " abc " is sent as "abc".
     */
    protected void initRegister() {
        if (TextUtils.isEmpty(mEtaccount_login_account.getText().toString().trim())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText().toString().trim())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {
            String account = mEtaccount_login_account.getText().toString().trim();
            // Held in a local so the success callback passes the trimmed password that was sent,
            // not the field's later contents.
            String password = mEtAccountLoginPassword.getText().toString().trim();
            TwLoadingDialog.showDialogForLoading(mActivity, "请求中...", false);
            AccessRepository.provide().register(account, password, new Contract.RegisterCallback() {
                @Override
                public void onRegistered(RegisterBean result) {
                    TwLoadingDialog.cancelDialogForLoading();
                    // Marks auto-login and saved password on and keeps the session id from the
                    // reply.
                    SPUtils.put(mActivity, "isautologin", true);
                    SPUtils.put(mActivity, "savepsd", true);
                    SPUtils.put(mActivity, "sessionid", result.getSessionId());
                    // Code 1 closes the login dialog; the new account then signs in.
                    EventBus.getDefault().post(new LoginEvent("", 1));
                    // The user name comes from the server reply, the password from the trimmed
                    // local, and the channel id from TwBaseInfo.gChannelId.
                    TwControlCenter.getInstance().registerSuccess(mActivity, result.getData().getUname(), password, true, TwBaseInfo.gChannelId);
                }

                @Override
                public void onDataNotAvailable(int code, String msg) {
                    // Failure closes the dialog and shows the message; the fields stay filled for
                    // another try.
                    TwLoadingDialog.cancelDialogForLoading();
                    ToastUtils.toastShow(mActivity, msg);
                }
            });
        }
    }

}
