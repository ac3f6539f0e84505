package com.eltator.gamesdk.net.model;

/**
 * Envelope of the legacy API answers (do= requests): ret 1 is success, msg the server's message.
 */
public class BaseData {
    /**
     * Stays 0 when the answer carries no ret, which reads as failure because success is 1.
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
