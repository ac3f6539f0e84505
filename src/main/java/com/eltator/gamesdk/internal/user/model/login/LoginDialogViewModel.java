/*
 * Asks the access repository to filter a list of user accounts and hands the filtered list to the
 * login dialog. Every failure, whether a transport error, a nonzero error code or missing data,
 * arrives as null, so the dialog handles one callback for both outcomes.
 */
package com.eltator.gamesdk.internal.user.model.login;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.LoginDialog;
import com.eltator.gamesdk.net.model.AccountFilterBean;

public class LoginDialogViewModel extends AbsViewModel<LoginDialog> {

    public LoginDialogViewModel(LoginDialog view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Returns false once the dialog is destroyed, which stops late callbacks from touching it.
        return view != null && view.get() != null && !view.get().isDestroyed();
    }


    public void filterAccountList(String userList) {
        AccessRepository.provide().filterAccountList(userList, new Contract.OnAccountFilterCallback() {
            @Override
            public void onFilterSuccess(AccountFilterBean infos) {
                if (isActive()) {
                    // Only an error code of 0 with both data and a user list present counts as
                    // success. For example, error code 0 with null data takes the null branch.
                    if(infos.getErrorCode() == 0 && infos.getData() != null && infos.getData().getUserList() != null){
                        view.get().filterAccountSuccess(infos.getData().getUserList());
                    }else{
                        view.get().filterAccountSuccess(null);
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().filterAccountSuccess(null);
                }
            }
        });
    }
}
