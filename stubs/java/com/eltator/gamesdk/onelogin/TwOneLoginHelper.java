/*
 * Stand-in for the carrier one-tap sign-in service behind TwOneLoginManager. It plays the carrier
 * for the SIM's phone number, taken from the system property `eltator.onelogin.phone`
 * (default "13800000000"):
 * - preGetToken(): onPreGetTokenSuccess("138****0000", false); isPreGetTokenSuccess() becomes true.
 * - requestToken(...): no authorization page is shown; the user is taken to confirm at once:
 *   onAuthActivityCreate(), then onRequestTokenSuccess(processId, token, authcode) with
 *   processId = "onelogin-process-<n>", token = "onelogin-" + phone, authcode = "onelogin-auth-<n>".
 *   The token is used up: isPreGetTokenSuccess() is false afterwards.
 * The game server stand-in accepts such a token at /v2022/loginByOnceLogin and signs in the
 * account of that phone number. Callbacks run on the main thread, after the call returns; with no
 * listener set nothing is called back.
 */
package com.eltator.gamesdk.onelogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TwOneLoginHelper {

    public static final String PHONE_PROPERTY = "eltator.onelogin.phone";
    public static final String TOKEN_PREFIX = "onelogin-";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractTwOneLoginListener listener;
    private boolean preGetTokenSuccess;
    private int processCount;

    TwOneLoginHelper() {
    }

    public synchronized void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isPreGetTokenSuccess() {
        return preGetTokenSuccess;
    }

    public void preGetToken() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AbstractTwOneLoginListener l;
                synchronized (TwOneLoginHelper.this) {
                    preGetTokenSuccess = true;
                    l = listener;
                }
                if (l != null) {
                    l.onPreGetTokenSuccess(maskPhone(phone()), false);
                }
            }
        });
    }

    public void requestToken(Activity activity, String agreementUrl, boolean regHidden, boolean showBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AbstractTwOneLoginListener l;
                int n;
                synchronized (TwOneLoginHelper.this) {
                    preGetTokenSuccess = false;
                    n = ++processCount;
                    l = listener;
                }
                if (l != null) {
                    l.onAuthActivityCreate();
                    l.onRequestTokenSuccess("onelogin-process-" + n, TOKEN_PREFIX + phone(), "onelogin-auth-" + n);
                }
            }
        });
    }

    private static String phone() {
        return System.getProperty(PHONE_PROPERTY, "13800000000");
    }

    private static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
