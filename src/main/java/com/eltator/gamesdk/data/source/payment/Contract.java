/*
 * Callback interfaces for the three pay requests: order creation, order query and marquee loading.
 * Each pairs a success method that takes the parsed bean with onDataNotAvailable, which carries
 * the failure code and message.
 */
package com.eltator.gamesdk.data.source.payment;

import android.support.annotation.Nullable;

import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;

/**
 * Callbacks of PaymentRepository. Called on the main thread.
 */
public interface Contract {

    interface GetPayCallBack {
        void onPayInfoResult(RechargeWebJavaBean bean);

        void onDataNotAvailable(int code, String errorMsg);
    }

    interface QueryCallback {
        void onResultLoaded(QueryOrderResultBean data);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetMarqueeCallback {
        /**
         * Implementations must accept null, since a successful answer may carry no marquee.
         */
        void onMarqueeLoaded(@Nullable Marquee marquee);

        void onDataNotAvailable(int code, String msg);
    }
}
