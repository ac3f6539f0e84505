/*
 * Account-and-password login screen. initView inflates the layout by resource name, wires the
 * buttons, creates the AccountLoginViewModel and, when saved logins were passed in, fills the
 * fields with the last one. A login tap checks that both fields are filled and the agreement box
 * is ticked, runs an optional verification, then shows a loading dialog and asks the view model to
 * log in. onLogin then stores the auto-login flags and starts the float view service. The
 * forgot-password link posts a LoginEvent instead of opening a screen itself.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.internal.user.model.login.AccountLoginViewModel;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.popwindows.AccountPopupWindow;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 账号登录View
 */
public class AccountLoginView extends LoginFrameLayout implements View.OnClickListener {

	private EditText accountEv;
	private CustomEditText pwdCev;
	private Button loginBtn;
	private ImageView moreChooseImg;
	private AccountLoginViewModel accountLoginViewModel;
	AccountPopupWindow accountPopupWindow;
	private TextView forgetPwdBtn;
	private PercentRelativeLayout accountRelativeLayoutV1;
	private View mView;
	private CheckBox userAgreeCb;
	private RelativeLayout mRelativeLayoutAcceptAgreement;
	private TextView mTextViewAgreementText;
	private CheckBox pwdStateSelectorCb;
	private Access access;
	private List<LoginInfo> loginInfoList;

	/**
	 * loginInfoList must be set before initView runs, since initView reads it to prefill the
	 * fields.
	 */
	public AccountLoginView(Activity context, List<LoginInfo> loginInfoList) {
		super(context);
		this.loginInfoList = loginInfoList;
		initView(context);
	}


