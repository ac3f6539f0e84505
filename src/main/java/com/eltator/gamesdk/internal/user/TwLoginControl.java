/*
 * Runs the SDK login flow, from choosing between stored-credential auto-login and a login dialog
 * through to reporting a finished login to the game. The entry methods login, twTencentLogin and
 * qudao_login each remove the float view first. They then either call initAutoLogin, which shows a
 * loading popup, or add a login dialog fragment under the tag "logindialog" through
 * showLoginDialog. The popup's timeout callback and startAutoLogin both log in through
 * AccessRepository, store the result in TwBaseInfo.gSessionObj, and then call
 * startFloatViewService. That method reads the session object, closes dialogs, may persist the
 * credentials, shows a welcome toast and passes a JSON payload to the plugin listener. Shared
 * state is the static instance, gSessionObj and the SPUtils keys "isautologin" and
 * "INITLOGINDATA".
 */
package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog_qudao;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.DialogDataTipsBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import org.json.JSONObject;

public class TwLoginControl {
    /**
     * Shared controller instance, created lazily by getInstance.
     */
    private static TwLoginControl mLoginControl = null;
    /**
     * Loading popup kept across initAutoLogin calls; its isShowing check stops a second auto-login
     * from starting while one is on screen.
     */
    private TwSwiAccountLoadingPop mTwSwiAccountLoadingPop;

