package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class Util {
    private static long lastClickTime;

    /**
     * Device id sent with install reports and logins: the ANDROID_ID, or a random id kept in the
     * app's preferences when there is none.
     */
    public static String getDeviceParams(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("eltator_device", Context.MODE_PRIVATE);
        id = sp.getString("uuid", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    /**
     * True when the previous click was less than ms milliseconds ago.
     */
    public static synchronized boolean isFastDoubleClick(long ms) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
