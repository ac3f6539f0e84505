/*
 * Drives the account upgrade screen through three server requests: sending a verification code for
 * a username, checking a code, and upgrading the old username and uid to a new account and
 * password. Each call first turns the fragment's loading indicator on and hands the request to a
 * repository. Either callback then hides the indicator and passes the result, or the error code
 * and message, to the fragment. Results are delivered only while isActive holds, so a destroyed
 * fragment receives nothing. Sending and checking the code both pass the literal type "5".
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.AccountUpgradeFragment;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * Description：账号升级
 */
public class AccountUpgradeModel extends AbsViewModel<AccountUpgradeFragment> {


    public AccountUpgradeModel(AccountUpgradeFragment view) {
        super(view);
    }

    /**
     * Gate for every callback below: true only while the fragment reference returns a fragment and
     * that fragment reports it is not destroyed.
     */
    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 发送验证码
     *
     * @param username
     */
    public void sendVerifyCode(String username) {
        // Called before the request without a null check, so this method must only be used while
        // view.get() returns the fragment; whichever callback runs switches the indicator off
        // again.
        view.get().setLoadingIndicator(true);
        // Passes null for the extra arguments and uses the same type "5" as verifyCode, so both
        // code requests go out with one type.
        BusinessRepository.provide().sendVerifyCode(username, "5", null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                // If the fragment is gone, both the indicator reset and the result are skipped,
                // since there is nothing left to update.
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().sendVerifyCodeSuccess(result);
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

    /**
     * 验证码校验
     *
     * @param code
     */
    public void verifyCode(String code) {
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().checkVerifyCode(code, "5", null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().verifyCodeSuccess(result);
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

    /**
     * 账号升级
     *
     * @param username 原来的用户名
     * @param uid      原来的 uid
     * @param account
     * @param password
     */
    public void accountUpgrade(String username, String uid, String account, String password) {
        view.get().setLoadingIndicator(true);
        // Goes through AccessRepository rather than BusinessRepository, so the callback is the
        // access package's OnCommonCallback, whose success method is onRequestSuccess.
        AccessRepository.provide().accountUpgrade(username, uid, account, password,
                new com.eltator.gamesdk.data.source.access.Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().accountUpgradeSuccess(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // All three failures go to the same requestFail, so the fragment can tell
                    // which step failed only from the code and message.
                    view.get().requestFail(errorCode, message);
                }
            }
        });
    }
}
