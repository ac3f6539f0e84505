/*
 * Reads values from the application's manifest meta-data bundle, which each typed getter fetches
 * afresh through PackageManager, falling back to false, 0 or an empty string when the bundle or
 * the key is absent.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用 AndroidManifest 中 application 的 meta-data
 */
public class TWHttpUtils {

    public static boolean getBooleanFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.getBoolean gives false for a missing key or for a value that is not a boolean.
        return metaData != null && metaData.getBoolean(key);
    }

    public static int getIntFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // A missing key gives 0, as does a value the manifest declares as a string.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    /**
     * 没有配置时返回""
     */
    public static String getStringFromMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // get returns the raw object, so numbers and booleans come back as text too, e.g. an
        // integer 100 becomes "100".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : value.toString();
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
