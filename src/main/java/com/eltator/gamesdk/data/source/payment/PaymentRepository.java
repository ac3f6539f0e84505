/*
 * Wraps the three pay endpoints in a lazily created singleton. Each public method builds a flat
 * string map with V2Request.params and posts it through V2Request.post under the endpoint name. It
 * then maps the V2Request.Result back onto the matching Contract callback. On success the parsed
 * bean is handed straight through; on failure the url and params that V2Request reports are
 * dropped, and only the code and message go on. The repository keeps no state besides the
 * instance.
 */
package com.eltator.gamesdk.data.source.payment;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.data.source.V2Request;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.google.gson.Gson;

import java.util.Map;

import static com.eltator.gamesdk.data.source.V2Request.params;

/**
 * Pay API (v2): each method posts to V2_URL + its own name.
 */
public class PaymentRepository {

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * reference to an instance that is not fully built.
     */
    private static volatile PaymentRepository instance;

    public static PaymentRepository provide() {
        if (instance == null) {
            synchronized (PaymentRepository.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new PaymentRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the pay order of the given type ("wxQr", "wxWap", "aliQr", "aliApp", "aliWap"; the older
     * cashier TwPayDialog sends "wap_xw", "heepay_alipay", "alipay_aop", "aliHbApp"). The
     * whole TWPayParams also goes along as JSON in "payParams".
     */
    public void requestWapPayment(String twUid, String twUsername, String paymentType, TWPayParams payParams,
                                  final Contract.GetPayCallBack cb) {
        // Non-string values become strings through + "", so the price is sent in its default
        // decimal form and the hb flag as "true" or "false".
        Map<String, String> params = params("uid", twUid, "uname", twUsername, "paymentType", paymentType,
                "orderId", payParams.getOrderID(), "price", payParams.getPrice() + "",
                "productName", payParams.getProductName(), "voucherCode", payParams.getVoucherCode(), "hb", payParams.isHb() + "",
                "payParams", new Gson().toJson(payParams));
        // The boolean flag passed here is false, as in query; loadMarquee passes true.
        V2Request.post("requestWapPayment", params, RechargeWebJavaBean.class, false,
                new V2Request.Result<RechargeWebJavaBean>() {
                    @Override
                    public void onSuccess(RechargeWebJavaBean bean) {
                        cb.onPayInfoResult(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void query(String orderId, final Contract.QueryCallback cb) {
        V2Request.post("query", params("orderId", orderId), QueryOrderResultBean.class, false,
                new V2Request.Result<QueryOrderResultBean>() {
                    @Override
                    public void onSuccess(QueryOrderResultBean bean) {
                        cb.onResultLoaded(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    /**
     * The marquee is the answer's "data"; null when the answer has none.
     */
    public void loadMarquee(final Contract.GetMarqueeCallback cb) {
        // The request sends no parameters of its own, only what V2Request adds.
        V2Request.post("loadMarquee", params(), Marquee.class, true, new V2Request.Result<Marquee>() {
            @Override
            public void onSuccess(Marquee bean) {
                cb.onMarqueeLoaded(bean);
            }

            @Override
            public void onFail(int code, String msg, String url, String params) {
                cb.onDataNotAvailable(code, msg);
            }
        });
    }
}
