/*
 * Drives phone-code login in three steps. It checks whether an account has a bound phone, requests
 * an SMS code for a phone number, and verifies that code together with a session id to log in. The
 * account check goes through the access repository behind a loading dialog, while the two code
 * requests post encrypted parameters directly through the HTTP utility. Results go to a phone
 * login code view held by a weak reference and are dropped once that view is collected.
 */
package com.eltator.gamesdk.internal.user.model.login;

import android.app.Activity;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.PhoneLoginCodeView;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.lang.ref.WeakReference;

public class LoginPhoneCodeViewModel {

    WeakReference<PhoneLoginCodeView> reference;

    public LoginPhoneCodeViewModel(PhoneLoginCodeView view) {
        reference = new WeakReference<>(view);
    }

    public void checkAccount(String name) {

    }

    /**
     * A global loading dialog is shown before the request and cancelled in both callbacks, even
     * when the view is gone, so it is dismissed on either outcome.
     */
    public void checkAccount(Activity cxt, String userName) {
        TwLoadingDialog.showDialogForLoading(cxt);
        AccessRepository.provide().checkAccountHasPhone(userName, new Contract.OnCheckAccountHasPhone() {
            @Override
            public void onCheckResult(CheckAccountHasPhoneBean bean) {
                TwLoadingDialog.cancelDialogForLoading();
                if (reference.get() != null) {
                    reference.get().checkAccountSuccess(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                TwLoadingDialog.cancelDialogForLoading();
                if (reference.get() != null) {
                    reference.get().requestFail(code, message);
                }
            }
        });
    }

    /**
     * The view learns the outcome only through onCodeSent. Success gives a result with a null
     * message, and any error gives a null result with a message.
     */
    public void sendCode(String phone) {
        TwHttpUtils.getInstance().postV2().url("https://sdkapi.sdkhost.example/v2022/get_login_phone_code")
                .setEncrypt(true)
                .addParams("phone", phone)
                .build().execute(new BaseCallback<BaseDataV2>(BaseDataV2.class) {
            @Override
            protected void onError(int errorCode, String msg, String url, String params) {
                if (reference.get() != null) {
                    reference.get().onCodeSent(null, msg);
                }
            }

            @Override
            protected void onNext(BaseDataV2 result) {
                if (reference.get() != null) {
                    if (result.getErrorCode() == 0) {
                        reference.get().onCodeSent(result, null);
                    } else {
                        // A response that arrives but carries a nonzero error code is treated like
                        // a transport error, with the code written in front of the server message.
                        reference.get().onCodeSent(null, "错误码：" + result.getErrorCode() + "  " + result.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the phone, the code and the session id as encrypted parameters. Error code 0 calls
     * onLogin, transport errors call onFail, and server errors are split by code below.
     */
    public void checkAndLogin(String phone, String phoneCode, String sessionId) {
        TwHttpUtils.getInstance().postV2().url("https://sdkapi.sdkhost.example/v2022/check_login_phone_code")
                .setEncrypt(true)
                .addParams("phone", phone)
                .addParams("code", phoneCode)
                .addParams("sessionid", sessionId)
                .build().execute(new BaseCallback<LoginInfoBean>(LoginInfoBean.class) {
            @Override
            protected void onError(int errorCode, String msg, String url, String params) {
                if (reference.get() != null) {
                    reference.get().onFail(errorCode, msg);
                }
            }

            @Override
            protected void onNext(LoginInfoBean loginInfoBean) {
                if (reference.get() != null) {
                    if (loginInfoBean.getErrorCode() == 0) {
                        reference.get().onLogin(loginInfoBean);
                    } else {
                        // This one error code goes to onFail instead of being shown on the UI. For
                        // example, 30030004 calls onFail, while any other nonzero code calls
                        // onFailShowOnUi.
                        if (loginInfoBean.getErrorCode() == 30030004) {
                            reference.get().onFail(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage());
                        } else {
                            reference.get().onFailShowOnUi(loginInfoBean.getErrorCode(), loginInfoBean.getErrorMessage());
                        }
                    }
                }
            }
        });

    }
}
