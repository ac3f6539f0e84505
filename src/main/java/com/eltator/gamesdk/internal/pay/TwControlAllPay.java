/*
 * Launches one Alipay payment and fans its outcome out to the rest of the SDK. alipay builds a
 * payer, casts the stored context to an Activity and passes the order string with a callback.
 * Success, cancel and fail each report a result code (10, 33, 11) to the plugin result listener,
 * post the same code as a PayResultEvent on the default EventBus, and reset the "AliPayTag"
 * fast-click flag. Cancel and fail also send an error report. The payment path never reads
 * alipayId; only its getter and setter use it.
 */
package com.eltator.gamesdk.internal.pay;

import android.app.Activity;
import android.content.Context;

import com.eltator.alipay.TwMobileSecurePayer;
import com.eltator.alipay.callback.AlipayResultCallBack;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import de.greenrobot.event.EventBus;

/**
 * 对支付宝支付sdk的接口调用进行封装
 */
public class TwControlAllPay {
    private static final String TAG = "TwControlAllPay";
    /**
     * Must be an Activity, because alipay casts it; any other Context fails there.
     */
    private final Context mContext;
    /**
     * Static, so one lock is shared by every instance. It is held only while the payer is built
     * and pay is called, not while the callbacks run.
     */
    private static final Object LOCK = new Object();
    private String alipayId = null;


    public TwControlAllPay(Context ctx) {
        mContext = ctx;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }


    /**
     * 支付宝支付
     */
    public void alipay(String orderString) {
        synchronized (LOCK) {
            try {
                TwMobileSecurePayer msp = new TwMobileSecurePayer();
                // A failed cast or any exception thrown by pay lands in the catch below. In that
                // case no result code or event is sent.
                msp.pay(orderString, (Activity) mContext, new AlipayResultCallBack() {
                    @Override
                    public void paySuccess(int ecode, String eMsg, String payInfo) {
                        SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");
                        EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
                        // Each of the three outcomes ends by resetting this same tag.
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }

                    @Override
                    public void payCancel(int ecode, String eMsg, String payInfo) {
                        SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                        EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
                        // The report text puts the callback's message and payload on two labelled
                        // lines. Cancel reports it with first argument 4 and fail with 5.
                        String errorInfo = "payInfo:" + eMsg + "\npayMsg:" + payInfo;
                        LogReportUtils.getDefault().onLoginErrorReport(4, 0, errorInfo, "", "");
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }

                    @Override
                    public void payFail(int ecode, String eMsg, String payInfo) {
                        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
                        EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
                        String errorInfo = "payInfo:" + eMsg + "\npayMsg:" + payInfo;
                        LogReportUtils.getDefault().onLoginErrorReport(5, 0, errorInfo, "", "");
                        IsFastClickUtils.setFastClickTrue("AliPayTag");
                    }
                });
            } catch (Exception e) {
                // The exception is only printed, so the caller never hears a result for this
                // attempt.
                e.printStackTrace();
            }
        }
    }

}
