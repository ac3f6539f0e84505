package com.eltator.gamesdk.dialog.callback;

/**
 * Called when the account dialog asks for a logout.
 */
public interface LogOutListener {
    /**
     * In TwLogoutAfterUpdataAccountDialog this runs after dismiss and before the game's onLogout.
     */
    void logOut();
}
