/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed put or
 * get method from the runtime class of the value or the default; get hands back the stored value
 * typed like the default, so callers must pass a default of the type they stored.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具,按默认值/存入值的类型选择存取方法
 */
public class SPUtils {

    /**
     * Name of the preferences file shared by put and get; changing it leaves values already saved
     * unread.
     */
    public static final String FILE_NAME = "eltator_share_data";

    public static final String SUPPORTSENSOR = "supportsensor";//浮窗摇一摇隐藏
    public static final String PERMISSION_INTERVAL_TIME = "permission_interval_time";//上次拒绝权限的时间(Long)
    public static final String PERMISSION_STORAGE_STATE = "permission_storage_state";//存储权限请求结果(Integer)
    public static final String PERMISSION_DEVICE_STATE = "permission_device_state";//设备信息权限请求结果(Integer)

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after already sees the value.
        editor.apply();
    }

    /**
     * A default of a different type than was stored makes SharedPreferences throw
     * ClassCastException, e.g. a Long saved under PERMISSION_INTERVAL_TIME read with an Integer
     * default.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of an unlisted type, gives null without reading the file.
        return null;
    }
}
