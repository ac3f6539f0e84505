package com.eltator.game.sdk;

import android.os.Bundle;

/**
 * Parameters the game supplies to the SDK and its reporters, read from the app's meta-data
 * (e.g. "app_id" and "secret_key" of the media reporter).
 */
public class TWSDKParams {

    private final Bundle mParams;

    public TWSDKParams(Bundle params) {
        mParams = params == null ? new Bundle() : params;
    }

    /**
     * Meta-data values written as numbers come back as Integer/Float, so every value is returned as text.
     */
    public String getString(String key) {
        Object value = mParams.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
