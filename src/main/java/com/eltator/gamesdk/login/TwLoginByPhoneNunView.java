/*
 * Phone-number login panel: the user asks for an SMS code, then submits it, and a successful check
 * hands the returned account to the login controller to start the floating-view service. The code
 * request stores the server result in mResult, and the login request sends back its session id, so
 * a code must be requested before login can go ahead. When the SDK turns the agreement check on, a
 * row with a checkbox and a link is shown, and an unticked box blocks login. When the SDK asks for
 * extra verification, a VerificationCodeManager step runs before the login request.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;

@Deprecated
public class TwLoginByPhoneNunView extends FrameLayout implements View.OnClickListener {

    /**
     * Root that every widget lookup goes through; in the Context constructor it is this view
     * itself.
     */
    private final View mView;
    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Activity mActivity;
    /**
     * Result of the latest successful code request, null until one arrives. Its session id ties
     * the later login to that code, and a failed request leaves any earlier value in place.
     */
    private CommentHttpResult mResult;
    private View ilAcceptAgreement;
    private TextView eltator_tv_accept_agreement;
    /**
     * Stays null unless the agreement row is shown, and the login click skips the agreement check
     * while it is null.
     */
    private CheckBox eltator_cb_accept_agreement;

    public TwLoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), null);
    }

    /**
     * The context is cast to Activity and kept for toasts, dialogs and the verification manager,
     * so it must be an Activity; only this constructor sets mActivity and wires the listeners.
     */
    public TwLoginByPhoneNunView(Context context) {
        super(context);
        mActivity = (Activity) context;
        // With a non-null root, inflate adds the layout to this view and returns that root, so
        // mView is this FrameLayout here.
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), this);
        initView();
    }

    private void initView() {
        ilAcceptAgreement = mView.findViewById(TwUtils.addRInfo("id", "ilAcceptAgreement"));
        mET_PhoneNumInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        // The agreement row appears only when the SDK check is on and the layout has the row.
        // Example: with isCheck false the checkbox field stays null, so tapping login goes on
        // without any agreement tick.
        if(TwConnectSDK.getInstance().isCheck()&&ilAcceptAgreement!=null){
            eltator_cb_accept_agreement= mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
            eltator_tv_accept_agreement =  mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
            if(eltator_tv_accept_agreement!=null){
                // setFlags replaces every paint flag, anti-alias included, so anti-alias is set
                // again afterwards and only the underline is added.
                eltator_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                eltator_tv_accept_agreement.getPaint().setAntiAlias(true);
                eltator_tv_accept_agreement.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the web activity with BaseService.XIEYIHTML as its url extra.
                        getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("url", BaseService.XIEYIHTML));
                    }
                });
            }
            ilAcceptAgreement.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtn_GetVerificationCode) {
            LogReportUtils.getDefault().onIntervalReport("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            // The checks run in this order: an unticked agreement box stops login with a toast;
            // otherwise, if the SDK asks for verification, login waits for that step; otherwise
            // the login request is sent at once.
            if (eltator_cb_accept_agreement != null && !eltator_cb_accept_agreement.isChecked()) {
                ToastUtils.toastShow(mActivity, "请先阅读并同意用户及隐私协议");
            } else if (TwConnectSDK.getInstance().isNeedVerification()) {
                initVerification();
            } else {
                doPhoneLogin();
            }
        }
    }

    private void initVerification() {
        // On success the verification step goes straight on to doPhoneLogin; on failure nothing is
        // sent and no message is shown here.
        VerificationCodeManager verificationCodeManager = new VerificationCodeManager(mActivity, new VerificationCodeManager.VerifyAfterListener() {
            @Override
            public void verifySuccessfully() {
                doPhoneLogin();
            }

            @Override
            public void verificationFailed() {

            }
        });
        verificationCodeManager.initLoad();
    }

    private void getVerificationCode() {
        // Shows a loading dialog, then posts the phone text exactly as typed; there is no local
        // check for an empty or malformed number, so the server decides.
        TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommentHttpResult>(CommentHttpResult.class) {

                    @Override
                    protected void onNext(CommentHttpResult t) {
                        // The countdown starts and mResult is replaced only on success, so a later
                        // login uses the session id of the newest code.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = t;
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }

                    @Override
                    protected void onError(final int ret, final String msg) {
                        // On failure only the server message is shown; the timer does not start
                        // and mResult keeps any earlier result.
                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    private void doPhoneLogin() {
        // Without a stored code result there is no session id to send, so the user is told to get
        // a code first and no request goes out.
        if (mResult != null) {

            LogReportUtils.getDefault().onIntervalReport("90");
            TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
            // Sends the session id from the code request together with the typed code, and the
            // server checks the pair.
            TwHttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionid())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onNext(LoginReturn results) {
                            // Starts the service through the global TwBaseInfo.gContext cast to
                            // Activity rather than mActivity, passing the fixed string "1" where
                            // the _qudao panel passes TwBaseInfo.gChannelId.
                            TwLoginControl.getInstance().startFloatViewService((Activity) TwBaseInfo.gContext,
                                    results.getUname(), results.getPwd(), true, "1",
                                    results.getCancel_reset_login(), results.getCancel_reset_msg(), true);
                            // A register report with the returned name and uid is sent only when
                            // getReg() is exactly 1; any other value sends none.
                            if (results.getReg() == 1) {
                                LogReportUtils.getDefault().onRegisterReport(results.getUname(), results.getUid());
                            }
                        }

                        @Override
                        protected void onError(final int ret, final String msg) {
                            ToastUtils.toastShow(mActivity, msg);
                        }

                        @Override
                        public void onErrorData(int ret, String msg, String url, String params) {
                            // Keeps the adapter's own error handling, then also reports the failed
                            // login along with its url and params.
                            super.onErrorData(ret, msg, url, params);
                            LogReportUtils.getDefault().onLoginErrorReport(1, ret, msg, url, params);
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }

    }
}
