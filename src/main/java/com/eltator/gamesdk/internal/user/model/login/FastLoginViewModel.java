/*
 * Logs in again with the saved username and password of a stored account. The result goes to a
 * fast login view held by a weak reference.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.FastLoginView;
import com.eltator.gamesdk.model.vo.Access;
import com.eltator.gamesdk.net.model.LoginInfoBean;

import java.lang.ref.WeakReference;

/**
 * 首页账号列表，快速登陆密码处理登陆
 */
public class FastLoginViewModel {
    /**
     * The reference is weak, so an outstanding request does not keep the view alive. Callbacks
     * drop their result once the view has been collected.
     */
    WeakReference<FastLoginView> reference;

    public FastLoginViewModel(FastLoginView view) {
        reference = new WeakReference<>(view);
    }

    public void login(Access access) {
        AccessRepository.provide().loginByAccount(access.getUserName(), access.getPassword(), new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                if (reference.get() != null) {
                    reference.get().onLogin(results);
                }
            }

            @Override
            public void onLoginFail(int ret, String msg, String url, String params) {
                // Unlike the account login path, failures here are not sent to the log reporter,
                // and the url and params are dropped.
                if (reference.get() != null) {
                    reference.get().onFailShowOnUi(ret, msg);
                }
            }
        });
    }
}
