/*
 * Base for the login screens, holding the shared result handling. onLogin saves the account to
 * storage, stores the session and reports a login event with the password removed, while onFail
 * and onFailShowOnUi report a failed event and tell the user by toast or dialog. Each of these
 * first cancels the shared loading dialog that subclasses show before a request. The hosting
 * Activity is held weakly and is set only by the Activity constructor. isNeedVerification lets
 * subclasses decide from cached init data whether a verification code step is needed.
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.hardy.boom.Boom;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

/**
 * Description:登陆界面基础类
 */
public abstract class LoginFrameLayout extends FrameLayout {
    /**
     * Held weakly so the view does not keep a finished Activity alive; null when a Context
     * constructor was used.
     */
    private WeakReference<Activity> activityWeakReference;

    public LoginFrameLayout(@NonNull Context context) {
        super(context);
    }

    public LoginFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only this constructor records the Activity; subclasses that pass an Activity-typed argument
     * resolve to this overload.
     */
    public LoginFrameLayout(Activity context) {
        super(context);
        activityWeakReference = new WeakReference<>(context);
    }


    public void onLogin(LoginInfoBean loginInfoBean) {
        TwLoadingDialog.cancelDialogForLoading();
        LoginInfoUtils.addLoginInfoToSDCard(getActivityReference(), loginInfoBean.getData().getUname(), loginInfoBean.getData().getPwd(), true);
        TwBaseInfo.gSessionObj.setInfoBean(getContext(), loginInfoBean);
        // The bean is turned into a JSON tree so that the pwd field under data can be removed
        // before the event text is sent.
        JsonObject event = new Gson().toJsonTree(loginInfoBean).getAsJsonObject();
        event.getAsJsonObject("data").remove("pwd");
        Boom.create("login").message(event.toString()).endEvent();
    }


    public void onFail(int ret, String error) {
        TwLoadingDialog.cancelDialogForLoading();
        // The toast carries the code and the message side by side, and no dialog is shown.
        ToastUtils.toastShow(getContext(), "错误码：" + ret + "  " + error);
        Boom.create("login").status(false).message(ret + "," + error).endEvent();
    }

    /**
     * Returns null once the Activity has been collected, which is why callers such as
     * FastLoginView.onLogin check the result first.
     */
    public Activity getActivityReference() {
        return activityWeakReference.get();
    }


    /**
     * 是否需要验证
     */
    public boolean isNeedVerification(Context context) {
        // Reads the init response cached under INITLOGINDATA; an empty value, a failed parse or
        // any missing level yields false.
        String logindata = (String) SPUtils.get(context, "INITLOGINDATA", "");
        boolean isNeedCheckResult = false;
        if (!TextUtils.isEmpty(logindata)) {
            InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
            if (initBean != null && initBean.getData() != null && initBean.getData().getUiConfig() != null) {
                // Only passportCheck equal to 1 turns the check on; 0 or any other value leaves it
                // off.
                if (initBean.getData().getUiConfig().getPassportCheck() == 1) {
                    isNeedCheckResult = true;
                }
            }
        }
        return isNeedCheckResult;
    }

    /**
     * @des 失败弹窗
     */
    public void onFailShowOnUi(int ret, String message) {
        Boom.create("login").status(false).message(ret + "," + message).endEvent();
        TwLoadingDialog.cancelDialogForLoading();

        // Without a recorded Activity there is no fragment manager for the dialog, so a toast is
        // used instead; if the Activity was collected, nothing is shown.
        if (activityWeakReference == null) {
            ToastUtils.toastShow(getContext(), "context not a activity");
        } else {
            if (activityWeakReference.get() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("亲爱的玩家，您好！登录异常，如有需要请联系客服\n");
                sb.append("错误码：" + ret + "\n");
                sb.append(message);
                // A one-button cancelable dialog tagged onAuthResult; dismissing it is wrapped so
                // that an exception is only printed.
                TwCommomDialog.getDefault().setContent(sb.toString()).setDiaCancelable(true).setShowOneBtn(true).setLeftClickListener(new OnClickListener() {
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
    }
}
