package com.eltator.gamesdk.eventbus.event;

/**
 * Posted by the login views; code tells the login dialog which step or view to show next.
 */
public class LoginEvent {
    private String msg;
    private int code;

    /**
     * code values are read by the login dialog; this class only carries them.
     */
    public LoginEvent(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
