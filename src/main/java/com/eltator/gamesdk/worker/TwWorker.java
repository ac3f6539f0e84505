/*
 * Runs a background looper that polls the payment backend for an order's result, retrying every 5
 * seconds up to 5 times, and reports success or final failure through LogReportUtils. Each order's
 * pending check is a message whose what is the hash of its order ID, and what values 1 and 2 are
 * used for counter removal and media re-reports. The Handler and the per-order counter map exist
 * only after onLooperPrepared, so start() must run first; until the looper is prepared, every
 * scheduling method does nothing. When one order finishes, delDbOrderInfo schedules the next
 * pay-failed order from the database, so stored orders are checked one after another.
 */
package com.eltator.gamesdk.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class TwWorker extends HandlerThread implements Handler.Callback {

    /**
     * Delay in milliseconds before each retry, before a queued media re-report and before the next
     * stored order's first check.
     */
    public static final long LIMIT_CHECK_ORDER_UNIT_TIME = 5000;
    private final int MSG_REMOVE_COUNTER = 1;
    private final int MSG_MEDIA_REPORT = 2;
    /**
     * Most checks one order gets: handleMessage drops the order once its counter passes this, and
     * the query callback reports final failure when count equals it.
     */
    private final int LIMIT_CHECK_ORDER_TIME = 5;
    private Handler worker;
    /**
     * Maps the order-ID hash, as a decimal string, to the number of checks run so far; it is read
     * and written only inside handleMessage, so only on this thread.
     */
    private HashMap<String, AtomicInteger> checkCounter;
    /**
     * Written by start() on the caller's thread and read by isStarted() from any thread, hence
     * volatile.
     */
    private volatile boolean started = false;

    public TwWorker(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        // A second start() makes Thread.start throw IllegalThreadStateException; it is swallowed,
        // so started keeps the value set by the first call.
        try {
            super.start();
            started = true;
            LogUtil.e("TwWorker start");
        } catch (Exception e) {

        }
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created on this thread once its Looper exists; every message then goes to handleMessage
        // on this thread.
        if (worker == null) {
            worker = new Handler(getLooper(), this);
        }
        if (checkCounter == null) {
            checkCounter = new HashMap<>();
        }
    }

    /**
     * Returns false without calling super, so the looper cannot be stopped through quit() or
     * quitSafely().
     */
    @Override
    public boolean quit() {
        return false;
    }


    @Override
    public boolean quitSafely() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case MSG_REMOVE_COUNTER:

                // Posted by removeCounter, so the map changes on this thread even when the request
                // comes from a query callback.
                checkCounter.remove(String.valueOf(msg.arg1));
                break;

            case MSG_MEDIA_REPORT:

                try {
                    // A re-report always reports success; a parse error is printed and the message
                    // is dropped.
                    String paymentChannel = new JSONObject(msg.obj.toString()).optString("paymentChannel");
                    TWPayParams twPayParams = JsonUtils.fromJson(msg.obj.toString(), TWPayParams.class);
                    if (twPayParams != null) {
                        setCheckout(twPayParams, paymentChannel, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:

                // Any other what is an order-ID hash; a message without pay params is ignored.
                if (msg.obj == null) {
                    break;
                }
                final String hashCode = String.valueOf(msg.what);
                final String payParams = msg.obj.toString();

                AtomicInteger counter = checkCounter.get(hashCode);
                // Trace: the first message for a hash stores 1 and runs check 1; each later
                // message increments, so checks 2 to 5 run; a sixth message pushes the count to 6,
                // cancels pending messages and clears the counter instead of querying.
                if (counter == null) {

                    checkCounter.put(hashCode, new AtomicInteger(1));
                    checkOrderResult(payParams, 1);
                } else {
                    if (counter.incrementAndGet() > LIMIT_CHECK_ORDER_TIME) {
                        removeCounter(msg.what);
                        return true;
                    }
                    checkOrderResult(payParams, counter.get());
                }
        }
        return true;
    }

    /**
     * Schedules a re-report 5 seconds out for the first order the database marks as failed to
     * report; does nothing when there is none.
     */
    public void queryFailReportOrderInfo() {
        LogUtil.e("查询... (媒体失败订单)");
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByReportFail(TwConnectSDK.getInstance().getActivity());

        if (order != null) {
            LogUtil.e("查到有媒体失败订单，发起上报");
            sendUpdateReportMessage(order.getOrderId().hashCode(), order.getPayParams(), LIMIT_CHECK_ORDER_UNIT_TIME);
        }
    }

    private void sendUpdateReportMessage(int orderIdHashCode, String payParams, long delayMillis) {
        if (worker != null) {
            // Replaces pending media reports with this one; the order's pending query (its "what"
            // is the hash) is left alone.
            worker.removeMessages(MSG_MEDIA_REPORT);
            Message message = Message.obtain(worker);
            message.what = MSG_MEDIA_REPORT;
            message.arg1 = orderIdHashCode;
            message.obj = payParams;
            worker.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * Removing queued messages with the same hash first leaves at most one pending check per
     * order, and a new call restarts its delay.
     */
    public void checkOrderResult(int orderIdHashCode, String payParams, long delayMillis) {
        if (worker != null) {
            worker.removeMessages(orderIdHashCode);
            Message message = Message.obtain(worker);
            message.what = orderIdHashCode;
            message.obj = payParams;
            worker.sendMessageDelayed(message, delayMillis);
        }
    }


    /**
     * Cancels the order's pending check, then posts the counter removal so the map change still
     * happens on the looper thread.
     */
    private void removeCounter(int orderIdHashCode) {
        if (worker != null) {
            worker.removeMessages(orderIdHashCode);
            Message message = Message.obtain(worker);
            message.what = MSG_REMOVE_COUNTER;
            message.arg1 = orderIdHashCode;
            message.sendToTarget();
        }
    }

    /**
     * Runs one backend query for the order; if payParams is not valid JSON or does not map to
     * TWPayParams, nothing is queried or rescheduled.
     */
    private void checkOrderResult(final String payParams, final int count) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            final TWPayParams twPayParams = JsonUtils.fromJson(payParams, TWPayParams.class);
            if (twPayParams != null) {
                final String paymentChannel = jsonObject.optString("paymentChannel");
                LogUtil.e("第" + (count + 1) + " 次失败查询, 订单id: " + twPayParams.getOrderID());
                PaymentRepository.provide().query(twPayParams.getOrderID(), new Contract.QueryCallback() {
                    @Override
                    public void onResultLoaded(QueryOrderResultBean data) {
                        // Paid: notifies the game with code 10, reports success, cancels further
                        // checks and deletes the stored order.
                        if (data.getData().isSuccess()) {
                            ToastUtils.toastShow(TWSDK.getInstance().getApplication(), data.getErrorMessage());
                            TWSDK.getInstance().onResult(10, "pay success");
                            setCheckout(twPayParams, paymentChannel, true);
                            removeCounter(twPayParams.getOrderID().hashCode());
                            delDbOrderInfo(twPayParams);
                        } else {
                            // Not yet paid: the fifth check reports failure and deletes the order;
                            // earlier checks schedule the next one in 5 seconds, and its arrival
                            // increments the counter.
                            if (count == LIMIT_CHECK_ORDER_TIME) {
                                setCheckout(twPayParams, paymentChannel, false);
                                delDbOrderInfo(twPayParams);
                            } else {
                                checkOrderResult(twPayParams.getOrderID().hashCode(), payParams, LIMIT_CHECK_ORDER_UNIT_TIME);
                            }
                        }
                    }

                    @Override
                    public void onDataNotAvailable(int ret, String message) {
                        // A failed query counts the same as an unpaid result.
                        if (count == LIMIT_CHECK_ORDER_TIME) {
                            setCheckout(twPayParams, paymentChannel, false);
                            delDbOrderInfo(twPayParams);
                        } else {
                            checkOrderResult(twPayParams.getOrderID().hashCode(), payParams, LIMIT_CHECK_ORDER_UNIT_TIME);
                        }
                    }
                });
            }
        }
    }

    /**
     * Deleting the order and then loading the first pay-failed order chains checks across stored
     * orders: each finished order starts the next one's first check 5 seconds later, with a fresh
     * counter.
     */
    public void delDbOrderInfo(TWPayParams twPayParams) {
        LogUtil.e("OrderDbUtils---删除订单信息:" + twPayParams.getOrderID());
        OrderDbUtils.getDefault().delOrderInfo(TWSDK.getInstance().getApplication(), twPayParams.getOrderID());
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(TWSDK.getInstance().getApplication());
        if (order != null) {
            checkOrderResult(order.getOrderId().hashCode(), order.getPayParams(), LIMIT_CHECK_ORDER_UNIT_TIME);
        }
    }

    /**
     * Pay results are reported only while a user is logged in; otherwise the result is only logged
     * and is not retried.
     */
    private void setCheckout(TWPayParams payParams, String paymentChannel, boolean isSuccess) {
        if (TWSDK.getInstance().getUser() != null) {
            LogReportUtils.getDefault().onPayReport(payParams, paymentChannel, isSuccess);
            LogUtil.e("setCheckout is " + isSuccess);
        } else {
            LogUtil.e("TWSDK.getInstance().getUser() == null not onPayReport");
        }
    }

}
