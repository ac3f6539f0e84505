/*
 * Last reset step: two new-password fields, each with a checkbox that shows or hides its text. On
 * "next" the trimmed entries must match, and uname and session are taken from the JSON passed in
 * by the caller before ResetPasswordViewModel.reset is called behind a loading dialog. The onReset
 * callback cancels the dialog, then either toasts the error or turns off auto-login in
 * preferences, toasts the server's message and posts LoginEvent code 12. The JSON is parsed once
 * in the constructor and read again on each click.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.model.password.ResetPasswordViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordView extends FrameLayout implements View.OnClickListener, ResetPasswordViewModel.IResetPassword {

    private View mView;
    private Button nextBtn;
    private EditText pwdEv;
    private EditText pwdRepeatEv;
    private CheckBox pwdStateCv;
    private CheckBox pwdRepeatStateCv;
    private ResetPasswordViewModel resetPasswordViewModel;
    private WeakReference<Activity> weakReference;
    private JSONObject usrInfo;

    public ResetPasswordView(Activity context,String usrJsonInfo) {
        super(context);
        try {
            // A parse failure is only printed and leaves usrInfo unset.
            usrInfo = new JSONObject(usrJsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The view model is created with this view as its IResetPassword callback.
        resetPasswordViewModel = new ResetPasswordViewModel(this);
        weakReference = new WeakReference<>(context);
        initView(context);
    }

    private void initView(Context context) {
        mView = inflate(weakReference.get(), TwUtils.addRInfo(context, "layout", "eltator_view_reset_password"), this);
        pwdEv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_ev_new"));
        pwdRepeatEv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_ev_new_repeat"));
        pwdStateCv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_cb_new"));
        initCbStateSelectorCb(pwdStateCv,pwdEv);
        pwdRepeatStateCv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_cb_new_repeat"));
        initCbStateSelectorCb(pwdRepeatStateCv,pwdRepeatEv);
        nextBtn = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_btn_next"));
        nextBtn.setOnClickListener(this);
    }

    /**
     * The same listener logic is bound to each checkbox and field pair, so the two fields toggle
     * on their own.
     */
    private void initCbStateSelectorCb(CheckBox checkBox,final EditText editText) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Checked shows plain text; unchecked goes back to dots.
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置为可见密码
                }else{
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置为隐藏密码
                }
                // Swapping the transformation method can move the caret, so it is put back at the
                // end of the text.
                editText.setSelection(editText.length());
            }
        });
    }

    @Override
    public void onReset(BaseDataV2 baseData, String error) {
        TwLoadingDialog.cancelDialogForLoading();
        // A non-empty error means failure, and baseData is not read in that case.
        if(!TextUtils.isEmpty(error)) {
            ToastUtils.toastShow(weakReference.get(), error);
        }else {//修改成功切换登录页面
            // If the activity has gone, the preference write is skipped, but the toast and event
            // still happen.
            if (weakReference.get()!=null){
                SPUtils.put(weakReference.get(), "isautologin", false);
            }
            ToastUtils.toastShow(getContext(), baseData.getErrorMessage());
            EventBus.getDefault().post(new LoginEvent("account login", 12));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == nextBtn){
            String pwd = pwdEv.getText().toString().trim();
            String pwdRepeat = pwdRepeatEv.getText().toString().trim();

            // Both sides are trimmed first, so "abc " and "abc" count as equal, and two empty
            // fields also match and go on.
            if(!pwd.equals(pwdRepeat)){
                ToastUtils.toastShow(weakReference.get(), "您两次输入的密码不一致!");
            }else {

                // optString gives "" for a missing key, so a missing uname or session leads to the
                // error toast.
                String uName = usrInfo.optString("uname");
                String session = usrInfo.optString("session");
                if(!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(session)) {
                    TwLoadingDialog.showDialogForLoading(weakReference.get(), "修改中...", false);
                    // The trimmed text that passed the match check is sent.
                    resetPasswordViewModel.reset(uName, pwd, session);
                }else {
                    ToastUtils.toastShow(weakReference.get(),"参数异常~请返回上一层重试");
                }
            }
        }
    }
}
