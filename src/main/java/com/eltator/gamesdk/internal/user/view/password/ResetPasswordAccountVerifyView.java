/*
 * First reset-password step: collects an account name, pre-filled when the caller passes one, and
 * on "next" asks ResetPasswordAccountVerifyViewModel to check it. The view model is built with
 * this view, and the public checkAccountSuccess and requestFail methods take its results. On
 * success the view posts a LoginEvent on the default EventBus: code 17 with a JSON object of
 * account and phone when the response holds a phone, otherwise code 20 with the bare account.
 * Which screen comes next is up to whoever handles LoginEvent.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.internal.user.model.password.ResetPasswordAccountVerifyViewModel;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ResetPasswordAccountVerifyView extends FrameLayout implements View.OnClickListener {

    private View mView;
    private EditText accountEv;
    private Button pwdNextBtn;
    private ResetPasswordAccountVerifyViewModel resetPasswordAccountVerifyViewModel;
    private WeakReference<Activity> weakReference;

    public ResetPasswordAccountVerifyView(Activity context,String account) {
        super(context);
        weakReference = new WeakReference<>(context);
        // The view model is created before initView, so it already holds this view when the layout
        // is built.
        resetPasswordAccountVerifyViewModel = new ResetPasswordAccountVerifyViewModel(this);
        initView(context);
        // A null or empty account leaves the field blank for the user to fill in.
        if (!TextUtils.isEmpty(account)){//有账号就设置默认账号
            accountEv.setText(account);
        }
    }

    private void initView(Context context) {
        // The weak reference was set just above, so it still holds the activity here.
        mView = inflate(weakReference.get(), TwUtils.addRInfo(context, "layout", "eltator_view_reset_password_account_verify"), this);
        accountEv = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev"));
        pwdNextBtn = mView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_reset_password_account_verify_ev_btn_next"));
        pwdNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == pwdNextBtn) {//下一步
            if(TextUtils.isEmpty(accountEv.getText().toString())) {
                ToastUtils.toastShow(getContext(), "请输入账号");
            }else {
                // The cast holds because the only constructor takes an Activity as the context.
                resetPasswordAccountVerifyViewModel.checkAccount((Activity)getContext(), accountEv.getText().toString());
            }
        }
    }

    public void requestFail(int code, String message) {
        // The code and message are shown together in one toast, with no retry.
        ToastUtils.toastShow(getContext(), "错误码："+code+"   "+message);
    }

    public void checkAccountSuccess(CheckAccountHasPhoneBean bean) {

        // The field is read again when the result comes back, so if the user has cleared it by
        // then nothing is posted, and if they edited it the new text is what gets sent on.
        if (!TextUtils.isEmpty(accountEv.getText())){


            // A null bean, null data or empty phone all take the no-phone branch.
            if (bean!=null
                    && bean.getData() != null
                    && !TextUtils.isEmpty(bean.getData().getPhone())){//账号绑定了手机，转到手机验证
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("account", accountEv.getText().toString());
                    jsonObject.put("phone", bean.getData().getPhone());
                    EventBus.getDefault().post(new LoginEvent(jsonObject.toString(), 17));
                }catch (Exception e) {
                    // If building the JSON throws, the exception is only printed and no event is
                    // posted.
                    e.printStackTrace();
                }
            }else {//账号没有绑定手机
                EventBus.getDefault().post(new LoginEvent(accountEv.getText().toString(), 20));
            }

        }
    }
}
