/*
 * Keeps the shown dialog in one static field: each show first cancels the previous one, inflates
 * eltator_tw_loading_dialog by name, puts the message in its text view and shows a title-less
 * Dialog with a transparent background. The field is set only after show succeeds, so after any
 * early return it stays null and cancelDialogForLoading has nothing to close.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * The SDK's one loading dialog (a spinner with a message). Showing it again closes the previous
 * one first.
 */
public class TwLoadingDialog {
    private static Dialog mLoadingDialog;

    public static Dialog showDialogForLoading(Context context) {
        // Default message, and a dialog the back key may close.
        return showDialogForLoading(context, "加载中...", true);
    }

    public static Dialog showDialogForLoading(Context context, String msg, boolean cancelable) {
        cancelDialogForLoading();
        // A null context or a finishing activity returns null; callers must handle a null dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(TwUtils.addRInfo(context, "layout", "eltator_tw_loading_dialog"), null);
        TextView tvMsg = view.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_loading_msg"));
        // A null or empty message keeps the text the layout declares.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // cancelable governs only the back key; outside touches never close it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
            // No window to show it in (e.g. the activity is gone).
            e.printStackTrace();
            return null;
        }
        // Stored only once shown; if the back key closed it, the next cancel finds isShowing false
        // and just drops the reference.
        mLoadingDialog = dialog;
        return dialog;
    }

    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            try {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the same dialog is never dismissed twice.
            mLoadingDialog = null;
        }
    }
}
