/*
 * Shows the SDK login dialog, whose content area switches between a phone-login page, an
 * account-login page and a quick-register page. In initView it reads cached init config to decide
 * whether registration is hidden and one-tap login is on, and registers with EventBus. It then
 * sends the locally stored usernames to the server to learn which belong to this game. It merges
 * in package and inner stored accounts, removes duplicates and picks the first page in
 * showLoginView. Every page switch clears the container before adding a new child view. A
 * LoginEvent either closes the dialog or falls back to the phone page. The EventBus registration
 * made in initView is undone in onDestroyView.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWConstants;
import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.login.TwLoginByAccountView;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView;
import com.eltator.gamesdk.login.TwRegisterQuickView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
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
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Label written back onto the phone tab whenever the account page is shown.
     */
    private final String PHONE_LOGIN = "手机登录";

    private TextView mPhoneLogin;
    private TextView mAccountLogin;
    private TextView mQuickRegister;
    private LinearLayout mBaseChildView;
    private TextView eltator_tv_version_code;
    /**
     * Set from the cached init config in initView; when true the quick-register tab is hidden and
     * showLoginView defaults to the account page.
     */
    private boolean regHidden=false;//注册是否隐藏
    private String logindata;
    /**
     * When true, tapping the phone tab also requests a one-tap login token before the phone page
     * is added.
     */
    private boolean mIsOneLogin = false;//一键登录显示标识
    /**
     * -1 lets showLoginView choose the page from the stored accounts; TYPE_PHONE, TYPE_ACCOUNT or
     * TYPE_REGISTER forces that page instead.
     */
    private int mShowType = -1;//显示页面，登录方式
    /**
     * 登录入口
     */
    public static final int TYPE_PHONE = 1;
    /**
     * 登录入口 账号登录
     */
    public static final int TYPE_ACCOUNT = 2;
    /**
     * 登录入口  自动注册
     */
    public static final int TYPE_REGISTER = 3;
    /**
     * 当前包所拥有的登录账号信息
     */
    private List<LoginInfo> mCurrentGameLoginInfoList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Clears the container first, because each show method only adds a view; without this,
        // pages would stack up.
        mBaseChildView.removeAllViews();
        if (v == mPhoneLogin) {
            LogReportUtils.getDefault().onIntervalReport("70");
            if (mIsOneLogin) {
                // The phone page below is still added, so the token request runs alongside it
                // rather than replacing it.
                TwOneLoginManager.getInstance().getHelper().requestToken(getActivity(), BaseService.XIEYIHTML, regHidden, false);
            }
            setPhoneLoginType();

        } else if (v == mAccountLogin) {
            LogReportUtils.getDefault().onIntervalReport("100");
            showAccountLoginView();
        } else if (v == mQuickRegister) {
            showRegisterQuickView();
        }
    }

    /**
     * Takes effect only if set before the account check finishes, since showLoginView reads it
     * then; a value other than -1 or 1 to 3 matches no case and leaves the container empty.
     */
    public void setShowType(int showType) {
        mShowType = showType;
    }

    private void showAccountLoginView() {
        mPhoneLogin.setText(PHONE_LOGIN);
        TwLoginByAccountView accountLoginView = new TwLoginByAccountView(mContext, mCurrentGameLoginInfoList);
        addViewInflateFinishReport(accountLoginView, new String[]{"30"});
        mBaseChildView.addView(accountLoginView, getChildViewParams());
    }

    /**
     * 请求数据库将本地登录信息与后台记录的登录信息进行匹配
     */
    private void filterCurrentPackageAccount() {
        // Only usernames are sent, with empty passwords; the callback copies passwords back from
        // this local list by matching usernames.
        List<LoginInfo> loginInfoList = LoginInfoUtils.getLoginInfoFromSDCard(getActivity().getApplication());
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < loginInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", loginInfoList.get(i).getU());
                jsonObject.put("pwd", "");
                jsonArray.put(jsonObject);
            }
            String jsonParams = jsonArray.toString();

            // The loading dialog is cancelled in both onSucceed and onFailure.
            TwLoadingDialog.showDialogForLoading(getActivity(), "检查账号...", true);
            TwHttpUtils.getInstance().postBASE_URL()
                    .addDo("searchUserByGame")
                    .addParams("userList", jsonParams)
                    .build().execute(new CommomCallBack() {
                @Override
                public void onSucceed(String result, String mTag, TwHttpRequest request) {
                    try {
                        TwLoadingDialog.cancelDialogForLoading();
                        JSONObject jsonObject = new JSONObject(result);
                        // For example, with local accounts a, b and c and a server reply of b and
                        // x, the new list holds b with its local password and x with no password
                        // set.
                        int ret = jsonObject.optInt("ret");
                        if (ret == 1) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                List<LoginInfo> validLoginList = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    LoginInfo loginInfo = new LoginInfo();
                                    loginInfo.setU(data.getJSONObject(i).optString("uname"));

                                    for (int j = 0; j < loginInfoList.size(); j++) {
                                        // optString returns an empty string for a missing uname,
                                        // so getU() here is not null.
                                        if (loginInfo.getU().equals(loginInfoList.get(j).getU())) {
                                            loginInfo.setP(loginInfoList.get(j).getP());
                                            break;
                                        }
                                    }

                                    validLoginList.add(loginInfo);
                                }

                                // The list is replaced only when ret is 1 and data is non-empty;
                                // otherwise the list built so far is kept and then extended.
                                mCurrentGameLoginInfoList = validLoginList;
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure still falls through to the merge below, so a page is
                        // still shown.
                        e.printStackTrace();
                    }
                    // Once the dialog is closed there is no page left to show the accounts on.
                    if (getActivity() == null) {
                        return;
                    }

                    // Package and inner accounts are appended whatever the server returned, so the
                    // account page can list accounts the server check left out.
                    List<LoginInfo> packageLoginFromSDCard = LoginInfoUtils.getPackageLoginInfoFromSDCard(getActivity().getApplication());
                    mCurrentGameLoginInfoList.addAll(packageLoginFromSDCard);

                    List<LoginInfo> innerLoginInfo = LoginInfoUtils.getInnerLoginInfo(getActivity().getApplication());
                    mCurrentGameLoginInfoList.addAll(innerLoginInfo);

                    //去重
                    mCurrentGameLoginInfoList = LoginInfoUtils.removeRepeatLoginInfoNew(mCurrentGameLoginInfoList);
                    showLoginView();
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    TwLoadingDialog.cancelDialogForLoading();
                    // Without the server result, the list gets only the locally stored package and
                    // inner accounts before the page is chosen.
                    if (getActivity() == null) {
                        return;
                    }

                    List<LoginInfo> packageLoginFromSDCard = LoginInfoUtils.getPackageLoginInfoFromSDCard(getActivity().getApplication());
                    mCurrentGameLoginInfoList.addAll(packageLoginFromSDCard);

                    List<LoginInfo> innerLoginInfo = LoginInfoUtils.getInnerLoginInfo(getActivity().getApplication());
                    mCurrentGameLoginInfoList.addAll(innerLoginInfo);

                    //去重
                    mCurrentGameLoginInfoList = LoginInfoUtils.removeRepeatLoginInfoNew(mCurrentGameLoginInfoList);
                    showLoginView();
                }
            });
        } catch (Exception e) {
            // If building the request fails here, neither callback runs and showLoginView is never
            // called.
            e.printStackTrace();
        }
    }

    private void showLoginView() {
        LogUtil.i("login showview oncreat");
        // An explicit type from setShowType overrides the default choice below.
        if (mShowType != -1) {
            switch (mShowType) {
                case TYPE_ACCOUNT:
                    showAccountLoginView();
                    break;
                case TYPE_PHONE:
                    showPhoneLoginView();
                    break;
                case TYPE_REGISTER:
                    showRegisterQuickView();
                    break;
            }
            return;
        }

        boolean turnAccount = TWHttpUtils.getBooleanFromMetaData(this.mContext, "IS_YYB_GUIDE");
        // The account page is shown if any account is known or any of the three flags is set;
        // otherwise the quick-register page is shown. Hiding registration therefore always leads
        // to the account page by default.
        if ((mCurrentGameLoginInfoList != null && mCurrentGameLoginInfoList.size() > 0) || TWConstants.ISUPDATA_ACCOUNT || turnAccount || regHidden) {
            //跳账号列表
            showAccountLoginView();
        } else {
            //跳快速注册
            showRegisterQuickView();
        }
    }

    /**
     * Used by the phone tab click; it builds the same view as showPhoneLoginView, which
     * showLoginView uses.
     */
    private void setPhoneLoginType() {
        mPhoneLogin.setText("手机登录");
        TwLoginByPhoneNunView phoneLoginView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    private void showPhoneLoginView() {
        mPhoneLogin.setText("手机登录");
        TwLoginByPhoneNunView phoneLoginView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    private void showRegisterQuickView() {
        TwRegisterQuickView registerQuickView = new TwRegisterQuickView(mContext);
        addViewInflateFinishReport(registerQuickView, new String[]{"20"});
        mBaseChildView.addView(registerQuickView, getChildViewParams());

    }

    /**
     * Returns a new params object on each call: full width, with height wrapping the child.
     */
    private LinearLayout.LayoutParams getChildViewParams(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogReportUtils.getDefault().onIntervalReport("40");
    }

    @Override
    public void dismiss() {
        // Using dismissAllowingStateLoss means a dismiss triggered by an event after the activity
        // saved its state does not throw IllegalStateException.
        super.dismissAllowingStateLoss();
    }

    /**
     * Called by EventBus on the main thread. Code 1 closes the dialog, code 2 shows a hint and
     * swaps in the phone page, and any other code is ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            mBaseChildView.removeAllViews();
            mBaseChildView.addView(new TwLoginByPhoneNunView(mContext), getChildViewParams());
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_child";
    }

    @Override
    public void initView(View view) {
        // getDialog() is null when the fragment is not shown as a dialog, so the window setup is
        // skipped then.
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
                //设置对话框消失的动画
                int animId = TwUtils.addRInfo("style", "eltator_one_login_dialog_anim");
                //设置对话框动画
                if (animId > 0) {
                    // The animation is applied only when the style lookup returns a positive id.
                    getDialog().getWindow().getAttributes().windowAnimations = animId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //注册EventBus
        EventBus.getDefault().register(this);

        mBaseChildView = view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        mPhoneLogin = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_phonelogin"));
        mAccountLogin = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_alreadyaccount"));
        mQuickRegister = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registeraccount"));

        eltator_tv_version_code = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_version_code"));

        if (eltator_tv_version_code != null) {
            eltator_tv_version_code.setText("v"+ TwVersion.getVersionCode());
        }
        // An empty default skips parsing, leaving regHidden and mIsOneLogin false.
        logindata = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        try {
            if (!TextUtils.isEmpty(logindata)) {
                InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                // An exception anywhere in this getter chain jumps to the catch, and any flag not
                // yet set stays false.
                if(initBean!=null && initBean.getData().getUiConfig().getRegHidden() == 1){
                    regHidden = true;
                }
                if(initBean!=null && initBean.getData().getUiConfig().getOnceLoginData().getOnceLoginStatus() == 1){
                    mIsOneLogin = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(regHidden){
            mQuickRegister.setVisibility(View.GONE);
        }else{
            mQuickRegister.setVisibility(View.VISIBLE);
        }

        //注册点击事件
        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);
        LogUtil.e("xieyi = "+BaseService.XIEYIHTML);

        //默认登录自动登录，将自动登录设置为true
        boolean checkAutoLogin = TWHttpUtils.getBooleanFromMetaData(getActivity(), "ELTATOR_CHECK_AUTO_LOGIN");
        if (checkAutoLogin) {
            SPUtils.put(this.getActivity(), "isautologin", true);
        }

        //如果当前包存在账号或者后台记录的有 则显示登录， 登录与游客在显示上是互斥的,注册关闭的情况下，优先显示登录
        filterCurrentPackageAccount();

    }

    private void initAgreement(Activity activity) {
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dip2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the child pages when the view is torn down.
            if (mBaseChildView !=null){
                mBaseChildView.removeAllViews();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("TwLoginDialog onDestroyView:" + e.getMessage());
        }
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
