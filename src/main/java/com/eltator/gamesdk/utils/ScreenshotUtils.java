/*
 * Draws the activity's decor view into an ARGB bitmap and inserts it into the shared image
 * collection through MediaStore, named by the current time.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截屏保存到相册
 */
public class ScreenshotUtils {

    /**
     * 截取当前页面并存入系统相册;页面未布局(宽高为0)时抛出异常
     */
    public static void copytocustompicturelib(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws when the view has not been laid out and its width or height is still
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String name = "eltator_" + System.currentTimeMillis();
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name);
        // The bitmap is only needed for the insert, so its memory is freed right after.
        bitmap.recycle();
    }
}
