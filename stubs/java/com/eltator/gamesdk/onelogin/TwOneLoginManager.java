/*
 * Stand-in for the carrier one-tap sign-in wrapper (com.eltator.gamesdk.onelogin). See
 * TwOneLoginHelper for the answers of the stand-in carrier.
 */
package com.eltator.gamesdk.onelogin;

public class TwOneLoginManager {

    private static final TwOneLoginManager INSTANCE = new TwOneLoginManager();

    private final TwOneLoginHelper helper = new TwOneLoginHelper();

    private TwOneLoginManager() {
    }

    public static TwOneLoginManager getInstance() {
        return INSTANCE;
    }

    public TwOneLoginHelper getHelper() {
        return helper;
    }
}
