/*
 * Connects the replace bound phone fragment to AbsViewModel and defines no requests of its own
 * beyond the required isActive override.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.fragment.ReplaceBindPhoneFragment;

public class ReplaceBindPhoneViewModel extends AbsViewModel<ReplaceBindPhoneFragment> {

    public ReplaceBindPhoneViewModel(ReplaceBindPhoneFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return false;
    }
}
