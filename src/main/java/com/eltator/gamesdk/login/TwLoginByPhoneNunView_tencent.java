/*
 * Phone-number login panel hosted by a TwLoginMobileBaseDialog: the user requests an SMS code and
 * then submits it, and a successful check starts the floating-view service and closes the dialog.
 * The code result is stored in mResult, and its session id is sent with the typed code, so a code
 * must be requested first. A back text and a back image both leave the panel and hand control to
 * twTencentLogin. The panel also shows the SDK version code.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.dialog.TwLoginMobileBaseDialog;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;

public class TwLoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {

    private final View mView;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Activity mActivity;
    private CommentHttpResult mResult;
    private TextView eltator_tv_backtologintype;
    private ImageView eltator_img_backtologintype;
    private TextView eltator_tv_sdkversion;
    /**
     * Dialog that hosts this panel, set only by the dialog constructor; a successful login and
     * both back actions dismiss it.
     */
    private TwLoginMobileBaseDialog mLoginDialog;

    public TwLoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_tencent"), null);
    }

    /**
     * The context must be an Activity, because it is cast and kept, and its fragment manager is
     * used when going back.
     */
    public TwLoginByPhoneNunView_tencent(Context context, TwLoginMobileBaseDialog dialog) {
        super(context);
        mLoginDialog = dialog;
        mActivity = (Activity) context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_tencent"), this);
        initView();
    }

    private void initView() {
        // Looked up on this view rather than mView; both search the same children, because inflate
        // with a root returns that root.
        eltator_img_backtologintype = findViewById(TwUtils.addRInfo("id", "eltator_img_backtologintype"));
        eltator_tv_backtologintype = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_backtologintype"));
        eltator_tv_sdkversion = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_sdkversion"));

        // Shows the version code with a leading v.
        eltator_tv_sdkversion.setText("v" + TwVersion.getVersionCode());
        mET_PhoneNumInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        // The back text and the back image share one click branch, so either one leaves the panel.
        eltator_tv_backtologintype.setOnClickListener(this);
        eltator_img_backtologintype.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtn_GetVerificationCode) {
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        } else if (v == eltator_tv_backtologintype || v == eltator_img_backtologintype) {
            // Going back closes this dialog (at once, so the login below does not find it still
            // added), turns off auto login so the saved account is not used straight away, and
            // restarts the Tencent login with "1".
            mLoginDialog.dismissAllowingStateLoss();
            mActivity.getFragmentManager().executePendingTransactions();
            SPUtils.put(mActivity, "isautologin", false);
            TwLoginControl.getInstance().twTencentLogin(mActivity, "1");
        }
    }

    private void getVerificationCode() {
        TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
        // Posts the typed phone text as it is, with no local check for an empty or malformed
        // number.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommentHttpResult>(CommentHttpResult.class) {

                    @Override
                    protected void onNext(CommentHttpResult t) {
                        // Starts the countdown and replaces mResult only on success, so login uses
                        // the newest session id; a failed request keeps any earlier one.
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
        // Without a stored code result no session id exists, so the user is told to get a code
        // first and nothing is sent.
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
                            // Passes the fixed "1" and uses the global context cast to Activity
                            // rather than mActivity.
                            TwLoginControl.getInstance().startFloatViewService((Activity) TwBaseInfo.gContext,
                                    results.getUname(), results.getPwd(), true, "1",
                                    results.getCancel_reset_login(), results.getCancel_reset_msg(), true);
                            if (results.getReg() == 1) {
                                LogReportUtils.getDefault().onRegisterReport(results.getUname(), results.getUid());
                            }
                            // The dialog closes only after the float-view start and any register
                            // report; on failure it stays open so the user can retry.
                            mLoginDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        protected void onError(final int ret, final String msg) {
                            ToastUtils.toastShow(mActivity, msg);
                        }

                        @Override
                        public void onErrorData(int ret, String msg, String url, String params) {
                            super.onErrorData(ret, msg, url, params);
                            // Runs the adapter's own handling first, then sends a login-error
                            // report with the url and params.
                            LogReportUtils.getDefault().onLoginErrorReport(1, ret, msg, url, params);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }

    }
}
