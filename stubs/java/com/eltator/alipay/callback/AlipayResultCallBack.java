/*
 * Stand-in for the result callback of the Alipay payment SDK wrapper (com.eltator.alipay).
 * ecode is the Alipay result status (9000 paid, 6001 cancelled, 4000 failed).
 */
package com.eltator.alipay.callback;

public interface AlipayResultCallBack {

    void paySuccess(int ecode, String eMsg, String payInfo);

    void payCancel(int ecode, String eMsg, String payInfo);

    void payFail(int ecode, String eMsg, String payInfo);
}