	private void initView(Context context) {

		// The layout and every id are looked up by name through TwUtils.addRInfo, so each string
		// must match a resource bundled with the app.
		mView = inflate(context,
						TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_account"),
						this);

		pwdStateSelectorCb = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_account_login_cb_pwd_hide_show"));
		pwdCev = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_account_login_ev_pwd"));

		accountEv = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_account_login_ev"));

		loginBtn = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_phone_login_btn"));
		loginBtn.setOnClickListener(this);
		accountRelativeLayoutV1 = mView.findViewById(TwUtils.addRInfo(context.
			  			  getApplicationContext(),
						"id", "eltator_account_login_ll_v1"));

		moreChooseImg = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_account_login_more"));
		moreChooseImg.setOnClickListener(this);
		forgetPwdBtn = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_account_login_tv_reset_pwd"));
		forgetPwdBtn.setOnClickListener(this);
		accountLoginViewModel = new AccountLoginViewModel(this);
		mRelativeLayoutAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
				"eltator_rl_accept_agreement"));
		mRelativeLayoutAcceptAgreement.setOnClickListener(this);

		userAgreeCb = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
						"eltator_cb_accept_agreement"));
		mTextViewAgreementText = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id",
				"eltator_tv_agreement_text"));

		UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), mTextViewAgreementText);

		// With a null or empty list the fields stay blank and access stays null.
		if (loginInfoList != null && loginInfoList.size() > 0) {
			LoginInfo ret = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), loginInfoList);
			inputInfo(ret.getU(), ret.getP());

			access = new Access();
			access.setPassword(ret.getP());
			access.setUserName(ret.getU());
		}

		initPwdStateSelectorCb();
	}

	private void initPwdStateSelectorCb() {
		pwdStateSelectorCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked){
					// A checked box shows the password as plain text, and an unchecked box masks
					// it again.
					AccountLoginView.this.pwdCev.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					AccountLoginView.this.pwdCev.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor back at the end of the password after the display change.
				AccountLoginView.this.pwdCev.setSelection(AccountLoginView.this.pwdCev.length());
			}
		});
	}


	/* 输入用户名和密码 */
	private synchronized void inputInfo(String name, String pwd) {
		accountEv.setText(name);
		pwdCev.setText(pwd);
		// Cursors go to the end of each field so the user can keep typing after a prefilled value.
		accountEv.setSelection(accountEv.getText().length());
		pwdCev.setSelection(pwdCev.getText().length());
	}

	@Override
	public void onClick(View view) {
		if (loginBtn == view) {
			// Checks run in order: empty fields first, then the agreement box, so a blank form
			// reports empty fields even when the box is unticked.
			if (TextUtils.isEmpty(pwdCev.getText())||TextUtils.isEmpty(accountEv.getText())) {
				ToastUtils.toastShow(getContext(), "请确认账号或密码不为空~");
			} else {
				if (!userAgreeCb.isChecked()){
					ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				}else {
					initVerification();
				}
			}
		} else if (moreChooseImg == view) {
			clickLoginMore();
		} else if (view == forgetPwdBtn) {
			if (TextUtils.isEmpty(accountEv.getText())) {
				ToastUtils.toastShow(getContext(), "账号为空~");
			} else {
				// Sends the typed account, untrimmed, together with the code 16 on the default
				// EventBus; an empty account field stops earlier with a toast instead.
				LoginEvent loginEvent = new LoginEvent(accountEv.getText()
								.toString(),
						16);
				EventBus.getDefault().post(loginEvent);
			}
		}else if (view == mRelativeLayoutAcceptAgreement){
			// A tap anywhere on the agreement row toggles the checkbox.
			userAgreeCb.setChecked(!userAgreeCb.isChecked());
		}
	}

	/**
	 * 点击下拉按钮
	 */
	protected void clickLoginMore() {
		// No popup opens when there are no saved logins.
		if (loginInfoList != null && loginInfoList.size() > 0) {
			accountPopupWindow = new AccountPopupWindow(getContext(), loginInfoList, new AccountPopupWindow.AccountPopupWindowCallback() {
				@Override
				public void onDelItem(String name) {
					// Checks the list this view shares with the popup. Once the list is empty, the
					// popup closes and both fields are cleared. Otherwise, if the removed name is
					// the account shown (trimmed), the first remaining saved login replaces it.
					if (loginInfoList.size() == 0) {
						accountPopupWindow.dismiss();
						inputInfo("", "");
					} else if (name.equals(accountEv.getText().toString().trim())) {
						LoginInfo info = loginInfoList.get(0);
						inputInfo(info.getU(), info.getP());
					}
				}

				@Override
				public void onSelected(String name, String pwd) {
					TwLogUtils.i(name);
					accountPopupWindow.dismiss();
					inputInfo(name, pwd);

					// The chosen pair replaces access, which initView set from the last login.
					access = new Access(name, pwd);
				}
			}, accountEv.getText().toString(), accountRelativeLayoutV1.getWidth(),(int) ( accountRelativeLayoutV1.getHeight() * 2.5));
			// The popup built above is as wide as the account row and 2.5 times its height,
			// truncated to int; e.g. a 48-pixel row gives 120.
			accountPopupWindow.showAsDropDown(accountRelativeLayoutV1);
		}
	}

	@Override
	public void onLogin(LoginInfoBean loginInfoBean) {
		super.onLogin(loginInfoBean);
		// Without an activity reference nothing is stored or started, though super.onLogin has
		// already run.
		if(getActivityReference()!=null){
			// Both flags are written as true on every account login that reaches this method.
			SPUtils.put(getActivityReference(), "isautologin", true);
			SPUtils.put(getActivityReference(), "savepsd", true);
			TwLoginControl.getInstance().startFloatViewService(getActivityReference(),
							loginInfoBean.getData().getUname(),
							loginInfoBean.getData().getPwd(),
							true, "1",
							loginInfoBean.getData().getCancelResetLogin(),
							loginInfoBean.getData().getCancelResetMsg(),
                            loginInfoBean.getData().isAdult());
		}
	}

	private void initVerification() {
		// When verification is needed, login runs only from verifySuccessfully; a failed check
		// leaves the form as it is with no message.
		if (TwConnectSDK.getInstance().isNeedVerification()) {
			VerificationCodeManager verificationCodeManager = new VerificationCodeManager(getActivityReference(),
							new VerificationCodeManager.VerifyAfterListener() {
								@Override
								public void verificationFailed() {

								}

								@Override
								public void verifySuccessfully() {
									login();
								}
							});
			verificationCodeManager.initLoad();
		} else {
			login();
		}
	}


	private void login() {
		TwLoadingDialog.showDialogForLoading(getActivityReference(), "登陆中...", false);
		// Both fields are trimmed before sending, so surrounding spaces, typed or prefilled, never
		// reach the view model.
		accountLoginViewModel.login(accountEv.getText().toString().trim(),
						pwdCev.getText().toString().trim());
	}

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // Passes the visibility change to the parent and then only logs it.
        super.onVisibilityAggregated(isVisible);
        TwLogUtils.i("onVisibilityAggregated:" + isVisible);
    }
}
