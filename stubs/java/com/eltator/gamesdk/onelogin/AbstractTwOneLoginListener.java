/*
 * Stand-in for the listener of the carrier one-tap sign-in wrapper (com.eltator.gamesdk.onelogin).
 * See TwOneLoginHelper for what the stand-in carrier answers. Every callback has an empty body, so
 * a subclass overrides only what it needs.
 */
package com.eltator.gamesdk.onelogin;

public abstract class AbstractTwOneLoginListener {

    /** The carrier's authorization page has opened. */
    public void onAuthActivityCreate() {
    }

    /** Pre-fetch of the number succeeded; phone is masked (138****0000). */
    public void onPreGetTokenSuccess(String phone, boolean isRequestToken) {
    }

    public void onPreGetTokenFail(int code, String msg) {
    }

    /** The user confirmed on the authorization page; the three values go to the game server. */
    public void onRequestTokenSuccess(String processId, String token, String authcode) {
    }

    public void onRequestTokenFail(int code, String msg) {
    }

    /** A button on the authorization page: 1 account login, 2 register, 3 phone login, 4 back, 5 close. */
    public void onOperationEvent(int event) {
    }
}
