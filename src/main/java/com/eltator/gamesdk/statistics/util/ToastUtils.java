package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Short toasts, posted to the main thread when called from another thread.
 */
public class ToastUtils {

    public static void toastShow(Context context, final String msg) {
        final Context ctx = context != null ? context : TwBaseInfo.gContext;
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
