package com.eltator.gamesdk.dialog.callback;

/**
 * Called when the password has been changed.
 */
public interface ChangePsdCallBack {
    /**
     * Carries no account or password, so the listener must already know which account changed.
     */
    void changePsdSucceed();
}
