/*
 * Submits the final password-reset step: reset sends the session id and new password to
 * AccessRepository and reports back through the view's single onReset method. Success passes the
 * response with a null error, and failure passes null data with an error string.
 */
package com.eltator.gamesdk.internal.user.model.password;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordView;
import com.eltator.gamesdk.net.model.BaseDataV2;

/**
 * 重置密码的ViewModel
 */
public class ResetPasswordViewModel extends AbsViewModel<ResetPasswordView>{

	public ResetPasswordViewModel(ResetPasswordView view) {
		super(view);
	}

	public void reset(String uname, String newPassword, String sessionId){
		AccessRepository.provide().resetPassword(sessionId, newPassword, new Contract.OnCommonCallback() {
			@Override
			public void onRequestSuccess(BaseDataV2 dataV2) {
				if(isActive()){
					view.get().onReset(dataV2,null);
				}
			}
			@Override
			public void onDataNotAvailable(int ret,String message) {
				if(isActive()){
					// The error text joins the code and the message, e.g. ret 1001 and message
					// "timeout" give 错误码：1001  timeout, with two spaces between them.
					view.get().onReset(null,"错误码："+ret+"  "+message);
				}
			}
		});
	}

	@Override
	protected boolean isActive() {
		return view.get()!=null;
	}

	public interface IResetPassword{
		void onReset(BaseDataV2 dataV2,String errorMsg);
	}
}
