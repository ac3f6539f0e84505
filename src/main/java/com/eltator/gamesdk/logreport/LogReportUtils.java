/*
 * Builds every report as a form POST to BaseService.REPORT_URL, with the report kind as its do
 * name and the caller's key and value pairs. When the caller gave none, it adds the session's user
 * name and id. Login, pay, create and permission events also go to each reporter that init loaded
 * and started, and each call is guarded so one reporter's exception does not stop the rest. For a
 * successful pay, the outcome of the POST decides whether the order is removed from or saved to
 * the order store. Any report answer carrying an antiOauth block is posted on EventBus as an
 * AuthenticationEvent.
 */
package com.eltator.gamesdk.logreport;

import android.content.Context;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.logreport.impl.AbstractReporter;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.net.model.AuthenticationEvent;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every SDK report to the report server (REPORT_URL, do=&lt;kind&gt;) and hands login and pay
 * events to the reporters found in the app. Reporters are optional modules, loaded by class name
 * like the scanner helper of ZxingManager; a missing class is skipped.
 */
public class LogReportUtils {

    /**
     * Each name here is tried once by init, and the array order is the order in which reporters
     * are called.
     */
    private static final String[] REPORTER_CLASSES = {"com.eltator.logreport.sdk.MediaChannel"};

    private static LogReportUtils instance;
    private final List<AbstractReporter> mReporters = new ArrayList<>();
    /**
     * Makes init run once: a second call returns at once, even if every reporter failed to load
     * the first time.
     */
    private boolean mInited = false;

    public static LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    public void init(Context application) {
        if (mInited) {
            return;
        }
        mInited = true;
        for (String name : REPORTER_CLASSES) {
            try {
                // newInstance needs a public no-argument constructor. A missing class, a failing
                // constructor, a wrong type in the cast or an exception in initLogReport all land
                // in the catch, and then that reporter is not added.
                AbstractReporter reporter = (AbstractReporter) Class.forName(name).newInstance();
                reporter.initLogReport(application);
                // Added only after initLogReport returned, so later events reach only reporters
                // that were started.
                mReporters.add(reporter);
            } catch (Throwable e) {
                LogUtil.e("reporter " + name + " not started: " + e);
            }
        }
    }

