package com.eltator.gamesdk.net.http;

import android.util.Log;

/**
 * Callback whose onError is optional (it only logs).
 */
public abstract class CallBackAdapter<T> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    /**
     * This only logs. onErrorData in Callback still runs after it.
     */
    @Override
    protected void onError(int ret, String msg) {
        Log.e("CallBackAdapter", "ret: " + ret + ", msg: " + msg);
    }
}
