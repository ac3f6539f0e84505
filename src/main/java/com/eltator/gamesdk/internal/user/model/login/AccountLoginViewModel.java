/*
 * Logs in with a username and password through the access repository and forwards the result to an
 * account login view. The view is held by a weak reference, so a pending request does not keep it
 * from being garbage collected. Each failure is also sent to the log reporter before the view is
 * told.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.AccountLoginView;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;

public class AccountLoginViewModel {

    private WeakReference<AccountLoginView> reference;

    public AccountLoginViewModel(AccountLoginView view) {
        reference = new WeakReference<>(view);
    }

    public void login(String username, String password) {
        AccessRepository.provide().loginByAccount(username, password, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                // If the view has already been collected, the result is dropped.
                if (reference.get() != null) {
                    reference.get().onLogin(results);
                }
            }

            @Override
            public void onLoginFail(int errorCode, String msg, String url, String params) {
                // This report is sent whether or not the view still exists, and it carries the
                // request url and params along with the error.
                LogReportUtils.getDefault().onLoginErrorReport(1, errorCode, msg,url,params);
                if (reference.get() != null) {
                    reference.get().onFailShowOnUi(errorCode, msg);
                }
            }
        });
    }
}
