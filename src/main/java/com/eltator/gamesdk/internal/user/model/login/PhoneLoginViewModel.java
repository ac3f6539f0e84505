/*
 * Binds a phone login view to the shared view model base and treats the view as active while its
 * reference still returns it.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.user.view.login.PhoneLoginView;

public class PhoneLoginViewModel extends AbsViewModel<PhoneLoginView> {

    public PhoneLoginViewModel(PhoneLoginView view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null;
    }
}
