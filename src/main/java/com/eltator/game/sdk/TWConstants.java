package com.eltator.game.sdk;

/**
 * SDK-wide flags and the result codes the game receives through TWSDK.SDKListener.onResult.
 */
public class TWConstants {

    /** While true, the login dialog opens on the account page (meant for a just-upgraded account). */
    public static boolean ISUPDATA_ACCOUNT = false;

    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_INIT_FAIL = 2;
    public static final int CODE_REAL_NAME_SUCCESS = 40;
    public static final int CODE_UPDATE_LOGIN_INFO = 41;
}
