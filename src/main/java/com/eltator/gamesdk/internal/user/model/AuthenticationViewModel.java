/*
 * Submits a real name and ID card number through the access repository and reports the outcome to
 * the authentication dialog, switching its loading indicator on before the request and off in
 * either callback. Results reach the dialog only while it still exists and is not destroyed.
 */
package com.eltator.gamesdk.internal.user.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.AuthenticationDialog;
import com.eltator.gamesdk.net.model.FcmBean;

public class AuthenticationViewModel extends AbsViewModel<AuthenticationDialog> {

    public AuthenticationViewModel(AuthenticationDialog view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Each callback checks this, because the reply may arrive after the dialog has been closed
        // or destroyed.
        return view != null && view.get() != null && !view.get().isDestroyed();
    }


    public void confirmInfo(String realName, String idCard) {
        view.get().setLoadingIndicator(true);
        AccessRepository.provide().accountFcm(idCard, realName, new Contract.OnFcmCallback() {
            @Override
            public void onFcmSuccess(FcmBean fcmBean) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    // Success passes an empty message and failure passes a null bean with the
                    // server message, so the dialog can tell the two apart by the bean.
                    view.get().onConfirmed(fcmBean, "");
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onConfirmed(null, msg);
                }
            }
        });
    }
}
