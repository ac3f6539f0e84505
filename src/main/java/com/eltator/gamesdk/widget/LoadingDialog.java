/*
 * Holds at most one static instance: showLoading first dismisses any earlier dialog, then builds a
 * new one on the given activity from the eltator_loading_dialog layout, and dismissLoading closes
 * it and drops the reference.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * A small spinner without text that the user cannot cancel (used while binding a phone).
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog sDialog;

    private LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name through TwUtils.addRInfo; a missing layout gives id 0, and
        // setContentView then throws.
        setContentView(TwUtils.addRInfo(activity, "layout", "eltator_loading_dialog"));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither the back key nor an outside tap closes it, so every show needs a matching
        // dismissLoading.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static void showLoading(Activity activity) {
        dismissLoading();
        // A finishing activity cannot host the dialog, so nothing is shown and sDialog stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new LoadingDialog(activity);
        sDialog.show();
    }

    public static void dismissLoading() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sDialog = null;
        }
    }
}
