/*
 * Runs a two-step password reset. The get-code button sends the trimmed account to resetSendCode
 * and keeps the sessionId it returns. The next button sends the typed code with that sessionId to
 * resetVerifyCode. A successful check opens TwSetPsdDialog with the account and the session id
 * from the verify answer, then closes this dialog. sessionId links the two steps: next refuses to
 * go on until a code request has succeeded.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

/**
 * Forgotten password for the older login host: a code is sent to the phone bound to the typed
 * account and checked; the session the check returns opens TwSetPsdDialog for the new password.
 */
public class TwForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText eltator_et_account;
    private EditText eltator_et_input_code;
    private CountDownTimerButton eltator_btn_get_code;
    private View eltator_btn_next;
    private View eltator_iv_close_dia;
    /**
     * Null until resetSendCode succeeds; each later successful send replaces it, so the check uses
     * the latest session.
     */
    private String sessionId;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_forget_psd";
    }

    @Override
    public void initView(View view) {
        eltator_et_account = view.findViewById(TwUtils.addRInfo("id", "eltator_et_account"));
        eltator_et_input_code = view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));
        eltator_btn_get_code = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        eltator_btn_next = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_next"));
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_btn_get_code.setOnClickListener(this);
        eltator_btn_next.setOnClickListener(this);
        eltator_iv_close_dia.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so an empty account blocks both get-code and next; only close skips
        // the check.
        final String account = eltator_et_account.getText().toString().trim();
        if (v == eltator_iv_close_dia) {
            dismiss();
        } else if (TextUtils.isEmpty(account)) {
            ToastUtils.toastShow(getActivity(), "请输入账号");
        } else if (v == eltator_btn_get_code) {
            AccessRepository.provide().resetSendCode(account, new Contract.OnCommonCallback() {
                @Override
                public void onRequestSuccess(BaseDataV2 result) {
                    sessionId = result.getSessionId();
                    // The countdown starts only after the send succeeds.
                    eltator_btn_get_code.startTimer();
                    // The server's message is shown on success as well.
                    ToastUtils.toastShow(getActivity(), result.getErrorMessage());
                }

                @Override
                public void onDataNotAvailable(int code, String msg) {
                    ToastUtils.toastShow(getActivity(), msg);
                }
            });
        } else if (v == eltator_btn_next) {
            if (sessionId == null) {
                ToastUtils.toastShow(getActivity(), "请先获取验证码");
            } else if (TextUtils.isEmpty(eltator_et_input_code.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
            } else {
                AccessRepository.provide().resetVerifyCode(eltator_et_input_code.getText().toString().trim(), sessionId, new Contract.OnCommonCallback() {
                    @Override
                    public void onRequestSuccess(BaseDataV2 result) {
                        // Closed while the code was checked: no step is left to open.
                        if (getActivity() == null) {
                            return;
                        }
                        // The session id comes from the verify answer, not from the stored send
                        // session. The account is the one read on this click.
                        new TwSetPsdDialog(account, result.getSessionId(), null).show(getFragmentManager(), "twSetPsdDialog");
                        // The answer may arrive after the state is saved.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDataNotAvailable(int code, String msg) {
                        ToastUtils.toastShow(getActivity(), msg);
                    }
                });
            }
        }
    }
}
