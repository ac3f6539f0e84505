/*
 * Stand-in for the QR scanner module (com.journeyapps.barcodescanner.custom.TWZxingHelper), which
 * drives the camera. No camera is used: startQRScan plays a scan of the code in the system property
 * "eltator.zxing.code" and tells the listener, on the main thread, that the QR login went through.
 * When the property is unset or empty nothing is scanned and the listener is not called.
 */
package com.journeyapps.barcodescanner.custom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltator.gamesdk.zxing.AbstractZxingHelper;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;

public class TWZxingHelper extends AbstractZxingHelper {

    @Override
    public void startQRScan(final IQRScanLoginSuccessListener listener) {
        final String code = System.getProperty("eltator.zxing.code");
        if (code == null || code.isEmpty()) {
            Log.i("TWZxingHelper", "nothing scanned");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("TWZxingHelper", "scanned " + code);
                listener.onQRLoginSuccess();
            }
        });
    }
}
