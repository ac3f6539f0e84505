/*
 * Runs the SDK login dialog as one container whose child view is swapped between fast, phone,
 * one-tap, account, register, SMS-code and reset-password screens. Each screen shown is pushed
 * onto a ViewStack keyed by its class name, so the back button can return to it. initView reads
 * the cached init config and meta-data to set the one-tap and registration flags, then sends the
 * saved account names off for filtering. filterAccountSuccess receives the filtered list and opens
 * fast login or the phone-login selector. Later navigation arrives as LoginEvent codes over
 * EventBus, which changeView maps to screens, while addView, tryMultiplex and back share the stack
 * and title-bar state.
 */
package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.model.login.LoginDialogViewModel;
import com.eltator.gamesdk.internal.user.stack.ViewStack;
import com.eltator.gamesdk.internal.user.stack.ViewStackWrap;
import com.eltator.gamesdk.internal.user.view.login.AccountLoginView;
import com.eltator.gamesdk.internal.user.view.login.FastLoginView;
import com.eltator.gamesdk.internal.user.view.login.PhoneLoginCodeView;
import com.eltator.gamesdk.internal.user.view.login.PhoneLoginView;
import com.eltator.gamesdk.internal.user.view.login.PhoneOnceLoginView;
import com.eltator.gamesdk.internal.user.view.login.RegisterView;
import com.eltator.gamesdk.internal.user.view.password.ForgetPasswordServiceTipsView;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordAccountVerifyView;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordPhoneVerifyView;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TittleBarUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends AbsDialogFragmentViewController<LoginDialogViewModel> implements View.OnClickListener {
    private final String PHONE_LOGIN = "手机登录";
    private LinearLayout mBaseChildView;
    private RelativeLayout mRelativeLayoutLoginView;
    private ProgressBar mProgressBarLoading;
    private ImageView mBack;
    private ImageView mImageViewRightMenuButton;


    private TittleBarUtils tittleBarUtils;
    /**
     * Holds every screen pushed by addView; created with capacity 15 in initView before the
     * account filter starts, and set to null in onDestroyView.
     */
    ViewStack viewStack;
    private boolean regHidden = false;
    /**
     * Raw init JSON cached under INITLOGINDATA; read once in initView to derive regHidden and
     * mIsOneLogin.
     */
    private String logindata;
    /**
     * When true, phoneLoginSelector tries the one-tap screen before falling back to phone login.
     */
    private boolean mIsOneLogin = false;
    private int mShowType = -1;
    /**
     * 当前用户输入的内部的账号和用户在当前SD卡保存的当前包的所有账号
     */
    private List<LoginInfo> mCurrentGameLoginInfoList = new ArrayList<>();
    /**
     * Customer-service page opened by the right menu button; it stays null if the init JSON could
     * not be parsed.
     */
    private String mServiceUrl;
    final Object lock = new Object();

    @Override
    protected LoginDialogViewModel provide() {
        return new LoginDialogViewModel(this);
    }


    @Override
    public void onClick(View v) {
        if (v == mBack) {
            back();
        } else if (v == mImageViewRightMenuButton) {
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra("url", mServiceUrl);
            getActivity().startActivity(intent);
        }
    }


    /**
     * 返回
     */
    private void back() {
        // The pop and the later peek must happen together, so the stack cannot change between
        // them.
        synchronized (lock) {
            if (!viewStack.isEmpty()) {
                viewStack.pop();
                // Only re-shows a screen when one is left below the popped one; popping the last
                // entry leaves the current child on screen.
                if (!viewStack.isEmpty()) {
                    // The peeked element stays on the stack, so going back does not push it again;
                    // showView is used here instead of addView for that reason.
                    ViewStack.Element<View> element = viewStack.peek();
                    showView(element.getT(), element.getName());
                    if (viewStack.len() <= 0) {
                        tittleBarUtils
                                .backEnable(false);
                    }
                }
            }
        }
    }

    /**
     * Unlike addView, this re-attaches an existing screen without pushing it, except in the
     * phone-login case below.
     */
    private void showView(View view, String name) {
        tittleBarUtils
                .imageEnable(true)
                .tittleEnable(false);

        mBaseChildView.removeAllViews();
        if (view instanceof PhoneLoginView) {
            // Returning to phone login with no saved accounts resets the stack index to -1 and
            // pushes the phone view again, so it becomes the entry the title bar's back state is
            // measured against.
            if ((mCurrentGameLoginInfoList == null || mCurrentGameLoginInfoList.size() == 0) && viewStack.len() > 0) {
                viewStack.resetIndex(-1);
                String viewKey = view.getClass().getSimpleName();
                ViewStack.Element<View> element = new ViewStack.Element<>(viewKey, view);
                element.setName(view.getClass().getSimpleName());
                viewStack.push(element);
            }
        }
        mBaseChildView.addView(view, getChildViewParams());
        // The customer-service button is shown only on the account and phone login screens,
        // matched by the element name, which is the view's simple class name.
        if (name.equals(AccountLoginView.class.getSimpleName())
                || name.equals(PhoneLoginView.class.getSimpleName())) {
            mImageViewRightMenuButton.setVisibility(View.VISIBLE);
        } else {
            mImageViewRightMenuButton.setVisibility(View.GONE);
        }
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    private void filterCurrentPackageAccount() {
        // Only the user names are sent, each as {"uname": name, "pwd": ""}; passwords never go
        // into this JSON.
        List<LoginInfo> loginInfoList = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < loginInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", loginInfoList.get(i).getU());
                jsonObject.put("pwd", "");
                jsonArray.put(jsonObject);
            }
            // A failure while building the JSON is only printed, so no filter request is made and
            // the dialog stays on its loading state.
            viewModel.filterAccountList(jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤账号成功，显示该游戏下有效的账号
     */
    public void filterAccountSuccess(List<LoginInfo> loginInfoList) {
        // Swaps the loading spinner for the login area now that the list is known.
        mProgressBarLoading.setVisibility(View.GONE);
        mRelativeLayoutLoginView.setVisibility(View.VISIBLE);
        // The list is rebuilt on each call, so a repeated result never leaves accounts from an
        // earlier one.
        mCurrentGameLoginInfoList = new ArrayList<>();
        //获取刚输入过的内存里的账号
        List<LoginInfo> innerloginInfo = LoginInfoUtils.getInnerLoginInfo(getActivity().getApplication());
        // Walks backwards so the most recently stored account comes first; contains, judged by
        // LoginInfo's equals, drops duplicates.
        for (int i = innerloginInfo.size() - 1; i > -1; i--) {
            if (!mCurrentGameLoginInfoList.contains(innerloginInfo.get(i))) {
                mCurrentGameLoginInfoList.add(innerloginInfo.get(i));
            }
        }
        // A null result skips every SD-card account, leaving only the in-memory ones.
        if (loginInfoList != null) {
            //SD卡中的账号
            List<LoginInfo> loginInfos = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
            // An SD-card account is kept only if it is not already listed, is in the filtered
            // result and has a non-empty password. Example: inner [A, B], SD [B, C, D], result [C,
            // D], with D's password empty, gives [B, A, C].
            for (int i = loginInfos.size() - 1; i > -1; i--) {
                if (!mCurrentGameLoginInfoList.contains(loginInfos.get(i))) {
                    if (loginInfoList.contains(loginInfos.get(i))) {
                        if (!TextUtils.isEmpty(loginInfos.get(i).getP())) {
                            mCurrentGameLoginInfoList.add(loginInfos.get(i));
                        }
                    }
                }
            }
        }
        // Any remaining account opens fast login; an empty list goes to phone login or one-tap.
        if (mCurrentGameLoginInfoList.size() > 0) {
            showFastLoginView();
        } else {
            phoneLoginSelector();
        }
    }

    /**
     * 账号登录view
     */
    private void showAccountLoginView() {
        AccountLoginView accountLoginView;
        // Reuses an account view already on the stack, so its state survives; otherwise a new one
        // is built with the current account list.
        ViewStack.Element<FrameLayout> multiplex = tryMultiplex(viewStack, AccountLoginView.class.getSimpleName());
        if (multiplex != null) {
            accountLoginView = (AccountLoginView) multiplex.getT();
        } else {
            accountLoginView = new AccountLoginView(mContext, mCurrentGameLoginInfoList);
        }
        addViewInflateFinishReport(accountLoginView, new String[]{"30"});
        addView(accountLoginView);
    }

    /**
     * 一键登录selector
     */
    private void phoneLoginSelector() {
        if (mIsOneLogin) {
            // One-tap is offered only while no PhoneOnceLoginView is on the stack, so leaving it
            // later leads to plain phone login instead of showing one-tap again.
            int oneIndex = ViewStackWrap.findIndex(viewStack, PhoneOnceLoginView.class.getSimpleName());
            if (oneIndex == -1) {
                // The listener is set before any token request, so the callback for preGetToken
                // below finds it in place.
                TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new TwOneLoginListenerImpl() {

                    @Override
                    public void onPreGetTokenSuccess(String data, boolean needHideLoading) {
                        super.onPreGetTokenSuccess(data, needHideLoading);
                        LogUtil.i("onPreGetTokenSuccess");
                        showOneLoginView();
                        TwLoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    public void onPreGetTokenFail(int code, String msg) {
                        super.onPreGetTokenFail(code, msg);
                        LogUtil.i("onPreGetTokenFail");
                        showPhoneLoginView();
                        TwLoadingDialog.cancelDialogForLoading();
                    }
                });
                // A token already fetched shows one-tap at once; otherwise a loading dialog covers
                // the wait until a callback shows one-tap or phone login and cancels the loading
                // dialog.
                if (TwOneLoginManager.getInstance().getHelper().isPreGetTokenSuccess()) {
                    LogUtil.i("isPreGetTokenSuccess");
                    showOneLoginView();
                } else {
                    LogUtil.i("preGetToken");
                    TwLoadingDialog.showDialogForLoading(getActivity());
                    TwOneLoginManager.getInstance().getHelper().preGetToken();
                }
            } else {
                showPhoneLoginView();
            }
        } else {
            showPhoneLoginView();
        }

    }


    /**
     * 展示快速登录view
     */
    private void showFastLoginView() {
        // Always a new instance built from the current filtered list, so it never reuses an older
        // fast-login view.
        addView(new FastLoginView(mContext, mCurrentGameLoginInfoList));
    }

    private void showPhoneLoginView() {
        PhoneLoginView phoneLoginView;
        LogReportUtils.getDefault().onIntervalReport("70");
        // Reuses a phone view already on the stack rather than stacking a second copy.
        ViewStack.Element<FrameLayout> multiplex = tryMultiplex(viewStack, PhoneLoginView.class.getSimpleName());
        if (multiplex != null) {
            phoneLoginView = (PhoneLoginView) multiplex.getT();
        } else {
            phoneLoginView = new PhoneLoginView(mContext);
        }
        addView(phoneLoginView);
    }

    private void showOneLoginView() {
        // The flag passed is computed from the stack length at the time of the call.
        addView(new PhoneOnceLoginView(mContext, viewStack.len() > -1));
    }

    /**
     * 快速注册
     */
    private void showRegisterQuickView() {
        RegisterView registerView = new RegisterView(mContext);
        addViewInflateFinishReport(registerView, new String[]{"20"});
        addView(registerView);
    }

    /**
     * 重置密码第一步显示
     */
    private void showResetPwdAccountVerifyView(String accountMsg) {
        addView(new ResetPasswordAccountVerifyView(mContext, accountMsg));
    }

    /**
     * 重置密码第二步显示手机验证
     */
    private void showResetPwdPhoneVerifyView(String account, String phone) {
        addView(new ResetPasswordPhoneVerifyView(mContext, account, phone));
    }

    /**
     * 重置密码第三步
     */
    private void showResetPwdView(String userJsonInfo) {
        // An empty message shows nothing; for event 18 the container has already been cleared by
        // then, so it stays empty.
        if (!TextUtils.isEmpty(userJsonInfo)) {
            addView(new ResetPasswordView(mContext, userJsonInfo));
        }
    }

    /**
     * 显示输入验证码界面
     *
     * @param phone
     */
    private void showPhoneCodeView(String phone) {
        addView(new PhoneLoginCodeView(mContext, phone));
    }

    /**
     * 显示重置密码客服弹窗
     */
    private void showResetPasswordServiceTipView() {
        addView(new ForgetPasswordServiceTipsView(mContext));
        // Switches the title bar to a close-only header titled "温馨提示"; the close listener restores
        // the normal bar and steps back to the previous screen.
        tittleBarUtils.closeEnable(true)
                .backEnable(false)
                .imageEnable(false)
                .tittleEnable(true)
                .tittle("温馨提示")
                .closeListener(v -> {
                    tittleBarUtils.closeEnable(false)
                            .backEnable(true)
                            .imageEnable(true)
                            .tittleEnable(false);
                    back();
                });

    }

    /**
     * Finds the latest entry with this key, moves the stack index there and pops it, so the caller
     * can reuse the instance and addView pushes it back on top; returns null when the key is
     * absent.
     */
    private ViewStack.Element<FrameLayout> tryMultiplex(ViewStack viewStack, String key) {
        int index = ViewStackWrap.findIndex(viewStack, key);
        ViewStack.Element<FrameLayout> element = null;
        if (index != -1) {
            viewStack.resetIndex(index);
            element = viewStack.pop();
        }
        return element;
    }

    private void addView(View childView) {
        mBaseChildView.removeAllViews();
        // The new screen is the container's only child, placed at index 0 with full width and
        // wrapped height.
        mBaseChildView.addView(childView, 0, getChildViewParams());
        String viewKey = childView.getClass().getSimpleName();
        ViewStack.Element<View> element = new ViewStack.Element<>(viewKey, childView);
        element.setName(childView.getClass().getSimpleName());
        // The element's key and name are both the simple class name, which tryMultiplex, findIndex
        // and showView match on.
        viewStack.push(element);
        // The back arrow is enabled only while the stack reports a positive length.
        tittleBarUtils.backEnable(viewStack.len() > 0);
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogReportUtils.getDefault().onIntervalReport("40");
    }

    @Override
    public void dismiss() {
        // Dismisses even after the host's state is saved, so a dismiss from a login event cannot
        // raise the usual state-loss exception.
        super.dismissAllowingStateLoss();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_login";
    }

    @Override
    public void initView(View rootView) {
        // Outside touches are ignored and a custom window animation is applied only when that
        // style resource resolves to a positive id; failures are printed and setup continues.
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
                int one_login_dialog_anim = TwUtils.addRInfo("style", "eltator_one_login_dialog_anim");
                if (one_login_dialog_anim > 0) {
                    getDialog().getWindow().getAttributes().windowAnimations = one_login_dialog_anim;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Registered before the views are found; onDestroyView unregisters it, so
        // onEventMainThread only receives events while the view exists.
        EventBus.getDefault().register(this);
        mRelativeLayoutLoginView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_login_view"));
        mProgressBarLoading = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_loading"));
        tittleBarUtils = new TittleBarUtils(rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_titlebar")));
        mBaseChildView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_linearlayout_logincontrol"));
        this.mBack = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_back"));
        this.mImageViewRightMenuButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_meun"));
        mBack.setOnClickListener(this);
        mImageViewRightMenuButton.setOnClickListener(this);
        mImageViewRightMenuButton.setImageResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_server"));
        // Must exist before filterCurrentPackageAccount, because filterAccountSuccess pushes
        // screens onto it.
        viewStack = new ViewStack(15);
        logindata = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        //注册隐藏与一键登录配置
        try {
            if (!TextUtils.isEmpty(logindata)) {
                InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                // A regHidden value of 1 in the UI config sets regHidden; any parse error is
                // caught below and leaves both flags false.
                if (initBean != null && initBean.getData().getUiConfig().getRegHidden() == 1) {
                    regHidden = true;
                }
                // One-tap login needs both the server switch set to 1 and a non-empty
                // ELTATOR_ONELOGIN_APPID in the app meta-data.
                if (initBean != null &&
                        initBean.getData().getUiConfig().getOnceLoginData().getOnceLoginStatus() == 1
                        && TWSDK.getInstance().getMetaData() != null) {
                    String twOneLoginAppId = TWSDK.getInstance().getMetaData().getString("ELTATOR_ONELOGIN_APPID");
                    if (!TextUtils.isEmpty(twOneLoginAppId)) {
                        mIsOneLogin = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        TwLogUtils.w("xieyi = " + BaseService.XIEYIHTML);

        // When this meta-data flag is true, "isautologin" is stored as true; a false flag leaves
        // any stored value as it was.
        boolean bt = TWHttpUtils.getBooleanFromMetaData(getActivity(), "ELTATOR_CHECK_AUTO_LOGIN");

        if (bt) {
            SPUtils.put(getActivity(), "isautologin", true);
        }

        // Starts the account filter; the dialog keeps showing its spinner until
        // filterAccountSuccess runs.
        filterCurrentPackageAccount();
        try {
            // The init JSON is read and parsed a second time here just to get the customer-service
            // URL.
            String initStr = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
            LogUtil.e("init json = " + initStr);
            InitBean initBean = JsonUtils.fromJson(initStr, InitBean.class);

            if (initBean != null) {
                mServiceUrl = initBean.getData().getCustomer().getOnkf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAgreement(Activity activity) {
    }



    /**
     * Converts dp to pixels with rounding: at density 1.5, 3 dp gives 3 × 1.5 + 0.5 = 5.0, so 5
     * px.
     */
    public int dip2px(float dpValue) {

        final float scale = mContext.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mBaseChildView != null) {
                // Detaches the stacked screens from the container before the view is released;
                // failures are only logged.
                mBaseChildView.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TwLoginDialog onDestroyView:" + e.getMessage());
        }

        EventBus.getDefault().unregister(this);
        // The one-tap helper is a singleton: its listener is released so that a late answer reaches
        // neither this closed dialog nor its one-tap view.
        TwOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(null);
        // The stack is released with the view; a later back or showView call on this instance
        // would find it null.
        viewStack = null;
    }

    /**
     * Called by EventBus on the main thread for every LoginEvent posted while registered.
     */
    public void onEventMainThread(LoginEvent data) {
        changeView(data);
    }

    /**
     * 切换view
     *
     * @param event
     */
    private void changeView(LoginEvent event) {
        TwLogUtils.i(event.getMsg() + "," + event.getCode());
        // Code 1 closes the dialog; the other codes below each open one screen or step back.
        if (event.getCode() == 1) {

            dismiss();
        } else if (event.getCode() == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            showPhoneLoginView();
        } else if (event.getCode() == 11) {
            phoneLoginSelector();
        } else if (event.getCode() == 15) {
            showPhoneCodeView(event.getMsg());
            tittleBarUtils.imageEnable(false)
                    .tittleEnable(true)
                    .tittle("请填写手机短信验证码");
        } else if (event.getCode() == 12) {
            showAccountLoginView();
        } else if (event.getCode() == 13) {
            showRegisterQuickView();
        } else if (event.getCode() == 16) {
            String account = event.getMsg();
            showResetPwdAccountVerifyView(account);
        } else if (event.getCode() == 17) {
            //消息为包含 account 与 phone 的 JSON
            try {
                // Malformed JSON is only printed, so the current screen stays as it is.
                JSONObject jsonObject = new JSONObject(event.getMsg());
                String account = jsonObject.optString("account");
                String phone = jsonObject.optString("phone");
                showResetPwdPhoneVerifyView(account, phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getCode() == 18) {
            // The container is cleared before the reset view is built, so an empty message leaves
            // nothing shown.
            mBaseChildView.removeAllViews();
            String userJsonInfo = event.getMsg();
            showResetPwdView(userJsonInfo);
        } else if (event.getCode() == 19) {
            back();
        } else if (event.getCode() == 20) {
            showResetPasswordServiceTipView();
        } else if (event.getCode() == 21) {
            // Code 21 resets the stack index to -1 before the selector runs, so one-tap can be
            // offered again even if it was shown before.
            viewStack.resetIndex(-1);
            phoneLoginSelector();
        } else {
            TwLogUtils.i(event.getMsg() + "," + event.getCode());
        }

        // Runs after every event except back (19), whose visibility showView has set. The service
        // button shows only for codes 2, 11, 12 and 21, which lead to the phone or account login.
        if (event.getCode() == 12 || event.getCode() == 11 || event.getCode() == 2 || event.getCode() == 21) {
            mImageViewRightMenuButton.setVisibility(View.VISIBLE);
        } else if (event.getCode() != 19) {
            mImageViewRightMenuButton.setVisibility(View.GONE);
        }
    }

}
