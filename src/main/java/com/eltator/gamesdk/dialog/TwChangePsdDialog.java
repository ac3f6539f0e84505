/*
 * Changes the logged-in user's password. The confirm button validates three fields, then posts the
 * old and new password with the session's uname and session id. On success it turns off auto-login
 * and opens TwLogoutAfterUpdataAccountDialog. That dialog's LogOutListener posts an
 * AccountChangeEvent on EventBus and only then dismisses this dialog, so both stay stacked until
 * logOut is called. Back press and outside touch are disabled.
 */
package com.eltator.gamesdk.dialog;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.callback.LogOutListener;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

public class TwChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText eltator_old_psd;
    private CustomEditText eltator_new_psd;
    private CustomEditText eltator_again_new_psd;
    private ImageView eltator_iv_close_dia;
    private Button eltator_btn_login_account;
    private TextView eltator_tv_top_title;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_changepsd";
    }

    @Override
    public void initView(View view) {
        eltator_old_psd = view.findViewById(TwUtils.addRInfo("id", "eltator_old_psd"));
        eltator_new_psd = view.findViewById(TwUtils.addRInfo("id", "eltator_new_psd"));
        eltator_again_new_psd = view.findViewById(TwUtils.addRInfo("id", "eltator_again_new_psd"));
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_btn_login_account = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
        eltator_btn_login_account.setOnClickListener(this);
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Restyle only when the channel is neither "1" nor "68" and the build is not isEltator.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68"))
                && !ChannelControlManager.isEltator()) {
            // View.setBackground exists only from API 16, so older devices clear the title with a
            // transparent color; the blue set right after replaces either.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                eltator_tv_top_title.setBackground(null);
            } else {
                eltator_tv_top_title.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            eltator_btn_login_account.setBackgroundColor(0xFF3389EC);
        }

        initListener();
        addViewInflateFinishReport(view, new String[]{"280"});
        // Leaves the close icon and the logout flow after a successful change as the only ways to
        // close this dialog.
        setCancelable(false);
    }

    private void initListener() {

    }


    @Override
    public void onClick(View v) {
        if (v == eltator_btn_login_account) {
            // Fields are checked top to bottom, and the first empty one shows its own hint as the
            // toast, so only one prompt appears per tap.
            if (TextUtils.isEmpty(eltator_old_psd.getText())) {
                Toast.makeText(getActivity(), eltator_old_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(eltator_new_psd.getText())) {
                Toast.makeText(getActivity(), eltator_new_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(eltator_again_new_psd.getText())) {
                Toast.makeText(getActivity(), eltator_again_new_psd.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The "290" report fires once all three fields hold text and before the match check,
            // so a mismatched attempt is still reported.
            LogReportUtils.getDefault().onIntervalReport("290");
            // Values are trimmed before comparing and sending. For example, a new password "abc "
            // and a confirmation "abc" count as matching, and "abc" is sent.
            String oldpwd = eltator_old_psd.getText().toString().trim();
            String newpwd = eltator_new_psd.getText().toString().trim();
            String confirmpwd = eltator_again_new_psd.getText().toString().trim();
            if (!newpwd.equals(confirmpwd)) {
                Toast.makeText(getActivity(), "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The request is sent only when Util.isFastDoubleClick with 300L returns false;
            // otherwise the tap is dropped with no message.
            if (!Util.isFastDoubleClick(300L)) {
                TwHttpUtils.getInstance().postBASE_URL().addDo("password")
                        .isShowprogressDia(true, getActivity(), "密码修改中...")
                        .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                        .addParams("pwd", oldpwd)
                        .addParams("newpwd", newpwd)
                        .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                        .build()
                        .execute(new Callback<BaseData>(BaseData.class) {

                            @Override
                            protected void onNext(BaseData t) {
                                ToastUtils.toastShow(getActivity(), "修改密码成功");
                                // The "isautologin" flag is stored as false through SPUtils before
                                // the logout notice is shown.
                                SPUtils.put(mContext, "isautologin", false);
                                initLoginOut();
                            }


                            @Override
                            protected void onError(int ret, String msg) {
                                // On failure the server message is shown, and the fields keep
                                // their input for another try.
                                ToastUtils.toastShow(getActivity(), msg);
                            }
                        });

            }

        } else if (eltator_iv_close_dia == v) {
            dismiss();
        }
    }

    /**
     * Builds the notice shown after a successful change; this dialog stays open underneath until
     * the listener's logOut runs.
     */
    private void initLoginOut() {
        TwLogoutAfterUpdataAccountDialog logOutDialog = new TwLogoutAfterUpdataAccountDialog();
        logOutDialog.setLogOutListener(new LogOutListener() {
            @Override
            public void logOut() {
                // The event carries the uname still held in the session, read at the moment logOut
                // is called.
                AccountChangeEvent exitEvent = new AccountChangeEvent(TwBaseInfo.gSessionObj.getUname());
                EventBus.getDefault().post(exitEvent);
                dismiss();
            }
        });
        logOutDialog.setBackLoginNotifyText("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
        // The notice is shown through this fragment's manager, so this fragment is still attached
        // when the request succeeds.
        logOutDialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }


}
