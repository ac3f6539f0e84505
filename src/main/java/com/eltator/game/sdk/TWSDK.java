package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.worker.TwWorker;

/**
 * The facade a game calls: init, login, pay, submitExtraData, logout and the Activity callbacks.
 * It is also the SDK's plugin result listener, so every result the SDK produces reaches the game's
 * one SDKListener here.
 */
public class TWSDK implements SDKPlugin.PluginResultListener {

    private static TWSDK instance;

    private Application mApplication;
    private Activity mContext;
    private Bundle mMetaData;
    private TWSDKParams mSDKParams;
    private SDKListener mListener;
    private TWUser mUser;
    private TwWorker mWorker;

    public static TWSDK getInstance() {
        if (instance == null) {
            instance = new TWSDK();
        }
        return instance;
    }

    /**
     * Called from the game's Activity (onCreate). Reads the meta-data, starts the order worker and
     * the reporters, then TwConnectSDK runs the before-init config, agreement, permissions and init.
     */
    public void init(Activity activity, SDKListener listener) {
        mContext = activity;
        mApplication = activity.getApplication();
        mListener = listener;
        try {
            mMetaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mMetaData == null) {
            mMetaData = new Bundle();
        }
        mSDKParams = new TWSDKParams(mMetaData);
        TwBaseInfo.gContext = activity;
        TwBaseInfo.gChannelId = mSDKParams.getString("ELTATOR_CHANNELID");
        TwBaseInfo.gAppId = mSDKParams.getString("ELTATOR_APPID");

        if (mWorker == null) {
            mWorker = new TwWorker("TwWorker");
            mWorker.start();
        }
        LogReportUtils.getDefault().init(mApplication);
        TwConnectSDK.getInstance().init(activity);
    }

    /**
     * The official channels and builds configured as Eltator's sign in through LoginDialog; other
     * channel builds through the channel login dialog.
     */
    public void login() {
        if (TwConnectSDK.isEltator() || ChannelControlManager.isEltator()) {
            TwLoginControl.getInstance().login(mContext, TwBaseInfo.gChannelId);
        } else {
            TwLoginControl.getInstance().qudao_login(mContext, TwBaseInfo.gChannelId);
        }
    }

    public void pay(TWPayParams params) {
        TwControlCenter.getInstance().pay(mContext, params);
    }

    public void logout() {
        onLogout();
    }

    public void submitExtraData(TWUserExtraData data) {
        TwConnectSDK.getInstance().setUserExtraDataString(JsonUtils.toJson(data));
    }

    public void onResume() {
        // the float ball is only shown for a signed-in player
        if (mUser != null) {
            TwFloatView.getInstance().onResume();
        }
    }

    public void onPause() {
        TwFloatView.getInstance().onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogReportUtils.getDefault().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getMetaData() {
        return mMetaData;
    }

    public TWSDKParams getSDKParams() {
        return mSDKParams;
    }

    /**
     * The signed-in user, or null before login and after logout.
     */
    public TWUser getUser() {
        return mUser;
    }

    @Override
    public void onResult(int code, String msg) {
        LogUtil.i("TWSDK onResult " + code + " " + msg);
        if (mListener != null) {
            mListener.onResult(code, msg);
        }
    }

    @Override
    public void onLoginSuccess(String resultJson, String channelId) {
        mUser = readUser();
        final Activity activity = mContext;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TwFloatView.getInstance().startFloatView(activity);
                }
            });
        }
        if (mListener != null) {
            mListener.onLoginResult(resultJson);
        }
        // orders whose result was not known when the app last stopped
        if (mWorker != null) {
            mWorker.queryFailReportOrderInfo();
        }
    }

    @Override
    public void onLogout() {
        TwFloatView.getInstance().onDestroyFloatView();
        Fragment menu = mContext == null ? null : mContext.getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
        if (menu instanceof DialogFragment) {
            ((DialogFragment) menu).dismissAllowingStateLoss();
        }
        mUser = null;
        if (mListener != null) {
            mListener.onLogout();
        }
    }

    @Override
    public void onRealNameSuccess(int code, int age) {
        onResult(TWConstants.CODE_REAL_NAME_SUCCESS, "{\"code\":" + code + ",\"age\":" + age + "}");
    }

    @Override
    public void onUpdateLoginInfo() {
        if (mUser != null) {
            mUser = readUser();
        }
        onResult(TWConstants.CODE_UPDATE_LOGIN_INFO, "update login info");
    }

    @Override
    public void deleteDatabaseOrder(TWPayParams payParams) {
        if (mWorker != null) {
            mWorker.delDbOrderInfo(payParams);
        }
    }

    @Override
    public void checkOrderResult(int orderIdHash, String payParamsJson) {
        if (mWorker != null) {
            mWorker.checkOrderResult(orderIdHash, payParamsJson, TwWorker.LIMIT_CHECK_ORDER_UNIT_TIME);
        }
    }

    private TWUser readUser() {
        int userId = 0;
        try {
            userId = Integer.parseInt(String.valueOf(TwBaseInfo.gSessionObj.getUid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TWUser(TwBaseInfo.gSessionObj.getSessionid(), userId, TwBaseInfo.gSessionObj.getUname());
    }

    /**
     * The signed-in user: the session token, user id and user name.
     */
    public static class TWUser {
        private final String token;
        private final int userID;
        private final String username;

        public TWUser(String token, int userID, String username) {
            this.token = token;
            this.userID = userID;
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public int getUserID() {
            return userID;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * What the game hears: onResult (init, real-name and info codes of TWConstants; the pay dialogs send 10 paid, 11 failed, 33 cancelled), login and logout.
     */
    public interface SDKListener {
        void onResult(int code, String msg);

        void onLoginResult(String result);

        void onLogout();
    }
}
