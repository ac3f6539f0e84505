/*
 * Holds only the destroyed-aware isActive check for the account deletion fragment. It issues no
 * requests, so it keeps the fragment reference without calling into it.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.fragment.DeleteAccountFragment;

/**
 * Description：注销账号
 */
public class DeleteAccountModelView extends AbsViewModel<DeleteAccountFragment> {


    public DeleteAccountModelView(DeleteAccountFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }


}
