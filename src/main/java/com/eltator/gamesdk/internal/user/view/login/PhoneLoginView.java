/*
 * Builds the phone-number login panel: it inflates a layout looked up by resource name, sends its
 * clickable widgets to one onClick handler, and hides the register entry when cached init data
 * sets regHidden to 1. Clicks become LoginEvent posts on the default EventBus, so moving between
 * screens is left to whoever subscribes to those events. A valid, agreed phone number leads to a
 * code-15 event, either at once or only after a VerificationCodeManager check, depending on
 * TwConnectSDK.isNeedVerification().
 */
package com.eltator.gamesdk.internal.user.view.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.internal.user.model.login.PhoneLoginViewModel;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.utils.UserGuidanceUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private PhoneLoginViewModel mPhoneLoginViewModel;
    private EditText mEditTextPhone;
    private CheckBox mCheckBoxAcceptAgreement;
    private Button mButtonNext;
    private LinearLayout mLinearLayoutAccountLogin;
    private LinearLayout mLinearLayoutRegister;
    private RelativeLayout mRelativeLayoutAcceptAgreement;
    private TextView mTextViewAgreementText;
    private View mView;
    private Context context;
    /**
     * Held weakly so the view does not keep its Activity alive; initVerification reads it again
     * later.
     */
    private WeakReference<Activity> weakReference;
    public PhoneLoginView(@NonNull Activity context) {
        super(context);
        weakReference=new WeakReference<>(context);
        // Called right after the reference is made, so get() here returns the constructor's
        // argument.
        initView(weakReference.get());
    }
    private void initView(Context context) {
        this.context=context;
        // The view model gets this view before any widget is looked up.
        mPhoneLoginViewModel = new PhoneLoginViewModel(this);
        // TwUtils.addRInfo resolves resources by type and name at run time, so a renamed layout or
        // id fails only when this runs, not at build time; inflate attaches the layout to this
        // FrameLayout, so lookups on mView find its children.
        mView = inflate(context, TwUtils.addRInfo(context.getApplicationContext(), "layout", "eltator_view_login_phone"), this);

        mEditTextPhone = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_ev_phone"));
        mEditTextPhone.setOnClickListener(this);
        mCheckBoxAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        mCheckBoxAcceptAgreement.setOnClickListener(this);
        mButtonNext = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_phone_login_btn_next"));
        mButtonNext.setOnClickListener(this);
        mLinearLayoutAccountLogin = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_ll_account_login"));
        mLinearLayoutAccountLogin.setOnClickListener(this);
        mLinearLayoutRegister = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "tanwna_ll_register"));
        mLinearLayoutRegister.setOnClickListener(this);
        mRelativeLayoutAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_rl_accept_agreement"));
        mRelativeLayoutAcceptAgreement.setOnClickListener(this);
        mTextViewAgreementText = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_tv_agreement_text"));
        mCheckBoxAcceptAgreement = mView.findViewById(TwUtils.addRInfo(context.getApplicationContext(), "id", "eltator_cb_accept_agreement"));
        UserGuidanceUtils.handlerAgreementOnUserGuidance(getContext(), mTextViewAgreementText);
        // The cached init response is read as a JSON string with an empty default; the null checks
        // below cover a missing bean, data or ui config, and in each of those cases the register
        // entry stays visible.
        String initBeanJson=(String) SPUtils.get(context,"INITLOGINDATA","");
        InitBean initBean= JsonUtils.fromJson(initBeanJson, InitBean.class);
        if (initBean!=null&&initBean.getData()!=null&&initBean.getData().getUiConfig()!=null){
            // Only the value 1 hides the register entry; any other value leaves it shown.
            if(initBean.getData().getUiConfig().getRegHidden()==1){
                mLinearLayoutRegister.setVisibility(GONE);
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Checks run in order, phone format first and then the agreement box, so a bad number is
        // reported even when the box is unchecked.
        if (view == mButtonNext) {
            if (!TwUtils.isMobileNumber(mEditTextPhone.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入正确手机号码");
                return;
            }
            if (mCheckBoxAcceptAgreement.isChecked()) {

                // Both branches end in the same code-15 event carrying the typed number; with
                // verification on, that event is posted only from the success callback.
                if (TwConnectSDK.getInstance().isNeedVerification()) {
                    initVerification();
                }else{
                    EventBus.getDefault().post(new LoginEvent(mEditTextPhone.getText().toString(), 15));
                }
            } else {
                ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
            }
        } else if (view == mLinearLayoutAccountLogin) {
            // The account and register links post fixed labels with codes 12 and 13 and skip the
            // phone and agreement checks.
            EventBus.getDefault().post(new LoginEvent("account login", 12));
        } else if (view == mLinearLayoutRegister) {
            EventBus.getDefault().post(new LoginEvent("register", 13));
        }else if (view==mRelativeLayoutAcceptAgreement){
            // Tapping anywhere on the agreement row flips the checkbox, the same as tapping the
            // box itself.
            mCheckBoxAcceptAgreement.setChecked(!mCheckBoxAcceptAgreement.isChecked());
        }
    }

    /**
     * A new VerificationCodeManager is built on each tap, and the number is read from the field
     * again when verification succeeds, so any edit made during verification is what gets posted;
     * a failed verification posts nothing.
     */
    private void initVerification() {

        VerificationCodeManager verificationCodeManager=new VerificationCodeManager(weakReference.get(), new VerificationCodeManager.VerifyAfterListener() {
            @Override
            public void verifySuccessfully() {
                EventBus.getDefault().post(new LoginEvent(mEditTextPhone.getText().toString(), 15));
            }

            @Override
            public void verificationFailed() {

            }
        });

        verificationCodeManager.initLoad();
    }
}
