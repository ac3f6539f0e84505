/*
 * Shows a one-tap login screen for accounts already saved on the device. The constructor that
 * takes a list picks the last-used entry, shows its user name and keeps its name and password in
 * an Access object. A drop-down popup over the same list lets the player switch or delete
 * accounts, and the shown name and the Access are updated together. Pressing login needs the
 * agreement checkbox, may then pass a verification code step, and hands the Access to
 * FastLoginViewModel. A successful login is finished in onLogin, which starts the float view
 * service after the base class has saved the session.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.internal.user.model.login.FastLoginViewModel;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.popwindows.AccountPopupWindow;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description:快速登陆界面布局封装
 */
public class FastLoginView extends LoginFrameLayout implements View.OnClickListener {
    private PercentRelativeLayout accountLinearLayoutV1;
    private RelativeLayout mRelativeLayoutAcceptAgreement;
    private ImageView accountChooseImg;
    private Button loginBtn;
    private TextView moreLoginChooseTv;
    private TextView mTextViewAgreementText;
    private TextView selectedNameTv;
    private FastLoginViewModel fastLoginViewModel;
    private View mView;
    private CheckBox userAgreeCb;
    /**
     * Credentials for the next login. It stays null unless a list was supplied or the user picks
     * an account, and initVerification refuses to log in while it is null.
     */
    private Access access;
    /**
     * Saved accounts, shared with the AccountPopupWindow; null when any constructor other than the
     * list one is used.
     */
    private List<LoginInfo> mList;
    private Activity mActivity;
    AccountPopupWindow accountPopupWindow;


    public FastLoginView(@NonNull Activity context) {
        super(context);
        initView(context);
    }

    public FastLoginView(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FastLoginView(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FastLoginView(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Only this constructor sets mList before initView, so only it preselects an account; the
     * assignment must stay before initView or the preselection is skipped.
     */
    public FastLoginView(Activity context, List<LoginInfo> list) {
        super(context);
        this.mList = list;
        initView(context);

    }

    /**
     * Inflates the layout, looks up each view by resource name through TwUtils.addRInfo and wires
     * the click handlers; if mList is set, it preselects the entry returned by
     * LoginInfoUtils.getLastLoginInfo.
     */
    public void initView(Context context) {
        this.mActivity = (Activity) context;
        mView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_account_fast_login"), this);
        accountChooseImg = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_more"));
        loginBtn = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_btn"));
        loginBtn.setOnClickListener(this);
        moreLoginChooseTv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_tv_more_choose"));
        moreLoginChooseTv.setOnClickListener(this);
        accountLinearLayoutV1 = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_ll_v1"));
        accountLinearLayoutV1.setOnClickListener(this);
        selectedNameTv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_fast_login_tv_selected"));

        mRelativeLayoutAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        mRelativeLayoutAcceptAgreement.setOnClickListener(this);
        userAgreeCb = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        mTextViewAgreementText = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), mTextViewAgreementText);
        // Created after the views exist, since it receives this view.
        fastLoginViewModel = new FastLoginViewModel(this);
        if (mList != null) {
            LoginInfo ret = LoginInfoUtils.getLastLoginInfo(context, mList);
            selectedNameTv.setText(ret.getU());
            access = new Access();
            access.setPassword(ret.getP());
            access.setUserName(ret.getU());
        }
    }

    @Override
    public void onClick(View view) {

        if (view == accountLinearLayoutV1 || view == accountChooseImg) {
            clickLoginMore();

        } else if (view == loginBtn) {
            // Login is blocked with a toast until the agreement box is ticked; tapping the
            // agreement row also toggles the box.
            if (!userAgreeCb.isChecked()) {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
            } else {
                initVerification();
            }

        } else if (view == moreLoginChooseTv) {
            // Switches to phone login by posting event code 11 on the EventBus rather than opening
            // a view here.
            LoginEvent loginEvent = new LoginEvent("phone login", 11);
            EventBus.getDefault().post(loginEvent);
        } else if (view == mRelativeLayoutAcceptAgreement) {
            userAgreeCb.setChecked(!userAgreeCb.isChecked());
        }
    }

    /**
     * Opens the account drop-down under the account row, as wide as the row and 2.5 times its
     * height; for example, a 40 px row gives a 100 px popup after the int cast. The 3.5 factor
     * only appears in the log.
     */
    protected void clickLoginMore() {
        TwLogUtils.i(accountLinearLayoutV1.getWidth() + "," + (int) (accountLinearLayoutV1.getHeight() * 3.5));
        accountPopupWindow = new AccountPopupWindow(getContext(), mList, new AccountPopupWindow.AccountPopupWindowCallback() {
            @Override
            public void onDelItem(String name) {
                // Checked after a deletion: an emptied list closes the popup and posts event 21 so
                // the login screens are reopened.
                if (mList.size() == 0) {
                    accountPopupWindow.dismiss();
                    LoginEvent loginEvent = new LoginEvent("clear stack to reopen", 21);
                    EventBus.getDefault().post(loginEvent);
                } else if (name.equals(selectedNameTv.getText().toString().trim())) {
                    LoginInfo info = mList.get(0);
                    selectedNameTv.setText(info.getU());
                    access = new Access();
                    access.setPassword(info.getP());
                    access.setUserName(info.getU());
                }

            }

            @Override
            public void onSelected(String name, String pwd) {
                TwLogUtils.i(name);
                accountPopupWindow.dismiss();
                selectedNameTv.setText(name);
                access = new Access();
                access.setPassword(pwd);
                access.setUserName(name);
            }
        }, selectedNameTv.getText().toString(), accountLinearLayoutV1.getWidth(), (int) (accountLinearLayoutV1.getHeight() * 2.5));
        accountPopupWindow.showAsDropDown(accountLinearLayoutV1);
    }

    @Override
    public void onLogin(LoginInfoBean loginInfoBean) {
        super.onLogin(loginInfoBean);
        if (getActivityReference() != null) {
            TwLoginControl.getInstance().startFloatViewService(getActivityReference(), loginInfoBean.getData().getUname(), loginInfoBean.getData().getPwd(), true, "1", loginInfoBean.getData().getCancelResetLogin(), loginInfoBean.getData().getCancelResetMsg(),loginInfoBean.getData().isAdult());
        }
    }

    /**
     * 检测验证码
     */
    private void initVerification() {
        // Without a selected account, the tap is only logged.
        if (access != null) {
            if (isNeedVerification(getContext())) {
                // When the cached init config asks for a check, login waits for
                // verifySuccessfully; a failed verification does nothing and leaves the user on
                // this screen.
                VerificationCodeManager verificationCodeManager = new VerificationCodeManager(getActivityReference(), new VerificationCodeManager.VerifyAfterListener() {
                    @Override
                    public void verifySuccessfully() {
                        login();
                    }

                    @Override
                    public void verificationFailed() {
                    }
                });
                verificationCodeManager.initLoad();
            } else {
                login();
            }

        } else {
            TwLogUtils.w("account info is null");
        }
    }

    /**
     * Shows the loading dialog before the request; the base class's onLogin, onFail and
     * onFailShowOnUi are the methods that cancel it.
     */
    private void login() {
        TwLoadingDialog.showDialogForLoading(getActivityReference(), "登陆中...", false);
        fastLoginViewModel.login(access);
    }
}
