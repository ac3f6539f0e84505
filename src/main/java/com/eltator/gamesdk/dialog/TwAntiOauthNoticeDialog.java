/*
 * Shows a notice dialog that cannot be cancelled, with its message and button labels taken from an
 * AntiOauthContent object, and hides each button whose label is empty. show() builds the fragment
 * on the UI thread, passes the content and message through fragment arguments, and sets the static
 * isShowing flag, which onDismiss clears and TwAuthenticationDialog.show also checks. initView
 * registers with EventBus and onDestroy unregisters, so while the dialog is live a successful
 * AntiOauthEvent closes it. Clicks either open AuthenticationDialog, close the notice, report a
 * logout to the plugin listener, or end the process.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AntiOauthEvent;
import com.eltator.gamesdk.internal.user.AuthenticationDialog;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class TwAntiOauthNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle keys; show() writes both and initView reads them back, so the two must keep matching
     * strings.
     */
    private static final String ARG_ANTI_OAUTH_BUTTON = "ARG_ANTI_OAUTH_BUTTON";// 防沉迷按钮相关的参数
    private static final String ARG_ANTI_OAUTH_MSG = "ARG_ANTI_OAUTH_MSG";// 防沉迷文案字段

    private TextView eltator_tv_top_title;
    private Button eltator_btn_authenticate;// 去认证
    private TextView eltator_txt_authentication_content;
    private Button eltator_btn_authenticate_dismiss;// 免费试玩
    private Button eltator_btn_authenticate_logout;// 切换账号
    private Button eltator_btn_authenticate_exit;// 退出游戏
    private ImageView eltator_iv_close_dia;

    private AntiOauthContent antiOauthContent;

    /**
     * Shared static flag: set once show() has posted the fragment, cleared in onDismiss; show()
     * returns early while it is true.
     */
    public static boolean isShowing = false;

    /**
     * Returns without showing when the activity is null or finishing, the content is null, or a
     * notice is already marked as showing. A null or empty msg leaves the layout's default text in
     * place.
     */
    public static void show(final Activity activity, final AntiOauthContent antiOauthContent, final String msg) {
        if (activity == null || activity.isFinishing())
            return;
        if (antiOauthContent == null)
            return;
        if (isShowing) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TwAntiOauthNoticeDialog antiOauthNoticeDialog = new TwAntiOauthNoticeDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ARG_ANTI_OAUTH_BUTTON, antiOauthContent);
                    bundle.putString(ARG_ANTI_OAUTH_MSG, msg);
                    antiOauthNoticeDialog.setArguments(bundle);
                    antiOauthNoticeDialog.show(activity.getFragmentManager(), "antiOauthNoticeDialog");

                    // Set only after show() returns without throwing; on an exception the flag
                    // stays false, so a later call can try again.
                    isShowing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_antioauthnotice_tips";
    }

    @Override
    public void initView(View view) {
        // Back press and outside taps do nothing; only the visible controls or a successful
        // AntiOauthEvent close the dialog.
        setCancelable(false);

        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // AntiOauthEvent posts.
        EventBus.getDefault().register(this);

        // IDs are resolved by name at runtime, so the layout must declare these names; the five
        // clickable views get listeners below without null checks.
        eltator_btn_authenticate = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate"));
        eltator_btn_authenticate_dismiss = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_dismiss"));
        eltator_btn_authenticate_logout = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_logout"));
        eltator_btn_authenticate_exit = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_authenticate_exit"));

        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close_dia"));
        eltator_txt_authentication_content = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_txt_authentication_content"));
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_top_title"));

        /**
         * 文案滑动需要设置此方法
         */
        if(eltator_txt_authentication_content != null){
            // Lets a long message scroll inside the TextView.
            eltator_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        eltator_btn_authenticate.setOnClickListener(this);
        eltator_btn_authenticate_logout.setOnClickListener(this);
        eltator_btn_authenticate_exit.setOnClickListener(this);
        eltator_btn_authenticate_dismiss.setOnClickListener(this);
        eltator_iv_close_dia.setOnClickListener(this);


        // 根据渠道改变
        if (TextUtils.isEmpty(TwBaseInfo.gChannelId)) {
            int channelId = TWHttpUtils.getIntFromMetaData(getActivity().getApplication(), "ELTATOR_CHANNELID");
            if (channelId == 0) {
                channelId = 67;
            }
            TwBaseInfo.gChannelId = Integer.toString(channelId);
        }

        // 非玩网渠道
        if (!"1".equals(TwBaseInfo.gChannelId) && !"68".equals(TwBaseInfo.gChannelId) && !ChannelControlManager.isEltator()) {
            if (eltator_tv_top_title != null) {
                // The background is cleared by the API-level-appropriate call first, then replaced
                // by the solid colour on the next lines.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    eltator_tv_top_title.setBackground(null);
                }else{
                    eltator_tv_top_title.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                eltator_tv_top_title.setBackgroundColor(0xff3389ec);
            }

            eltator_btn_authenticate.setBackgroundColor(0xff3389ec);
            eltator_btn_authenticate_exit.setBackgroundColor(0xff3389ec);
            eltator_btn_authenticate_dismiss.setTextColor(0xff3389ec);
            eltator_btn_authenticate_logout.setTextColor(0xff3389ec);
        }

        Bundle bundle = getArguments();
        // Reads the content back into the field; without arguments every button keeps its layout
        // defaults.
        if (bundle != null && (antiOauthContent = (AntiOauthContent) bundle.getSerializable(ARG_ANTI_OAUTH_BUTTON))!=null) {
            String msg = bundle.getString(ARG_ANTI_OAUTH_MSG);
            if(!TextUtils.isEmpty(msg)){
                eltator_txt_authentication_content.setText(msg);
            }
            // Each action appears only when its label is non-empty: nameFcm drives authenticate,
            // appLogout drives exit, userLogout drives switch account, userBack drives free play
            // and the close icon.
            if (!TextUtils.isEmpty(antiOauthContent.getNameFcm())) {
                eltator_btn_authenticate.setText(antiOauthContent.getNameFcm());
            } else {
                eltator_btn_authenticate.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(antiOauthContent.getAppLogout())) {
                eltator_btn_authenticate_exit.setText(antiOauthContent.getAppLogout());
                eltator_btn_authenticate_exit.setVisibility(View.VISIBLE);
            } else {
                eltator_btn_authenticate_exit.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(antiOauthContent.getUserLogout())) {
                // When userLogout is the only non-empty label, the switch-account button gets the
                // rounded drawable and white text. Example: nameFcm="", appLogout="", userBack="",
                // userLogout="X" gives a highlighted logout button.
                if( TextUtils.isEmpty(antiOauthContent.getNameFcm()) &&  TextUtils.isEmpty(antiOauthContent.getAppLogout()) && TextUtils.isEmpty(antiOauthContent.getUserBack())){
                    // 设置重要按钮 颜色不一样
                    Drawable drawable = mContext.getResources().getDrawable(TwUtils.addRInfo(mContext,"drawable","eltator_shape_all_round"));
                    eltator_btn_authenticate_logout.setBackground(drawable);
                    eltator_btn_authenticate_logout.setTextColor(0xffffffff);
                }

                eltator_btn_authenticate_logout.setVisibility(View.VISIBLE);
                eltator_btn_authenticate_logout.setText(antiOauthContent.getUserLogout());
            } else {
                eltator_btn_authenticate_logout.setVisibility(View.GONE);
            }

            // With an empty userBack both free play and the close icon are hidden; if all four
            // labels are empty no control remains and only a successful AntiOauthEvent can close
            // the dialog.
            if (TextUtils.isEmpty(antiOauthContent.getUserBack())) {
                eltator_iv_close_dia.setVisibility(View.GONE);
                eltator_btn_authenticate_dismiss.setVisibility(View.GONE);
            }else{
                // Same highlight rule as above, applied when userBack is the only non-empty label.
                if(TextUtils.isEmpty(antiOauthContent.getNameFcm()) &&  TextUtils.isEmpty(antiOauthContent.getAppLogout()) && TextUtils.isEmpty(antiOauthContent.getUserLogout())){
                    // 设置重要按钮 颜色不一样
                    Drawable drawable = mContext.getResources().getDrawable(TwUtils.addRInfo(mContext,"drawable","eltator_shape_all_round"));
                    eltator_btn_authenticate_dismiss.setBackground(drawable);
                    eltator_btn_authenticate_dismiss.setTextColor(0xffffffff);
                }

                eltator_btn_authenticate_dismiss.setText(antiOauthContent.getUserBack());
            }
        }

        // Reports that the view was inflated, with "130" as the action.
        addViewInflateFinishReport(view, new String[]{"130"});
    }

    @Override
    public void onClick(View v) {
        // Closes this notice first, then shows the real-name dialog on the host activity's
        // fragment manager.
        if (v == eltator_btn_authenticate) {// 去认证
            dismiss();
            AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance("", true);
            authenticationDialog.show(mContext.getFragmentManager(), "twAuthenticationDialog");
        } else if (v == eltator_btn_authenticate_dismiss || v == eltator_iv_close_dia) {// 免费试玩
            dismiss();
        } else if (v == eltator_btn_authenticate_logout) {// 切换账号
            // The game's plugin listener is told of the logout before the notice closes.
            SDKPlugin.getInstance().getPluginResultListener().onLogout();
            dismiss();
        } else if (v == eltator_btn_authenticate_exit) {// 退出游戏
            dismiss();
            // dismiss() only schedules the close; System.exit(0) ends the whole process right
            // after.
            System.exit(0);
        }
    }

    /**
     * Called on the main thread by EventBus through its onEvent naming convention;
     * TwAuthenticationDialog posts AntiOauthEvent(true) after a successful verification, which
     * closes this notice.
     */
    public void onEventMainThread(AntiOauthEvent event) {
        if (event != null && event.isSuccess()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets show() display a new notice.
        isShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window as a square at 85% of the shorter screen side; for example, 1920x1080
        // in landscape gives 918x918 pixels.
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        // 宽高设置
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.heightPixels * 0.85), (int) (dmDisplayMetrics.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * .85), (int) (dmDisplayMetrics.widthPixels * 0.85));
            }
        }
    }
}
