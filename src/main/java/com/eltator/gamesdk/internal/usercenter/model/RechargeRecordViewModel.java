/*
 * Loads the recharge order records for a user and app between a start time and an end time. The
 * fragment's loading indicator shows during the request, and the PayRecordBean or the error goes
 * to the fragment if it is still alive.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.RechargeRecordFragment;
import com.eltator.gamesdk.net.model.PayRecordBean;

/**
 * Description：充值订单
 */
public class RechargeRecordViewModel extends AbsViewModel<RechargeRecordFragment> {

    public RechargeRecordViewModel(RechargeRecordFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 充值订单
     */
    public void loadRechargeRecord(String username, String uid, String appId, String startTime, String endTime) {
        view.get().setLoadingIndicator(true);
        // All five values pass through unchanged as strings; this class does no parsing or range
        // check on startTime and endTime.
        BusinessRepository.provide().loadRechargeRecord(username, uid, appId, startTime, endTime, new Contract.GetRechargeRecordCallBack() {
            @Override
            public void onRechargeRecordLoad(PayRecordBean payRecordBean) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onLoadRechargeRecordSuccess(payRecordBean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // Failure goes to the fragment's own onLoadRechargeRecordFail rather than to a
                    // shared requestFail.
                    view.get().onLoadRechargeRecordFail(errorCode, message);
                }
            }
        });
    }

}
