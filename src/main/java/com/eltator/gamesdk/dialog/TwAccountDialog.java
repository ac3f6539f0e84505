/*
 * Shows an account-center dialog whose buttons open further dialogs (change password, bind phone,
 * real-name, account upgrade), log out through an "unlogin" request, or open agreement pages in
 * TwCommonWebActivity. Which buttons are visible depends on the shared static session in
 * TwBaseInfo and on the init JSON cached in SPUtils. initView registers the fragment with EventBus
 * and onDestroyView unregisters it, so events reach it only while its view exists. An
 * AccountUpgradeEvent closes it and opens a prompt to log in again, while an AccountChangeEvent
 * only closes it.
 */
package com.eltator.gamesdk.dialog;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.callback.LogOutListener;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CheckBindPhonesBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

public class TwAccountDialog
        extends BaseDialogFragment
        implements View.OnClickListener {

    private TextView eltator_tv_top_title;
    private TextView eltator_tv_account_upgrade;
    private TextView eltator_change_psd;
    private TextView eltator_tv_binding_phone;
    private TextView eltator_tv_registration;
    private TextView eltator_tv_unsubscribe;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_agreement_privacy;
    private TextView eltator_tv_agreement_service;

    /**
     * Optional; it is called after a successful unlogin response and after the plugin's onLogout.
     * When it is null, only the plugin is told about the logout.
     */
    private LogOutListener logOutListener;

    public void setLogOutListener(LogOutListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account";
    }

    @Override
    public void initView(View view) {
        // Paired with the unregister in onDestroyView, which ties event delivery to the lifetime
        // of the view rather than of the fragment.
        EventBus.getDefault().register(this);
        eltator_tv_agreement_privacy = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_privacy"));
        eltator_tv_agreement_service = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_service"));
        eltator_tv_agreement_privacy.setOnClickListener(this);
        eltator_tv_agreement_service.setOnClickListener(this);
        // The cached init JSON is read with an empty default. Any missing level of the parsed data
        // leaves both agreement links at the layout's own visibility.
        String initbeforebean = (String) SPUtils.get(getActivity(), "initbeforebean数据", "");
        InitBeforeBean initBeforeBean = JsonUtils.fromJson(initbeforebean, InitBeforeBean.class);
        if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getUserOnceDetail() != null) {
            InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
            int winSwitch = userOnceDetail.getWinSwitch();
            // winSwitch can only make the links visible; no value here hides them.
            if (winSwitch == 1) {
                eltator_tv_agreement_privacy.setVisibility(View.VISIBLE);
                eltator_tv_agreement_service.setVisibility(View.VISIBLE);
            }
        }
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Non-Eltator channels other than "1" and "68" get a blue title; the background is cleared
        // first with the API-appropriate call, then the color is set.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            // API 15 is ICE_CREAM_SANDWICH_MR1, and View.setBackground exists only from API 16 on,
            // so older devices clear the background by setting a transparent color instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                eltator_tv_top_title.setBackground(null);
            } else {
                eltator_tv_top_title.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
        }


        // six quick taps on the title trigger a simulated report
        eltator_tv_top_title.setOnClickListener(new View.OnClickListener() {
            // startClickTime holds the time of the previous tap, not the first, so each gap is
            // measured separately. For example, taps at 0, 300, 550, 900, 1200 and 1500 ms all
            // fall within 600 ms of the tap before, so the count runs from 1 to 6 and the report
            // fires once at the sixth. Further quick taps go on to 7, 8 and so on without
            // reporting again.
            public long startClickTime = 0;
            int clickCount = 0;
            @Override
            public void onClick(View v) {
                long nextClickTime = System.currentTimeMillis();

                // A zero start time means no run of taps is in progress, so this tap begins a run
                // with a count of 1.
                if (startClickTime <= 0) {
                    startClickTime = System.currentTimeMillis();
                    clickCount++;
                } else if ((nextClickTime - startClickTime) < 600) {
                    startClickTime = System.currentTimeMillis();
                    clickCount++;
                    if (clickCount == 6) {
                        Log.i("eltator", "simulationReport");
                        LogReportUtils.getDefault().simulationReport();
                    }
                } else {
                    // A gap of 600 ms or more resets both values, and this tap is not counted, so
                    // the next tap starts a fresh run at 1.
                    startClickTime = 0;
                    clickCount = 0;
                }
            }
        });
        eltator_change_psd = view.findViewById(TwUtils.addRInfo("id", "eltator_change_psd"));
        eltator_change_psd.setOnClickListener(this);

        eltator_tv_binding_phone = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_binding_phone"));
        eltator_tv_binding_phone.setOnClickListener(this);

        eltator_tv_registration = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registration"));
        eltator_tv_registration.setOnClickListener(this);

        eltator_tv_unsubscribe = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_unsubscribe"));
        eltator_tv_unsubscribe.setOnClickListener(this);

        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_tv_account_upgrade = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_account_upgrade"));
        eltator_tv_account_upgrade.setOnClickListener(this);
        // Only the value 1 shows the upgrade entry. Any other value hides it. onEvent repeats this
        // same check after an upgrade.
        if (TwBaseInfo.isHaveAccountUpgrade == 1) {
            eltator_tv_account_upgrade.setVisibility(View.VISIBLE);
        } else {
            eltator_tv_account_upgrade.setVisibility(View.GONE);
        }
        // Both helpers read TwBaseInfo.gSessionObj. If there is no session, they leave the buttons
        // as the layout declares them.
        hideRealNameButton();
        hideBindPhoneButton();
        addViewInflateFinishReport(view, new String[]{"200"});
    }

    /**
     * 隐藏按钮
     */
    private void hideRealNameButton() {
        // A fcm of "1" hides the real-name button. Any other non-empty value shows it. This method
        // runs again after a successful real-name registration, so the button disappears if the
        // session has been updated to "1" by then.
        if (TwBaseInfo.gSessionObj != null && !TextUtils.isEmpty(TwBaseInfo.gSessionObj.getFcm())) {
            if (TwBaseInfo.gSessionObj.getFcm().equals("1")) {
                eltator_tv_registration.setVisibility(View.GONE);
            } else {
                eltator_tv_registration.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideBindPhoneButton() {
        if (TwBaseInfo.gSessionObj != null) {
            // A bindPhone of 1 hides the bind-phone entry. Any other value shows it.
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                eltator_tv_binding_phone.setVisibility(View.GONE);
            } else {
                eltator_tv_binding_phone.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Each branch sends its own interval report code before acting. Child dialogs are new
        // instances shown through this dialog's fragment manager, and this dialog is not
        // dismissed, so it stays open beneath them.
        if (eltator_change_psd == view) {
            LogReportUtils.getDefault().onIntervalReport("260");
            TwChangePsdDialog twChangePsdDialog = new TwChangePsdDialog();
            twChangePsdDialog.show(getFragmentManager(), "twUserCenterDialog");
        } else if (eltator_iv_close_dia == view) {
            dismiss();
        } else if (view == eltator_tv_binding_phone) {
            LogReportUtils.getDefault().onIntervalReport("300");
            TwBindingPhoneDialog twBindingPhoneDialog = new TwBindingPhoneDialog();
            twBindingPhoneDialog.show(getFragmentManager(), "twBindingPhoneDialog");
        } else if (view == eltator_tv_registration) {
            LogReportUtils.getDefault().onIntervalReport("340");
            final TwAuthenticationDialog twAuthenticationDialog = new TwAuthenticationDialog();
            twAuthenticationDialog.setReportAction("350");
            // Only the success callback has any effect here: it re-checks the session so the
            // real-name button can hide itself. Failure and cancel leave this dialog unchanged.
            twAuthenticationDialog.setRealNameRegisterCallBack(new TwAuthenticationDialog.RealNameRegisterCallBack() {
                @Override
                public void realNameRegisterSuccessfully() {
                    hideRealNameButton();
                }

                @Override
                public void realNameRegisterFailed() {

                }

                @Override
                public void realNameRegisterCancel() {

                }
            });
            twAuthenticationDialog.show(getFragmentManager(), "twAuthenticationDialog");
        } else if (view == eltator_tv_unsubscribe) {
            LogReportUtils.getDefault().onIntervalReport("370");

            TwLoadingDialog.showDialogForLoading(getActivity(), "正在注销", true);
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            // On success the order is: plugin onLogout, then the optional
                            // listener, then the stored "isautologin" flag is set to false, and
                            // finally this dialog is dismissed.
                            SDKPlugin.getInstance().getPluginResultListener().onLogout();
                            if (logOutListener != null) {
                                logOutListener.logOut();
                            }
                            SPUtils.put(mContext, "isautologin", false);
                            dismiss();
                        }

                        /**
                         * 请求之后 直接关闭提示
                         */
                        @Override
                        protected void onError(int ret, String msg) {
                            // On failure only the loading dialog is closed. The account dialog
                            // stays open, and none of the logout steps in onNext run.
                            super.onError(ret, msg);
                            TwLoadingDialog.cancelDialogForLoading();
                        }
                    });


        } else if (view == eltator_tv_account_upgrade) {
            LogReportUtils.getDefault().onIntervalReport("210");
            checkAccountUpgrade();
        }else if (view == eltator_tv_agreement_privacy) {
            //查看隐私协议
            String initbeforebean = (String) SPUtils.get(getActivity(), "initbeforebean数据", "");
            // The privacy link uses keyword entry 1, so the cached keyword list must hold at least
            // two entries; the service link below uses entry 0.
            InitBeforeBean initBeforeBean = JsonUtils.fromJson(initbeforebean, InitBeforeBean.class);
            if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getUserOnceDetail() != null) {
                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class)
                        .putExtra("url", userOnceDetail.getKeyword().get(1).getUrl()));

            }
        }else if (view == eltator_tv_agreement_service) {
            //查看服务协议
            String initbeforebean = (String) SPUtils.get(getActivity(), "initbeforebean数据", "");
            InitBeforeBean initBeforeBean = JsonUtils.fromJson(initbeforebean, InitBeforeBean.class);
            if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getUserOnceDetail() != null) {
                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class)
                        .putExtra("url", userOnceDetail.getKeyword().get(0).getUrl()));
            }
        }
    }

    /**
     * The upgrade check is only the bind-phone check; the server's answer decides which upgrade
     * dialog appears.
     */
    private void checkAccountUpgrade() {
        checkBindPhone();
    }

    //是否绑定手机号
    private void checkBindPhone() {
        // This loading dialog is opened with false as its last argument, while the logout one uses
        // true.
        TwLoadingDialog.showDialogForLoading(mContext, "正在加载", false);
        // The session id and uid are read from gSessionObj without a null check, so this request
        // needs a logged-in session to be present.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("checkBindPhones")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback<CheckBindPhonesBean>(CheckBindPhonesBean.class) {
                    @Override
                    protected void onNext(CheckBindPhonesBean bean) {
                        // A code of 1 opens the upgrade dialog, and a code of -16 opens the hint
                        // dialog with enter type 101. Any other code shows the server's message as
                        // a toast.
                        if (bean.getCode() == 1) {
                            TwAccountUpgradeDialog twAccountUpgradeDialog = new TwAccountUpgradeDialog();
                            twAccountUpgradeDialog.show(getFragmentManager(), "twAccountUpgradeDialog");
                        } else if (bean.getCode() == -16) {
                            TwAccountUpgradeHintDialog twAccountUpgradeHintDialog = new TwAccountUpgradeHintDialog();
                            twAccountUpgradeHintDialog.setEnterType(101);
                            twAccountUpgradeHintDialog.show(getFragmentManager(), "twAccountUpgradeHintDialog");
                        } else {
                            ToastUtils.toastShow(getActivity(), bean.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(getActivity(), msg);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in initView; once the view is gone, no more events are
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 账号升级后 提示用户重新登录
     *
     * @param twUpdateEvent
     */
    public void onEvent(AccountUpgradeEvent twUpdateEvent) {
        // The upgrade entry's visibility is refreshed from the shared flag before the dialog
        // closes. The dialog then hands off to a prompt that tells the user to log in with the new
        // account and password.
        if (TwBaseInfo.isHaveAccountUpgrade == 1) {
            eltator_tv_account_upgrade.setVisibility(View.VISIBLE);
        } else {
            eltator_tv_account_upgrade.setVisibility(View.GONE);
        }
        dismiss();
        TwLogoutAfterUpdataAccountDialog dialog = new TwLogoutAfterUpdataAccountDialog();
        dialog.setBackLoginNotifyText("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        dialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

    /**
     * With greenrobot EventBus, onEventMainThread is delivered on the main thread, while onEvent
     * runs on the thread that posted the event. The view updates in the AccountUpgradeEvent
     * handler therefore assume that event is posted from the main thread.
     */
    public void onEventMainThread(AccountChangeEvent accountChangeEvent) {
        dismiss();
    }
}
