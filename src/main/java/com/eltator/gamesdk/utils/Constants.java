package com.eltator.gamesdk.utils;

/**
 * 支付状态标识
 */
public class Constants {

    public static boolean ISPAYCALLBACK = false;//支付结果是否已回调
    public static boolean TWPAYDIALOGSHOWING = false;//支付弹窗是否正在显示
}
