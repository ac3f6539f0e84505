/*
 * Connects a PayDialog to the payment repository. requestPay shows loading, asks the server for a
 * wap payment and hands the returned bean or error code back to the dialog. queryOrderStatus looks
 * up an order and tells the dialog whether it is paid. Every async callback first checks isActive,
 * so a dialog that is gone or destroyed is not touched. The initial loading call in both methods
 * runs without that check, so they must be called while the dialog is alive.
 */
package com.eltator.gamesdk.internal.pay.model;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.internal.pay.dialog.PayDialog;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;

public class PayDialogViewModel extends AbsViewModel<PayDialog> {

    public PayDialogViewModel(PayDialog payDialog) {
        super(payDialog);
    }

    @Override
    protected boolean isActive() {
        // view.get() can return null, so null is checked before isDestroyed.
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 发起支付
     *
     * @param twUid        玩家Uid
     * @param twUsername   玩家账号
     * @param paymentType  支付类型
     * @param parameter    支付参数
     */
    public void requestPay(String twUid, String twUsername, final String paymentType, TWPayParams parameter) {
        //展示Loading弹窗
        view.get().setLoadingIndicator(true);
        //向服务器发起支付请求
        PaymentRepository.provide().requestWapPayment(twUid, twUsername, paymentType, parameter, new Contract.GetPayCallBack() {
            // paymentType is final so this callback can pass the same channel back with the
            // server's payment bean.
            @Override
            public void onPayInfoResult(RechargeWebJavaBean rechargeWebJavaBean) {
                if (isActive()) {
                    // Loading is hidden before the dialog gets the success or error, so the result
                    // UI is not covered.
                    view.get().setLoadingIndicator(false);
                    view.get().requestPaySuccess(paymentType, rechargeWebJavaBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String errorMsg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().payFailDeal(code, errorMsg);
                }
            }
        });
    }

    /**
     * 查询订单支付结果
     *
     * @param orderId        订单号
     * @param isShowLoading  是否显示加载弹窗
     */
    public void queryOrderStatus(final String orderId, final boolean isShowLoading) {
        // Passing false skips the indicator, and the callbacks then leave it alone too.
        view.get().setLoadingIndicator(isShowLoading);
        PaymentRepository.provide().query(orderId, new Contract.QueryCallback() {
            @Override
            public void onResultLoaded(QueryOrderResultBean data) {
                if (isActive()) {
                    // Only hides what this call showed. Otherwise an indicator owned by another
                    // flow stays as it is.
                    if (isShowLoading)
                        view.get().setLoadingIndicator(false);
                    // The order counts as paid only when the response has data and that data says
                    // success. Null data or false both go to the fail branch.
                    if (data.getData()!=null && data.getData().isSuccess()) {
                        view.get().queryOrderPaySuccess(data);
                    } else {
                        // Code -1 with "尚未支付" marks a finished query for an unpaid order. The
                        // orderId is passed along so the dialog can tie the failure to the order.
                        view.get().queryOrderPayFail(-1, "尚未支付", orderId);
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    if (isShowLoading)
                        view.get().setLoadingIndicator(false);
                    // Network or server errors keep the repository's own code and message, along
                    // with the orderId.
                    view.get().queryOrderPayFail(code, msg, orderId);
                }
            }
        });
    }
}
