/*
 * Loads a generated account for quick registration and registers a username and password through
 * the access repository. Each result goes to a register view held by a weak reference, and
 * callbacks do nothing once that view has been collected.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.login.RegisterView;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;

import java.lang.ref.WeakReference;

public class RegisterViewModel {

    WeakReference<RegisterView> reference;

    public RegisterViewModel(RegisterView view) {
        reference = new WeakReference<>(view);
    }

    /**
     * Hands a server-generated account to the view through loadRandomAccountSuccess, so the view
     * can fill in its fields before the user registers.
     */
    public void requestRandomAccount() {
        AccessRepository.provide().loadRandomAccount(new Contract.GetAccessCallback() {
            @Override
            public void onRandomAccessLoaded(FastRegisterBean infos) {
                if (reference.get() != null) {
                    reference.get().loadRandomAccountSuccess(infos);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {

            }
        });
    }

    /**
     * Success passes the register result to onRegisterSuccess. Failure passes the error code and
     * message to onFailShowOnUi.
     */
    public void register(String userName, String password) {
        AccessRepository.provide().register(userName, password, new Contract.RegisterCallback() {
            @Override
            public void onRegistered(RegisterBean regResult) {
                if (reference.get() != null) {
                    reference.get().onRegisterSuccess(regResult);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                if (reference.get() != null) {
                    reference.get().onFailShowOnUi(errorCode, error);
                }
            }
        });
    }

    public void login() {
    }

}
