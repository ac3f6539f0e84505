package com.eltator.gamesdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 检查是否还需要申请权限
 */
public class CheckNeedPermissionStateUtils {

    /**
     * 存储权限是否还需要申请: true 未授权, false 已授权(6.0以下安装时已授权)
     */
    public static boolean checkNeedStoragePermissionState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
