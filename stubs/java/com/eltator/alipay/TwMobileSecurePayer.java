/*
 * Stand-in for the Alipay payment SDK wrapper (com.eltator.alipay), a billing service. No payment
 * is made: pay() answers on the main thread with payCancel(6001, ...) (the user left the cashier
 * unpaid), unless a test has called answerNextPayPaid() first; then that one pay() answers
 * paySuccess(9000, ...). payInfo is the orderInfo that was passed in.
 */
package com.eltator.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eltator.alipay.callback.AlipayResultCallBack;

public class TwMobileSecurePayer {

    private static boolean sAnswerNextPaid;

    /** For tests only: the next pay() answers paid. */
    public static synchronized void answerNextPayPaid() {
        sAnswerNextPaid = true;
    }

    private static synchronized boolean takeAnswerPaid() {
        boolean paid = sAnswerNextPaid;
        sAnswerNextPaid = false;
        return paid;
    }

    public TwMobileSecurePayer() {
    }

    public void pay(final String orderInfo, Activity activity, final AlipayResultCallBack callBack) {
        final boolean paid = takeAnswerPaid();
        // The activity is ignored and no cashier opens, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callBack.paySuccess(9000, "支付成功", orderInfo);
                } else {
                    callBack.payCancel(6001, "用户中途取消", orderInfo);
                }
            }
        });
    }
}
