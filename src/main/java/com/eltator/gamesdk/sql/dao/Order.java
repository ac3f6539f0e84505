package com.eltator.gamesdk.sql.dao;

/**
 * A locally stored order: its id and the pay params as JSON (with "paymentChannel").
 */
public class Order {

    private String orderId;
    private String payParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }
}
