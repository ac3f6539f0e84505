/*
 * Immutable event carrying a payment's result code and message; both are set once in the
 * constructor and only read afterwards.
 */
package com.eltator.gamesdk.eventbus.event;

/**
 * Result of a payment: 10 success, 11 fail, 33 cancel.
 */
public class PayResultEvent {
    private int payCode;
    private String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
