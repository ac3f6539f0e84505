/*
 * Runs the first step of a password reset. checkAccount shows a loading dialog, asks
 * AccessRepository whether the account has a phone, and passes either the result or the error code
 * and message to the view. Each callback closes the dialog before the isActive check, so the
 * dialog goes away even when the view is gone.
 */
package com.eltator.gamesdk.internal.user.model.password;

import android.app.Activity;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordAccountVerifyView;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * 重置密码通过账户验证（第一布提交账号）
 */
public class ResetPasswordAccountVerifyViewModel extends AbsViewModel<ResetPasswordAccountVerifyView> {
	public ResetPasswordAccountVerifyViewModel(ResetPasswordAccountVerifyView view) {
		super(view);
	}

	@Override
	protected boolean isActive() {
		// Callbacks reach the view only while this is true, so a result that arrives after the
		// view is dropped is discarded.
		return view.get() != null;
	}

	public void checkAccount(Activity context, String account) {
		TwLoadingDialog.showDialogForLoading(context);

		AccessRepository.provide().checkAccountHasPhone(account, new Contract.OnCheckAccountHasPhone() {

			@Override
			public void onCheckResult(CheckAccountHasPhoneBean bean) {

				TwLoadingDialog.cancelDialogForLoading();

				if (isActive()) {
					view.get().checkAccountSuccess(bean);
				}
			}

			@Override
			public void onDataNotAvailable(int ret,String message) {
				TwLoadingDialog.cancelDialogForLoading();

				if (isActive()) {
					view.get().requestFail(ret,message);
				}
			}
		});
	}
}
