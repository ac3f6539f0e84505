/*
 * Collects a new password twice, checks both entries and then sends a reset request carrying the
 * account name, the new password and the session id. On success it shows a toast, notifies the
 * optional callback, switches off the stored auto-login flag and closes. On failure it shows the
 * server's message and stays open. uname and sessionid travel in the fragment arguments and are
 * read back in initView, while the callback lives only in a field.
 */
package com.eltator.gamesdk.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.callback.ChangePsdCallBack;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;

/**
 * Dialog that sets a new password for an account identified by uname, using a session id obtained
 * earlier; both values are fixed at construction and kept in its arguments.
 */
public class TwSetPsdDialog extends BaseDialogFragment implements android.view.View.OnClickListener{

    /**
     * Filled from the arguments in initView, and null before that runs.
     */
    private String uname;
    private String sessionid;
    private TextView eltator_tv_top_title;
    private CustomEditText eltator_input_newpsd;
    private CustomEditText eltator_input_newpsd_again;
    private Button eltator_btn_set_psd;
    private ImageView eltator_iv_close_dia;
    /**
     * Optional, and null after the system recreates the dialog, so every use is guarded by a null
     * check.
     */
    private ChangePsdCallBack psdCallBack;

    /**
     * Used by the system when it recreates the fragment; uname and sessionid come back with its
     * arguments, the callback does not.
     */
    public TwSetPsdDialog() {
    }

    /**
     * Only this constructor sets the arguments that initView reads; the callback is kept in the
     * field alone.
     */
    public TwSetPsdDialog(String uname, String sessionid, ChangePsdCallBack psdCallBack) {
        Bundle bundle = new Bundle();
        bundle.putString("uname", uname);
        bundle.putString("sessionid", sessionid);
        setArguments(bundle);
        this.psdCallBack = psdCallBack;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_set_psd";
    }

    @Override
    public void initView(View view) {
        // getArguments() must be non-null here, which holds when the dialog was built with the
        // three-argument constructor or restored from it.
        uname = getArguments().getString("uname");
        sessionid = getArguments().getString("sessionid");
        // Each view id is looked up by resource type and name through TwUtils.addRInfo rather than
        // through generated R constants.
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        eltator_input_newpsd = view.findViewById(TwUtils.addRInfo("id", "eltator_input_newpsd"));
        eltator_input_newpsd_again = view.findViewById(TwUtils.addRInfo("id", "eltator_input_newpsd_again"));
        eltator_btn_set_psd = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_set_psd"));
        eltator_btn_set_psd.setOnClickListener(this);
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        // Channels other than "1" and "68", when not the Eltator channel, get a flat blue title bar
        // and button instead of the layout's drawable background.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            eltator_tv_top_title.setBackground(null);
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            eltator_btn_set_psd.setBackgroundColor(0xFF3389EC);
        }
        eltator_input_newpsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: first field empty, second field empty, then mismatch. The first
        // one that fails shows a toast and returns, so no request is sent.
        if (v == eltator_btn_set_psd) {
            if (TextUtils.isEmpty(eltator_input_newpsd.getText())) {
                // The field's hint doubles as the error text.
                Toast.makeText(getActivity(), eltator_input_newpsd.getHint(), Toast.LENGTH_SHORT).show();
                return ;
            }
            if (TextUtils.isEmpty(eltator_input_newpsd_again.getText())) {
                Toast.makeText(getActivity(), eltator_input_newpsd_again.getHint(), Toast.LENGTH_SHORT).show();
                return ;
            }
            // Emptiness was checked on the raw text, so input made only of spaces passes that
            // check and trims to an empty string. For example, "abc " and "abc" both become "abc"
            // and compare equal.
            String newpwd = eltator_input_newpsd.getText().toString().trim();
            String confirmpwd = eltator_input_newpsd_again.getText().toString().trim();
            if (!newpwd.equals(confirmpwd)) {
                Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return ;
            }
            toChangePsd();
        }
        // Closing sends no request and does not call the callback.
        if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * Posts action "getpwd_mobile_reset" with a progress dialog tied to the activity. The password
     * is read again from the first field and trimmed, so it is the same value that was validated.
     */
    private void toChangePsd() {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .isShowprogressDia(true, getActivity())
                .addDo("getpwd_mobile_reset")
                .addParams("uname", uname)
                .addParams("newpwd", eltator_input_newpsd.getText().toString().trim())
                .addParams("phpsessid", sessionid)
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData t) {
                        // The steps run in this order: toast, callback, auto-login flag, then
                        // dismiss. The callback therefore runs while the dialog is still attached.
                        Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
                        if (psdCallBack != null) {
                            psdCallBack.changePsdSucceed();
                        }
                        // Writes false under "isautologin" in the shared preferences through
                        // SPUtils.
                        SPUtils.put(mContext, "isautologin", false);
                        dismiss();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        // The error path only shows the message, so the user can edit the fields
                        // and retry.
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });

    }

}
