package com.eltator.gamesdk.dialog.callback;

/**
 * Callbacks of the "switch account" loading pop: the countdown ran out (log in with the saved
 * account), or the user tapped switch account.
 */
public interface TwSwiAccountCallBack {
    /**
     * Fires when the countdown ends with no tap on switch account.
     */
    void timeOutLogin();

    void swiAccount();
}
