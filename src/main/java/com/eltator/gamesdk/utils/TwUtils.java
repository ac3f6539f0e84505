/*
 * Groups helpers used by the SDK screens: resource ids looked up by name at run time, pixel and
 * screen sizes, a private eltator_user preferences file of string values, Gson parsing of a saved
 * account list, and phone-number checks and masking.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 资源查找、屏幕尺寸、手机号及已保存账号(eltator_account / eltator_password / eltator_info)等工具
 */
public class TwUtils {

    /**
     * 按名称查找资源id(在应用包名下,SDK资源合并在应用里),找不到时返回0
     */
    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier looks the resource up by name at run time, so a misspelled name or type
        // returns 0 instead of failing at build time.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 使用SDK保存的全局上下文(TwBaseInfo.gContext)查找资源id
     */
    public static int addRInfo(String type, String name) {
        // Relies on TwBaseInfo.gContext already holding a context; a null one makes the lookup
        // throw.
        return addRInfo(TwBaseInfo.gContext, type, name);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕真实宽度(包含导航栏)
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, while getScreenHeight below uses the resource
        // metrics, which can leave out system bars.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 读取已保存的账号信息,没有时返回""
     */
    public static String getStringKeyForValue(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * 保存账号信息,value为null时删除该项
     */
    public static void setSharePreferences(Context context, String key, String value) {
        // SharedPreferences treats putString with null as removing the key.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 解析账号列表 JSON([{"u":..,"p":..}]): 旧版本保存的 eltator_info 及 LoginInfoUtils 的账号文件
     */
    public static List<LoginInfo> getLoginInfo(Context context, String json) {
        // The anonymous TypeToken subclass keeps the generic List<LoginInfo> type for Gson; null
        // or empty json yields null, and malformed json throws JsonSyntaxException.
        return new Gson().fromJson(json, new TypeToken<List<LoginInfo>>() {
        }.getType());
    }

    public static boolean isMobileNumber(String mobiles) {
        // Accepts exactly 11 digits, a leading 1 and a second digit from 3 to 9, e.g. 13800138000
        // matches but 12800138000 does not.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 隐藏手机号中间4位: 13812345678 -> 138****5678
     */
    public static String hideNumberForPhone(String phone) {
        // Null, empty or shorter input comes back unchanged, so the substrings below never go out
        // of range.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return phone;
        }
        // Characters 3 to 6 are replaced; longer input keeps everything from index 7 on.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("eltator_user", Context.MODE_PRIVATE);
    }
}
