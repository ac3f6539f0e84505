/*
 * Loads VIP information for the account center fragment. It shows the loading indicator and asks
 * BusinessRepository for the VIP info. Either callback then hides the indicator and forwards the
 * VipInfoBean, or the error code and message, but only while the fragment still exists and is not
 * destroyed.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.AccountFragment;
import com.eltator.gamesdk.net.model.VipInfoBean;

/**
 * Description：账号中心的viewmodel
 */
public class AccountViewModel extends AbsViewModel<AccountFragment> {


    public AccountViewModel(AccountFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 获取vip用户信息
     */
    public void loadVipInfo() {
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().loadVipInfo(new Contract.GetVipInfoCallBack() {
            @Override
            public void onVipInfoSuccess(VipInfoBean vipInfo) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().loadVipInfoSuccess(vipInfo);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // Failure here goes to onRequestFail, not to requestFail as on the upgrade,
                    // deletion and password screens.
                    view.get().onRequestFail(errorCode, message);
                }
            }
        });
    }
}
