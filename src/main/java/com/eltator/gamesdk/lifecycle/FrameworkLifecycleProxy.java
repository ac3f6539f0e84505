package com.eltator.gamesdk.lifecycle;

import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * Receives the pay lifecycle points of the SDK (order opened, order paid). No framework is
 * attached in this build, so they are only logged.
 */
public class FrameworkLifecycleProxy {

    private static FrameworkLifecycleProxy instance;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static FrameworkLifecycleProxy of() {
        if (instance == null) {
            instance = new FrameworkLifecycleProxy();
        }
        return instance;
    }

    /**
     * The intention is not read; both lifecycle points only write a log line.
     */
    public void onCheckout(Intention intention) {
        LogUtil.i("FrameworkLifecycleProxy onCheckout");
    }

    public void onPurchase(Intention intention) {
        LogUtil.i("FrameworkLifecycleProxy onPurchase");
    }
}
