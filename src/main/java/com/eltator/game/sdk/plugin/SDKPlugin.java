package com.eltator.game.sdk.plugin;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;

/**
 * Entry point the SDK's own screens use to hand results back. The listener is the TWSDK facade,
 * which passes them on to the game.
 */
public class SDKPlugin {

    private static SDKPlugin instance;

    public static SDKPlugin getInstance() {
        if (instance == null) {
            instance = new SDKPlugin();
        }
        return instance;
    }

    public PluginResultListener getPluginResultListener() {
        return TWSDK.getInstance();
    }

    public interface PluginResultListener {

        void onResult(int code, String msg);

        void onLoginSuccess(String resultJson, String channelId);

        void onLogout();

        void onRealNameSuccess(int code, int age);

        void onUpdateLoginInfo();

        void deleteDatabaseOrder(TWPayParams payParams);

        void checkOrderResult(int orderIdHash, String payParamsJson);
    }
}
