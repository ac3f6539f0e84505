package com.eltator.gamesdk;

import com.eltator.gamesdk.ui.BuildConfig;

/**
 * SDK version, shown as "v" + versionCode on the login dialogs and sent with the login params.
 */
public class TwVersion {

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
