/*
 * Runs the phone binding flow for a BindPhoneView: sending a code to a phone number, checking that
 * code, and binding the phone to a username. Unlike most view models here it never touches a
 * loading indicator. Each callback only reports success, or passes the error code and message to
 * onFail, which all three requests share. The two code requests carry the phone in an
 * extra-arguments map, while the bind call takes it directly.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.net.model.BaseDataV2;

import java.util.HashMap;

/**
 * Description：绑定手机
 */
public class BindPhoneViewModel extends AbsViewModel<BindPhoneView> {

    public BindPhoneViewModel(BindPhoneView view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Only checks that the reference still returns a view; there is no destroyed test, so any
        // view still referenced receives results.
        return view.get() != null;
    }

    /**
     * 绑定手机发送验证码
     *
     * @param username
     * @param phone
     * @param type
     */
    public void sendSMS(String username, String phone, String type) {
        // A fresh map per call that holds just the phone under the key "phone"; it is passed as
        // the extra arguments next to the username and the caller's type.
        HashMap<String, String> otherArgs = new HashMap<>();
        otherArgs.put("phone", phone);
        BusinessRepository.provide().sendVerifyCode(username, type, otherArgs, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().onSendCodeSuccess(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().onFail(errorCode, message);
                }
            }
        });
    }

    /**
     * 校对验证码
     */
    public void verifyCode(String code, String type, String phone) {
        HashMap<String, String> args = new HashMap<>();
        args.put("phone", phone);
        // The caller supplies the type, and the same "phone" map as in sendSMS is built, so the
        // phone is sent with the code check as well.
        BusinessRepository.provide().checkVerifyCode(code, type, args, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 result) {
                if (isActive()) {
                    view.get().onVerifyCodeSuccess(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().onFail(errorCode, message);
                }
            }
        });
    }

    /**
     * 绑定手机
     *
     * @param username
     * @param phone
     */
    public void bindPhone(String username, String phone) {
        // The access repository method is named bingPhone and takes the phone directly instead of
        // through a map.
        AccessRepository.provide().bingPhone(username, phone,
                new com.eltator.gamesdk.data.source.access.Contract.OnBindPhoneCallback() {
            @Override
            public void onBindPhoneSuccess(BaseDataV2 baseData) {
                if (isActive()) {
                    view.get().onBindPhoneSuccess(baseData);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().onFail(errorCode, message);
                }
            }
        });
    }
}
