package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用功能
 */
public class CommonFunctionUtils {

    /**
     * 是否安装了某个应用(微信 com.tencent.mm、支付宝 com.eg.android.AlipayGphone)
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 推广代理id,来自 meta-data ELTATOR_AGENTID,没有时为""
     */
    public static String getAgentId(Context context) {
        return TWHttpUtils.getStringFromMetaData(context, "ELTATOR_AGENTID");
    }

    /**
     * 推广站点id,来自 meta-data ELTATOR_SITEID,没有时为""
     */
    public static String getSiteId(Context context) {
        return TWHttpUtils.getStringFromMetaData(context, "ELTATOR_SITEID");
    }
}
