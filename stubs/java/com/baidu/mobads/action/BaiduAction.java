/*
 * Stand-in for the Baidu OCPC action SDK (com.baidu.mobads.action.BaiduAction), an ad-conversion
 * reporting service. Nothing is sent: every call is recorded in memory as one line
 * ("logAction REGISTER {...}", "init 123", ...) readable with getActions() (for tests).
 */
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduAction {

    private static final List<String> sActions = new ArrayList<>();

    public static void enableClip(boolean enable) {
        record("enableClip " + enable);
    }

    public static void setPrintLog(boolean print) {
        record("setPrintLog " + print);
    }

    public static void init(Context context, long appId, String secretKey) {
        // The secret key is ignored and not recorded; the real init needs it.
        record("init " + appId);
    }

    public static void setActivateInterval(Context context, int days) {
        record("setActivateInterval " + days);
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus " + status);
    }

    public static void setOaid(String oaid) {
        record("setOaid " + oaid);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void logAction(String type, JSONObject params) {
        record("logAction " + type + " " + params);
    }

    public static synchronized List<String> getActions() {
        return new ArrayList<>(sActions);
    }

    private static synchronized void record(String action) {
        sActions.add(action);
        Log.i("BaiduAction", action);
    }
}
