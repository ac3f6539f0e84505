/*
 * Variant of the phone-number login panel that keeps the same two steps, requesting an SMS code
 * and then submitting it, but has no agreement row, no extra verification step and no interval or
 * login-error reports. The code request stores the server result in mResult, and the login request
 * sends its session id with the typed code, so a code must be requested first. On success the
 * account goes to the login controller with TwBaseInfo.gChannelId, and a register report follows
 * when the server flags one.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;

public class TwLoginByPhoneNunView_qudao extends FrameLayout implements View.OnClickListener {

    /**
     * In the Context constructor this is the same object as this view, because inflate with a root
     * returns that root.
     */
    private final View mView;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Activity mActivity;
    /**
     * Latest successful code result, null until one arrives; a failed request keeps the old one.
     */
    private CommentHttpResult mResult;

    public TwLoginByPhoneNunView_qudao(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), null);
    }

    /**
     * The context must be an Activity, since it is cast and used for toasts and dialogs; only this
     * constructor wires the buttons.
     */
    public TwLoginByPhoneNunView_qudao(Context context) {
        super(context);
        mActivity = (Activity) context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), this);
        initView();
    }

    private void initView() {
        mET_PhoneNumInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        if (v == mBtn_GetVerificationCode) {
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        }
    }

    private void getVerificationCode() {
        TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
        // Posts the phone text unchecked, leaving empty or malformed numbers for the server to
        // reject.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommentHttpResult>(CommentHttpResult.class) {

                    @Override
                    protected void onNext(CommentHttpResult t) {
                        // The countdown starts only after the server accepts the request, and
                        // mResult then holds this newest session.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = t;
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }

                    @Override
                    protected void onError(final int ret, final String msg) {
                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    private void doPhoneLogin() {
        // No stored result means no session id, so the user is asked to get a code first and
        // nothing is sent.
        if (mResult != null) {
            TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
            TwHttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionid())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onNext(LoginReturn results) {
                            // Passes TwBaseInfo.gChannelId where the other panels pass the fixed
                            // "1"; the call uses the global context cast to Activity, not
                            // mActivity.
                            TwLoginControl.getInstance().startFloatViewService((Activity) TwBaseInfo.gContext,
                                    results.getUname(), results.getPwd(), true, TwBaseInfo.gChannelId,
                                    results.getCancel_reset_login(), results.getCancel_reset_msg(), true);
                            // A register report is sent only when getReg() is exactly 1.
                            if (results.getReg() == 1) {
                                LogReportUtils.getDefault().onRegisterReport(results.getUname(), results.getUid());
                            }
                        }

                        @Override
                        protected void onError(final int ret, final String msg) {
                            // A failed login only shows the server message; unlike the other two
                            // panels, no login-error report is made here.
                            ToastUtils.toastShow(mActivity, msg);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }

    }
}
