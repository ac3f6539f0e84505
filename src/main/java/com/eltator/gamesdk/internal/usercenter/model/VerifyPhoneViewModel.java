/*
 * Sends and checks a verification code for a VerifyPhoneView, with the caller choosing the type
 * for both requests. No loading indicator is shown; results go straight to the view, and both
 * failures share requestFail.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.view.VerifyPhoneView;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * Description：验证手机号
 */
public class VerifyPhoneViewModel extends AbsViewModel<VerifyPhoneView> {
    public VerifyPhoneViewModel(VerifyPhoneView view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Only a null check on the reference, so results go to any view still referenced and no
        // destroyed state is consulted.
        return view.get() != null;
    }

    /**
     * 发送验证码
     */
    public void sendSMS(String username, String type) {
        // Passes null for the extra arguments, so only the username and the type reach the
        // repository.
        BusinessRepository.provide().sendVerifyCode(username, type, null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().sendCodeSuccess(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().requestFail(errorCode, message);
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    public void verifyCode(String code, String type) {
        BusinessRepository.provide().checkVerifyCode(code, type, null, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    // Unlike sendCodeSuccess, the check's BaseDataV2 result is not passed on.
                    view.get().verifyCodeSuccess();
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().requestFail(errorCode, message);
                }
            }
        });
    }
}
