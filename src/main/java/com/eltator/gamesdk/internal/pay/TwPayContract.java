/*
 * Static, process-wide record of the latest payment's order id and amount. It starts as an empty
 * id and zero money.
 */
package com.eltator.gamesdk.internal.pay;

/****
 * 记录最近一次支付的信息
 */
public class TwPayContract {

    public static String lastPayOrderId = "";
    public static float lastPayMoney = 0.0F;

}
