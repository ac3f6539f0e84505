package com.eltator.gamesdk.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/**
 * Global state of the SDK session, shared by all screens.
 */
public class TwBaseInfo {
    /** The session: filled by each login (setInfoBean, or a legacy login answer). */
    public static LoginReturn gSessionObj = new LoginReturn();
    /** The game's activity the SDK was started with. */
    public static Context gContext;
    public static String gChannelId;
    public static String gAppId;
    /** "1" when the Eltator logo is shown. */
    public static String gEltatorLogo;
    public static String gOAId;
    /** 1 when the signed-in account can be upgraded. */
    public static int isHaveAccountUpgrade;
}