    public void onCreateReport(Context activity, Bundle savedInstanceState) {
        for (AbstractReporter reporter : mReporters) {
            try {
                // Before init, or when no reporter loaded, the list is empty and this loop does
                // nothing.
                reporter.onCreateReport(activity, savedInstanceState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (AbstractReporter reporter : mReporters) {
            try {
                reporter.onRequestPermissionsResultReport(requestCode, permissions, grantResults);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** A screen or button of the SDK, by its action code. */
    public void onIntervalReport(String actionCode) {
        post("interval", "action", actionCode);
    }

    /** A named event (e.g. SDK_HEARD, SDK_PURCHASE) with its optional JSON data. */
    public void onReport(String event, JSONObject params) {
        // A null params object is sent as an empty string rather than left out.
        post("event", "event", event, "params", params == null ? "" : params.toString());
    }

    /** type 1 login; 4 / 5 Alipay cancel / fail. */
    public void onLoginErrorReport(int type, int code, String msg, String url, String params) {
        post("login_error", "type", "" + type, "code", "" + code, "msg", msg, "url", url, "params", params);
    }

    public void onLoginResult(String uname, String uid) {
        // This call only starts the POST, so reporters are told right after it, whether or not the
        // server report later fails.
        post("login", "uname", uname, "uid", uid);
        for (AbstractReporter reporter : mReporters) {
            try {
                reporter.onLoginResult(uname, uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onRetainedReport(String uname, String uid) {
        post("retained", "uname", uname, "uid", uid);
    }

    public void onRegisterReport(String uname, String uid) {
        post("register", "uname", uname, "uid", uid);
    }

    public void onRegisterErrorReport(int code, String msg) {
        post("register_error", "code", "" + code, "msg", msg);
    }

    public void onOrderReport(TWPayParams params) {
        if (params == null) {
            return;
        }
        post("order", "orderid", params.getOrderID(), "money", params.getPrice() + "", "productname", params.getProductName());
    }

    /**
     * A paid order's report that does not reach the server is kept in the order store, with its
     * channel, for TwWorker to send again after the next login; once sent it is removed.
     */
    public void onPayReport(final TWPayParams params, final String payChannel, boolean success) {
        if (params == null) {
            return;
        }
        // Only a successful pay gets a Delivery, so a failed pay is reported once and never stored
        // for resending.
        post("pay", !success ? null : new Delivery() {
            @Override
            public void onDelivered(boolean delivered) {
                Context context = TWSDK.getInstance().getApplication();
                if (delivered) {
                    // Once delivered, the order id is removed from the store, which clears any
                    // copy saved by an earlier failed attempt.
                    OrderDbUtils.getDefault().delOrderInfo(context, params.getOrderID());
                    return;
                }
                try {
                    Order order = new Order();
                    order.setOrderId(params.getOrderID());
                    // The stored text is the pay params as JSON plus a paymentChannel field, so a
                    // resend carries the channel along with the order.
                    order.setPayParams(new JSONObject(JsonUtils.toJson(params)).put("paymentChannel", payChannel).toString());
                    OrderDbUtils.getDefault().saveReportFailOrderInfo(context, order);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "orderid", params.getOrderID(), "money", params.getPrice() + "", "paychannel", payChannel,
                "success", success ? "1" : "0");
        for (AbstractReporter reporter : mReporters) {
            try {
                reporter.onPayReport(params, payChannel, success);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** A test report sent on demand (six quick taps on the account dialog title). */
    public void simulationReport() {
        post("simulation");
    }

    /**
     * keyValues: key, value, key, value ... The signed-in user's name and id go with every report.
     */
    private void post(String kind, String... keyValues) {
        // Reports sent this way have no Delivery, so their failure is only logged.
        post(kind, null, keyValues);
    }

    /** Told whether a report reached the server. */
    private interface Delivery {
        void onDelivered(boolean delivered);
    }

    private void post(final String kind, final Delivery delivery, String... keyValues) {
        try {
            TwHttpUtils.PostBuilder builder = TwHttpUtils.getInstance().post().url(BaseService.REPORT_URL).addDo(kind);
            // Reads the pairs two at a time and stops before a key without a value, so an odd
            // trailing key is dropped. A null value is sent as an empty string, for example
            // ("msg", null) gives msg=.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                builder.addParams(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
            // Without a session no uname or uid is added, so reports made before login carry only
            // what the caller passed.
            if (TwBaseInfo.gSessionObj != null) {
                // A caller's own uname, even an empty one, wins over the session's, as in
                // onLoginResult, which passes the user just logged in.
                if (!contains(keyValues, "uname")) {
                    builder.addParams("uname", TwBaseInfo.gSessionObj.getUname() == null ? "" : TwBaseInfo.gSessionObj.getUname());
                }
                if (!contains(keyValues, "uid")) {
                    builder.addParams("uid", TwBaseInfo.gSessionObj.getUid() == null ? "" : TwBaseInfo.gSessionObj.getUid());
                }
            }
            // Both the answer and the failure arrive on the main thread, so the Delivery and the
            // event post run there.
            builder.build().execute(new CommomCallBack() {
                @Override
                public void onSucceed(String result, String mTag, TwHttpRequest request) {
                    if (delivery != null) {
                        // Delivery is told before the body is parsed, so an answer that is not
                        // JSON still counts as delivered.
                        delivery.onDelivered(true);
                    }
                    // The server asks for real-name verification (or limits a minor's play) in the
                    // answer; the float ball opens the notice or the form on this event.
                    try {
                        JSONObject data = new JSONObject(result).optJSONObject("data");
                        // optJSONObject gives null for a missing or non-object field, so an answer
                        // without data or antiOauth posts nothing.
                        JSONObject anti = data == null ? null : data.optJSONObject("antiOauth");
                        if (anti != null) {
                            EventBus.getDefault().post(new AuthenticationEvent(anti.optString("msg"),
                                    JsonUtils.fromJson(anti.toString(), AntiOauthContent.class)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // errCode is the HTTP status for a non-2xx answer and -1 for any other network
                    // error, as TwHttpRequest sets it.
                    LogUtil.e("report " + kind + " fail: " + errCode + " " + errMsg);
                    if (delivery != null) {
                        delivery.onDelivered(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean contains(String[] keyValues, String key) {
        // Only even positions are keys, so a value that happens to equal "uname" does not count.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (key.equals(keyValues[i])) {
                return true;
            }
        }
        return false;
    }
}
