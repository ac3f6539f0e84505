/*
 * Lets a logged-in user bind a phone number in two server steps: request a code for the typed
 * number, then submit that code. Both requests carry the uname and session id from
 * TwBaseInfo.gSessionObj. On a successful bind the session's phone is updated, the dialog closes,
 * the optional BindPhoneListener hears of it and BindPhoneSwitchManager is initialised again. Back
 * press and outside touch are disabled, so the dialog closes only through the close icon or a
 * successful bind.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.user.BindPhoneSwitchManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;

/**
 * 绑定手机
 */
public class TwBindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional; when it is null a successful bind still updates the session and closes the dialog,
     * but nobody is called back.
     */
    private BindPhoneListener bindPhoneListener;
    private ImageView eltator_iv_close_dia;
    private CustomEditText eltator_account_phone;
    private CustomEditText eltator_et_input_code;
    private CountDownTimerButton eltator_btn_get_code;
    private Button eltator_btn_bind_phone;
    private TextView eltator_tv_top_title;


    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initView(View view) {
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_account_phone = view.findViewById(TwUtils.addRInfo("id", "eltator_account_phone"));
        eltator_et_input_code = view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));
        eltator_btn_get_code = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        eltator_btn_get_code.setOnClickListener(this);
        eltator_btn_bind_phone = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        eltator_btn_bind_phone.setOnClickListener(this);

        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        // Same channel rule as the other dialogs: restyle only when the channel is neither "1" nor
        // "68" and the build is not isEltator.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68"))
                && !ChannelControlManager.isEltator()) {

            // The title background is cleared before the blue color is applied; the get-code
            // button changes only its text color.
            eltator_tv_top_title.setBackground(null);
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            eltator_btn_bind_phone.setBackgroundColor(0xFF3389EC);
            eltator_btn_get_code.setTextColor(0xFF3389EC);
        }
        addViewInflateFinishReport(view, new String[]{"310"});
        // Back press and outside taps no longer dismiss, leaving the close icon and a successful
        // bind as the ways out.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_btn_get_code) {
            // An empty phone field shows the field's own hint as the toast, so the prompt text
            // comes from the layout.
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The "320" report is sent only after the phone check passes, right before the
                // code request.
                LogReportUtils.getDefault().onIntervalReport("320");
                getPhoneCode();
            }

        } else if (v == eltator_btn_bind_phone) {
            // The fields are checked in order, so with both empty only the phone hint appears;
            // "330" is reported only once both hold text.
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(eltator_et_input_code.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_code.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("330");
            bindPhone();
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    private void bindPhone() {
        // The bind request sends the code, uname and session id but not the phone number, and
        // shows a progress dialog with the given text while it runs.
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在绑定手机...")
                .addParams("code", eltator_et_input_code.getText().toString().trim())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData t) {
                        ToastUtils.toastShow(getActivity(), "手机绑定成功");
                        // The phone stored in the session is read from the field when the reply
                        // arrives, trimmed, so it is whatever the field holds at that moment.
                        TwBaseInfo.gSessionObj.setPhone(eltator_account_phone.getText().toString().trim());
                        // The dialog is dismissed before the listener is told with code 200 and
                        // before BindPhoneSwitchManager is called with the activity and 4.
                        dismiss();

                        if (bindPhoneListener != null) {
                            bindPhoneListener.bindPhone(200, "手机绑定成功");
                        }
                        BindPhoneSwitchManager.getDefault().initBindPhoneSwitch(getActivity(), 4);

                    }


                    @Override
                    protected void onError(int ret, String msg) {
                        // A failure only shows the server message; the dialog stays open with its
                        // input, so the user can retry.
                        ToastUtils.toastShow(getActivity(), msg);
                    }
                });
    }

    private void getPhoneCode() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在获取验证码...")
                .addParams("phone", eltator_account_phone.getText().toString().trim())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData t) {
                        Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // The countdown on the code button starts only after the server accepts
                        // the request, not on the tap itself.
                        eltator_btn_get_code.startTimer();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Receives a result code and a message; the code shown calls it only on success, passing 200
     * and a success text.
     */
    public interface BindPhoneListener {

        void bindPhone(int resultSuccess, String msg);
    }
}
