/*
 * Completes a one-step phone login by passing a process id, token and auth code to the access
 * repository. Success or failure is reported to the view while its reference is still set.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.PhoneOnceLoginView;
import com.eltator.gamesdk.net.model.LoginInfoBean;

public class PhoneOneLoginViewModel extends AbsViewModel<PhoneOnceLoginView> {
    public PhoneOneLoginViewModel(PhoneOnceLoginView view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // This checks only the reference and not whether the view is destroyed, unlike the
        // dialog-based view models.
        return view.get() != null;
    }

    public void oneLogin(String processId, String token, String authcode) {
        AccessRepository.provide().loginByOnceLogin(processId, token, authcode, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                if (isActive()) {
                    view.get().loginSuccess(results);
                }
            }

            @Override
            public void onLoginFail(int ret, String message, String url, String params) {
                if (isActive()) {
                    // The code is written into the message text as well as passed as its own
                    // argument, and the request url and params go through for the view's use.
                    view.get().requestFail(ret,"错误码:"+ret+"  "+message, url, params);
                }
            }
        });
    }
}