    /**
     * Creates the controller on the first call and returns the same object afterwards, so the
     * popup field persists between logins.
     */
    public static TwLoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new TwLoginControl();
        }
        return mLoginControl;
    }

    public void prepareStartFloatViewService(Activity activity, String username, String password, boolean isSave, String channelId, LoginReturn loginReturn) {

    }
    /**
     * Shows a one-button notice whose text and button label both come from dataTips; the button
     * only dismisses it, and dataTips and its button object must be non-null.
     */
    public void showDataTipsDialog(final Activity activity, DialogDataTipsBean dataTips) {
        final TwCommomDialog twCommomDialog = new TwCommomDialog();
        twCommomDialog.setShowOneBtn(true);
        twCommomDialog.setDisplayType(1);
        twCommomDialog.setContentTextSize(12);
        twCommomDialog.setContent(dataTips.getMsge());
        twCommomDialog.setLeftBtnText(dataTips.getButton().getUser_back());
        twCommomDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twCommomDialog.dismiss();
            }
        });
        twCommomDialog.show(activity.getFragmentManager(), "loginCommonDialog");
    }

    /**
     * Completes a successful login, and is called only after gSessionObj has been filled from the
     * login result. cancel_reset_login and cancel_reset_msg are accepted here but not read in this
     * body.
     */
    public void startFloatViewService(Activity activity, String username, String password, boolean isSave,
                                      String channelId, int cancel_reset_login, String cancel_reset_msg, boolean isAdult) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // isDestroyed is only called above API level 17; on older devices, only the isFinishing
        // check guards against a dead activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        // The fcm string becomes the authentication code: an empty value gives 0 and "2" gives 2.
        // A non-numeric value throws NumberFormatException, which is not caught here.
        if (TwBaseInfo.gSessionObj != null) {
            TwConnectSDK.getInstance().getAuthenticationBean().setCode(TextUtils.isEmpty(TwBaseInfo.gSessionObj.getFcm()) ?
                    0 : Integer.parseInt(TwBaseInfo.gSessionObj.getFcm()));
            TwConnectSDK.getInstance().getAuthenticationBean().setAge(TwBaseInfo.gSessionObj.getAge());
        }
        String agentId = CommonFunctionUtils.getAgentId(activity);
        String siteId = CommonFunctionUtils.getSiteId(activity);
        TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(activity);
        LogUtil.i("mAgentId = " + agentId);
        LogUtil.i("mSiteId = " + siteId);
        String deviceId = Util.getDeviceParams(activity);
        //关闭所有的dialog
        TwLoadingDialog.cancelDialogForLoading();
        // Only the fragment tagged "logindialog" is removed here, along with the loading dialog;
        // allowing state loss lets the dismiss proceed even after the activity has saved its
        // state.
        BaseDialogFragment loginDialog = (BaseDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("logindialog");
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
        }
        //保存本次的登陆信息
        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)
                && (channelId.equals("1") || channelId.equals("68") ||
                ChannelControlManager.getChannelConfigured() == 1)) {
            LogUtil.e("save account");
            LoginInfoUtils.addLoginInfoToSDCard(activity, username, password, isSave);
        }
        // The layout and view ids are resolved by resource name at runtime through
        // TwUtils.addRInfo.
        View view = LayoutInflater.from(activity).inflate(TwUtils.addRInfo(activity, "layout", "eltator_dialog_swiaccountloading"), null);
        TextView eltator_tv_loading_text = view.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_loading_text"));
        eltator_tv_loading_text.setText("亲爱的" + username + ",欢迎回来");
        // The welcome message uses a custom-view toast pinned to the top of the screen.
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // The payload takes its openid and sessionid from the session object rather than the
        // username argument, for example
        // {"openid":"u1","sessionid":"s1","uuid":…,"agent_id":…,"site_id":…,"platflag":"1"}.
        String result = getEltatorLoginParam(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getSessionid(), deviceId, agentId, siteId);
        // 回调登录信息:
        SDKPlugin.getInstance().getPluginResultListener().onLoginSuccess(result, channelId);

        // The game has already received onLoginSuccess at this point, so the real-name dialog for
        // non-adults opens after the login is reported.
        if (!isAdult) {
            // 未成年时弹出实名认证
            AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance("");
            authenticationDialog.show(activity.getFragmentManager(), "authenticationDialog");
        }
    }

    /**
     * Builds the fixed six-key login JSON, with platflag always "1"; if a put fails, the error is
     * printed and whatever was already added is still returned.
     */
    private String getEltatorLoginParam(String openid, String sessionid, String uuid, String agentId, String siteId) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("openid", openid);
            ext.put("sessionid", sessionid);
            ext.put("uuid", uuid);
            ext.put("agent_id", agentId);
            ext.put("site_id", siteId);
            ext.put("platflag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    /**
     * Logs in with the given account; context is cast to Activity in the success path, so it must
     * be one. isSave is passed as true, so an eligible channel always stores the credentials.
     */
    public void startAutoLogin(Context context, String username, String password, final boolean isInput, String channelId) {
        String sessionid = "" + SPUtils.get(TwBaseInfo.gContext, "sessionid", "");
        try {
            AccessRepository
                    .provide()
                    .loginByAccount(username, password, new Contract.LoginCallback() {
                        @Override
                        public void onLoginSuccess(LoginInfoBean results) {
                            // This must run before startFloatViewService, which reads the uname,
                            // session id and fcm from gSessionObj.
                            TwBaseInfo.gSessionObj.setInfoBean(context, results);
                            if (isInput) {

                                // For manually entered accounts, the register flag is set and the
                                // register-success dialog opens before login completion is
                                // reported.
                                TwAuthenticationNoticeDialog.isRegister = true;
                                RegisterSuccessDialog.startDialog((Activity) context, username, password, results.getData().getUname(), results.getData().getUid() + "");
                            }
                            // 登录成功,保持浮窗状态
                            TwLoginControl.this.startFloatViewService((Activity) context, username, password,
                                    true, channelId, results.getData().getCancelResetLogin(),
                                    results.getData().getCancelResetMsg(), results.getData().isAdult());
                        }

                        @Override
                        public void onLoginFail(int ret, String message, String errorBody, String url) {
                            // A failed login only shows the server message; no dialog is reopened.
                            ToastUtils.toastShow(TwBaseInfo.gContext, message);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-login needs four things: the "isautologin" flag, a non-empty stored account and
     * password, and that account present in the saved account list; otherwise the login dialog is
     * shown.
     */
    public void login(final Activity activity, String channelId) {

        LogUtil.e("twlogincontrol  login");
        //移除浮窗
        TwFloatView.getInstance().onDestroyFloatView();
        if ((Boolean) SPUtils.get(activity, "isautologin", false)
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account"))
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))
                && LoginInfoUtils.isHaveAccountFromSDCard(activity.getApplication(), TwUtils.getStringKeyForValue(activity, "eltator_account"))) {
            initAutoLogin(activity, channelId);
        } else {
            final FragmentManager fragmentManager = activity.getFragmentManager();
            BaseDialogFragment twLoginDialog = obtainTwLoginDialog(fragmentManager, activity);
            showLoginDialog(fragmentManager, twLoginDialog);
            // The cached init JSON is read after the dialog is added, and any parse or null-data
            // exception is caught and printed.
            String logindata = (String) SPUtils.get(activity, "INITLOGINDATA", "");
            try {
                if (!TextUtils.isEmpty(logindata)) {
                    InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                    if (initBean != null && initBean.getData().getUiConfig().getRegHidden() == 1) {

                    }
                    if (initBean != null) {
                        initBean.getData().getUiConfig().getOnceLoginData().getOnceLoginStatus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reuses an existing "logindialog" fragment so no duplicate is created; a new one stays
     * cancelable unless the manifest meta-data ELTATOR_LOGIN_UNCANCELABLE is true.
     */
    private BaseDialogFragment obtainTwLoginDialog(FragmentManager fragmentManager, Activity activity) {
        BaseDialogFragment twLoginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
        if (twLoginDialog == null) {
            twLoginDialog = new LoginDialog();
            boolean unCancelable = TWHttpUtils.getBooleanFromMetaData(activity, "ELTATOR_LOGIN_UNCANCELABLE");
            twLoginDialog.setCancelable(!unCancelable);
        }
        return twLoginDialog;
    }

    public void showDeviceAuthDialog(final Activity activity, final String username, final String password, final boolean isSave, final String channelId,
                                     final int cancel_reset_login, final String cancel_reset_msg) {

    }

    /**
     * Same routing as login, but without the saved-account-list check and with its own dialog
     * class.
     */
    public void twTencentLogin(Activity activity, String channelId) {
        TwFloatView.getInstance().onDestroyFloatView();
        if ((Boolean) SPUtils.get(activity, "isautologin", false)
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account"))
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))) {
            initAutoLogin(activity, channelId);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            BaseDialogFragment twLoginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
            if (twLoginDialog == null) {
                twLoginDialog = new TwLoginDialog_tencent();
                boolean unCancelable = TWHttpUtils.getBooleanFromMetaData(activity, "ELTATOR_LOGIN_UNCANCELABLE");
                twLoginDialog.setCancelable(!unCancelable);
            }
            showLoginDialog(fragmentManager, twLoginDialog);
        }
    }

    /**
     * Same routing as twTencentLogin with a different dialog class; it first logs the auto-login
     * flag and the stored account.
     */
    public void qudao_login(final Activity activity, String channelId) {

        TwFloatView.getInstance().onDestroyFloatView();
        LogUtil.i((Boolean) SPUtils.get(activity, "isautologin", false) + "----" + TwUtils.getStringKeyForValue(activity, "eltator_account"));
        if ((Boolean) SPUtils.get(activity, "isautologin", false)
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account"))
                && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))) {
            initAutoLogin(activity, channelId);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            BaseDialogFragment twLoginDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("logindialog");
            if (twLoginDialog == null) {
                twLoginDialog = new TwLoginDialog_qudao();
                boolean unCancelable = TWHttpUtils.getBooleanFromMetaData(activity, "ELTATOR_LOGIN_UNCANCELABLE");
                twLoginDialog.setCancelable(!unCancelable);
            }
            showLoginDialog(fragmentManager, twLoginDialog);
        }
    }

    /**
     * Adds the dialog only when it is not already added, visible or being removed, which prevents
     * a second add under the same tag.
     */
    private void showLoginDialog(FragmentManager fragmentManager, BaseDialogFragment dialog) {
        if (dialog != null && !(dialog.isAdded() || dialog.isVisible() || dialog.isRemoving())) {
            // From API 24, commitNowAllowingStateLoss applies the add at once; older versions
            // commit and then executePendingTransactions, so a following findFragmentByTag sees
            // the dialog either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragmentManager.beginTransaction()
                        .add(dialog, "logindialog")
                        .commitNowAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .add(dialog, "logindialog")
                        .commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Shows the auto-login popup and lets its callbacks decide the next step; it returns early for
     * a missing or finishing activity, or while the popup is already showing.
     */
    private void initAutoLogin(final Activity activity, final String channelId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mTwSwiAccountLoadingPop == null) {
            mTwSwiAccountLoadingPop = new TwSwiAccountLoadingPop(activity);
        }
        if (mTwSwiAccountLoadingPop.isShowing()) {
            return;
        }
        mTwSwiAccountLoadingPop.setTwSwiAccountCallBack(new TwSwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                // Credentials are read again from storage when the timeout fires, so they reflect
                // any change made while the popup was up.
                final String uname = TwUtils.getStringKeyForValue(activity, "eltator_account");
                String psd = TwUtils.getStringKeyForValue(activity, "eltator_password");
                AccessRepository.provide().loginByAccount(uname, psd, new Contract.LoginCallback() {
                    @Override
                    public void onLoginSuccess(final LoginInfoBean loginInfoBean) {
                        TwBaseInfo.gSessionObj.setInfoBean(activity, loginInfoBean);
                        TwLoginControl.this.startFloatViewService(activity,
                                uname, psd, true, channelId
                                , loginInfoBean.getData().getCancelResetLogin(),
                                loginInfoBean.getData().getCancelResetMsg(), loginInfoBean.getData().isAdult());
                    }

                    @Override
                    public void onLoginFail(int ret, String message, String errorBody, String url) {
                        // The loading dialog is closed before the toast so the user is not left on
                        // a spinner after a failure.
                        TwLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(activity, message);
                    }
                });
            }

            @Override
            public void swiAccount() {
                TwFloatView.getInstance().onDestroyFloatView();
                // The auto-login flag is cleared before calling login; otherwise login would route
                // straight back into initAutoLogin and show this popup again.
                SPUtils.put(activity.getApplication(), "isautologin", false);
                login(activity, channelId);

            }
        });
        // The popup ignores outside touches, so the user can only leave it through its callbacks.
        mTwSwiAccountLoadingPop.setOutsideTouchable(false);
        mTwSwiAccountLoadingPop.showPop();

    }

}
