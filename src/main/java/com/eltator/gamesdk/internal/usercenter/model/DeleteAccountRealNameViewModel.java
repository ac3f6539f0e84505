/*
 * Sends an account deletion request carrying the uid, session id, ID card number and real name.
 * The fragment's loading indicator stays on until the access repository answers, and then the
 * result or the error goes to the fragment.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.DeleteAccountRealNameFragment;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * Description 注销账号（实名校对）
 */
public class DeleteAccountRealNameViewModel extends AbsViewModel<DeleteAccountRealNameFragment> {
    public DeleteAccountRealNameViewModel(DeleteAccountRealNameFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Also checks the reference field itself for null before get(), which the other view
        // models here skip; deleteAccount still calls view.get() directly before the request.
        return view != null && view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 删除账号
     *
     * @param uid       uid
     * @param sessionId sessionId
     * @param idCard    身份证号
     * @param realName  真实姓名
     */
    public void deleteAccount(String uid, String sessionId, String idCard, String realName) {
        view.get().setLoadingIndicator(true);
        // Contract here is the access package one, imported directly, so success arrives through
        // onRequestSuccess.
        AccessRepository.provide().deleteAccount(uid, sessionId, idCard, realName, new Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().deleteAccountSuccess(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().requestFail(errorCode, message);
                }
            }
        });
    }
}
