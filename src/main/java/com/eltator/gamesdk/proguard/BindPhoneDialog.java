package com.eltator.gamesdk.proguard;

import com.eltator.gamesdk.dialog.TwBindingPhoneDialog;

/**
 * The bind-phone dialog opened from BindPhoneSwitchDialog: TwBindingPhoneDialog with the callback
 * interface BindPhoneSwitchDialog uses. The callback hears only a successful bind (code 200).
 */
public class BindPhoneDialog extends TwBindingPhoneDialog {

    public void setBindPhoneCallback(final BindPhoneCallback callback) {
        setBindPhoneListener(new BindPhoneListener() {
            @Override
            public void bindPhone(int resultSuccess, String msg) {
                if (callback != null) {
                    callback.onBindPhoneResult(resultSuccess, msg);
                }
            }
        });
    }

    public interface BindPhoneCallback {
        void onBindPhoneResult(int code, String phone);
    }
}
