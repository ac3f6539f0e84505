package com.eltator.gamesdk.eventbus.event;

/**
 * Posted after the password of an account was changed.
 */
public class AccountChangeEvent {
    private String uname;

    /**
     * uname names the account whose password was changed.
     */
    public AccountChangeEvent(String uname) {
        this.uname = uname;
    }
}
