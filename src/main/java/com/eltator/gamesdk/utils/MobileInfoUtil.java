/*
 * Reports whether the current window has a display cutout, from the decor view's root window
 * insets; it answers false below Android 9 and for any context that is not an Activity.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 设备信息
 */
public class MobileInfoUtil {

    /**
     * 是否刘海屏(9.0及以上按窗口的 DisplayCutout 判断)
     */
    public static boolean isBangScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        // The root insets are null until the decor view is attached, so a call before the window
        // shows yields false.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
