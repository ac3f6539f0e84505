/*
 * Drives the phone step of a password reset in two calls. requestVerifyCode asks AccessRepository
 * to send a code for the account, then verifyCode submits the typed code with a session id. Each
 * result goes to the view through onCodeSent, onCodeVerified or onError, and only while isActive
 * finds the view still present. No loading dialog is shown in this step.
 */
package com.eltator.gamesdk.internal.user.model.password;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.internal.user.view.password.ResetPasswordPhoneVerifyView;
import com.eltator.gamesdk.net.model.BaseDataV2;

public class ResetPasswordPhoneVerifyViewModel extends AbsViewModel<ResetPasswordPhoneVerifyView> {

	public ResetPasswordPhoneVerifyViewModel(ResetPasswordPhoneVerifyView view) {
		super(view);
	}


    public void requestVerifyCode(String account){
		AccessRepository.provide().resetSendCode(account, new Contract.OnCommonCallback() {
			@Override
			public void onRequestSuccess(BaseDataV2 dataV2) {
				if(isActive()){
					view.get().onCodeSent(dataV2);
				}
			}

			@Override
			public void onDataNotAvailable(int ret,String message) {
				if(isActive()){
					view.get().onError(ret,message);
				}
			}
		});
	}

	/**
	 * The session id is passed through unchanged from the caller, and the code is not checked for
	 * emptiness before the request is sent.
	 */
	public void verifyCode(String code,String sessionid){
		AccessRepository.provide().resetVerifyCode(code,sessionid, new Contract.OnCommonCallback() {
			@Override
			public void onRequestSuccess(BaseDataV2 dataV2) {
				if(isActive()){
					view.get().onCodeVerified(dataV2);
				}
			}

			@Override
			public void onDataNotAvailable(int ret,String message) {
				if(isActive()){
					view.get().onError(ret,message);
				}
			}
		});
	}
	@Override
	protected boolean isActive() {
		return view.get()!=null;
	}
	public interface IResetPasswordPhoneVerify{
		void onCodeSent(BaseDataV2 dataV2);
		void onCodeVerified(BaseDataV2 dataV2);
		void onError(int code,String msg);
	}
}
