/*
 * Backs the password change fragment with three requests: sending a verification code for the
 * current username, checking a code, and changing the password from an old to a new value. Sending
 * and checking the code go through BusinessRepository with the literal type "2" and no extra
 * arguments, while the change itself goes through AccessRepository. Each request shows the loading
 * indicator first. Each callback then hides it and reports to the fragment only while the fragment
 * exists and is not destroyed. Successes are reported without the server result, and all failures
 * share requestFail.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.ModifyPasswordFragment;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * Description：修改密码
 */
public class ModifyPasswordViewModel extends AbsViewModel<ModifyPasswordFragment> {
    public ModifyPasswordViewModel(ModifyPasswordFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * 请求验证码
     */
    public void sendCode(String currentUserName) {
        view.get().setLoadingIndicator(true);
        // Uses the same type "2" as verifyCode below, with null for the extra arguments.
        BusinessRepository.provide().sendVerifyCode(currentUserName, "2", null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // The BaseDataV2 result is dropped; the fragment only learns that the code was
                    // sent.
                    view.get().sendCodeSuccess();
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
     * 校对验证码
     */
    public void verifyCode(String code) {
        view.get().setLoadingIndicator(true);
        // Only the code and type are passed, with no username and no extra arguments.
        BusinessRepository.provide().checkVerifyCode(code, "2", null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().verifyCodeSuccess();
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
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public void modifyPassword(String currentUserName, String oldPwd, String newPwd) {
        view.get().setLoadingIndicator(true);

        // No check is made here on either password before sending; both go to the repository as
        // given.
        AccessRepository.provide().modifyPassword(currentUserName, oldPwd, newPwd,
                new com.eltator.gamesdk.data.source.access.Contract.OnCommonCallback() {
            @Override
            public void onRequestSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().modifyPasswordSuccess();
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
