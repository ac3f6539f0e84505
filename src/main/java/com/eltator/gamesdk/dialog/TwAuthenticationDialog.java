/*
 * Real-name registration dialog: it collects a name and an ID number, posts them to the setFcm
 * action, and on success informs the plugin listener, marks the session, posts
 * AntiOauthEvent(true) so TwAntiOauthNoticeDialog closes, and stores a per-uid flag. show() does
 * nothing while the anti-addiction notice is showing, and it reuses a fragment already registered
 * under its tag. initView also requests getGameCss data, and that response decides whether the
 * customer-service link is shown and whether a tap opens a chat URI or a web page. An optional
 * RealNameRegisterCallBack is told of success, failure or cancel.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AntiOauthEvent;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description:用户实名注册框
 */

public class TwAuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView eltator_tv_customer_service;
    private CustomEditText eltator_et_authentication;
    private CustomEditText eltator_et_input_id;
    private Button eltator_btn_submit;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_top_title;
    /**
     * Read only in initView, so setCloseable must run before the dialog is shown; false hides the
     * close icon.
     */
    private boolean mCloseable = true;//实名注册框是否可以关闭,true可以 false不可以

    private RealNameRegisterCallBack realNameRegisterCallBack;
    /**
     * Action code passed to addViewInflateFinishReport; show() sets "350".
     */
    private String mAction;
    /**
     * Filled by the getGameCss response and null until it arrives; addQQ and contactOnline check
     * it before use.
     */
    private GetGameCssBean mGetGameCssBean;
    /**
     * Set in show() before the runnable is posted and cleared in onDismiss.
     */
    private static boolean isShowing = false;

    /**
     * Skips when the activity is null or finishing, or while TwAntiOauthNoticeDialog.isShowing is
     * true; closeable is applied before the fragment is shown.
     */
    public static void show(final Activity activity, final boolean closeable) {
        if (activity == null || activity.isFinishing())
            return;
        if (TwAntiOauthNoticeDialog.isShowing) {
            return;
        }
        isShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = activity.getFragmentManager();

                    // An existing fragment under the tag is reused and shown again only when it is
                    // not added; if it is already added nothing happens, which avoids a duplicate.
                    // The cast requires the tagged fragment to be a TwAuthenticationDialog.
                    if (fragmentManager.findFragmentByTag("twAuthenticationDialog") != null) {
                        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("twAuthenticationDialog");
                        if (!dialogFragment.isAdded()) {
                            TwAuthenticationDialog twAuthenticationDialog = (TwAuthenticationDialog) dialogFragment;
                            twAuthenticationDialog.setReportAction("350");
                            twAuthenticationDialog.setCloseable(closeable);
                            twAuthenticationDialog.show(fragmentManager, "twAuthenticationDialog");
                        }
                    } else {
                        TwAuthenticationDialog twAuthenticationDialog = new TwAuthenticationDialog();
                        twAuthenticationDialog.setReportAction("350");
                        twAuthenticationDialog.setCloseable(closeable);
                        twAuthenticationDialog.show(fragmentManager, "twAuthenticationDialog");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setRealNameRegisterCallBack(RealNameRegisterCallBack realNameRegisterCallBack) {
        this.realNameRegisterCallBack = realNameRegisterCallBack;
    }

    /**
     * 获取Layout的Id
     *
     * @return
     */
    @Override
    public String getLayoutId() {
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View view) {
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        // The close icon is hidden here when mCloseable is false, leaving only a successful submit
        // to close the dialog.
        if (!mCloseable) {
            eltator_iv_close_dia.setVisibility(View.GONE);
        }
        eltator_tv_customer_service = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        eltator_tv_customer_service.setOnClickListener(this);
        eltator_et_authentication = view.findViewById(TwUtils.addRInfo("id", "eltator_et_authentication"));
        eltator_et_input_id = view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_id"));
        eltator_btn_submit = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_submit"));
        eltator_btn_submit.setOnClickListener(this);
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));



        // Same recolouring rule as the notice dialog, but gChannelId is compared without a null
        // guard, so it must already be set when this runs.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eltator_tv_top_title.setBackground(null);
            } else {
                eltator_tv_top_title.setBackgroundColor(Color.TRANSPARENT);
            }
            eltator_tv_top_title.setBackgroundColor(0xff3389ec);
            eltator_btn_submit.setBackgroundColor(0xff3389ec);
        }

        // mAction comes from setReportAction, which must be called before the dialog is shown.
        addViewInflateFinishReport(view, new String[]{mAction});

        setCancelable(false);

        // Reads the session id and uid straight from TwBaseInfo.gSessionObj, so a session must
        // exist when the dialog opens.
        loadGameCssData();
    }

    public void setReportAction(String action) {
        mAction = action;
    }

    public void setCloseable(boolean closeable) {
        mCloseable = closeable;
    }

    /**
     * 获取客服信息
     */
    private void loadGameCssData() {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("getGameCss")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid()).addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new com.eltator.gamesdk.net.http.Callback<GetGameCssBean>(GetGameCssBean.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        // On failure the server message is shown as a toast and the
                        // customer-service link is hidden.
                        ToastUtils.toastShow(getActivity(), msg);
                        eltator_tv_customer_service.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onNext(GetGameCssBean t) {
                        mGetGameCssBean = t;

                        // The link stays visible only when the online-service URL (onkf) is
                        // non-empty; getData() must be non-null here.
                        if (TextUtils.isEmpty(t.getData().getOnkf())) {
                            eltator_tv_customer_service.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 玩网客服
     */
    private void addQQ() {
        // Reports "570" on each tap. An empty or "0" kfq falls back to contactOnline; otherwise an
        // ACTION_VIEW chat URI is built from kfq. If no app handles it, startActivity throws, the
        // catch below routes to contactOnline, and "580" is not reported.
        LogReportUtils.getDefault().onIntervalReport("570");// 埋点
        try {
            if (getActivity() != null && mGetGameCssBean != null && mGetGameCssBean.getData() != null) {
                if (TextUtils.isEmpty(mGetGameCssBean.getData().getKfq()) || "0".equals(mGetGameCssBean.getData().getKfq())) {
                    contactOnline();
                } else {
                    String qqUrl = "mqqwpa://im/chat?chat_type=crm&uin=" + mGetGameCssBean.getData().getKfq() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                    startActivity(intent);

                    List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        LogReportUtils.getDefault().onIntervalReport("580");// 埋点
                    }
                }
            } else {
                // Reached while the getGameCss data is missing, for example before the response
                // arrives or after it failed.
                ToastUtils.toastShow(getActivity(), "数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            contactOnline();
        }
    }

    /**
     * 联系在线客服
     */
    private void contactOnline() {
        LogReportUtils.getDefault().onIntervalReport("610");// 埋点

        // Opens TwCommonWebActivity with onkf as the "url" extra and "620" as the "action" extra.
        if (mGetGameCssBean != null && mGetGameCssBean.getData() != null && !TextUtils.isEmpty(mGetGameCssBean.getData().getOnkf())) {
            mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", mGetGameCssBean.getData().getOnkf()).putExtra("action", "620"));
        } else {
            ToastUtils.toastShow(getActivity(), "数据异常");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_tv_customer_service) {
            addQQ();
        } else if (v == eltator_iv_close_dia) {
            // The cancel callback fires before the dialog is dismissed.
            if (realNameRegisterCallBack != null) {
                realNameRegisterCallBack.realNameRegisterCancel();
            }
            dismiss();
        } else if (v == eltator_btn_submit) {
            // Checks the name first, then the ID; an empty field shows its own hint as the toast
            // and no request is sent.
            if (TextUtils.isEmpty(eltator_et_authentication.getText())) {
                Toast.makeText(getActivity(), eltator_et_authentication.getHint(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(eltator_et_input_id.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_id.getHint(), Toast.LENGTH_SHORT).show();
            } else {
                LogReportUtils.getDefault().onIntervalReport("360");
                // Posts setFcm with the user name, session id, trimmed ID number and trimmed name,
                // showing a progress dialog while it runs.
                TwHttpUtils
                        .getInstance()
                        .postBASE_URL()
                        .addDo("setFcm")
                        .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                        .isShowprogressDia(true, mContext)
                        .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                        .addParams("idcard", eltator_et_input_id.getText().toString().trim())
                        .addParams("truename", eltator_et_authentication.getText().toString().trim())
                        .build()
                        .execute(new com.eltator.gamesdk.net.http.Callback<AuthenticationBean>(AuthenticationBean.class) {
                            @Override
                            protected void onNext(AuthenticationBean t) {
                                // Success side effects run only while the session and activity are
                                // still alive, but dismiss() below runs in every onNext.
                                if (TwBaseInfo.gSessionObj != null && getActivity() != null && !getActivity().isFinishing()) {
                                    // The response code is forced to 1 before the success path
                                    // continues.
                                    t.setCode(1);

                                    // 实名认证成功
                                    SDKPlugin.getInstance().getPluginResultListener().onRealNameSuccess(1, t.getAge());
                                    // 记录防沉迷
                                    TwBaseInfo.gSessionObj.setFcm("1");

                                    if (realNameRegisterCallBack != null) {
                                        realNameRegisterCallBack.realNameRegisterSuccessfully();
                                    }
                                    // 消息处理
                                    EventBus.getDefault().post(new AntiOauthEvent(true));
                                    ToastUtils.toastShow(getActivity(), "认证成功");
                                    // Key is the uid plus "_FCM"; for example, uid 1001 stores
                                    // "1001_FCM" = 1.
                                    SPUtils.put(getActivity(), TwBaseInfo.gSessionObj.getUid() + "_FCM", 1);// 统计参数实名认证字段

                                    try {
                                        // Shows the data-tips dialog only when playero is
                                        // "dialog". Exceptions are caught so the report and
                                        // dismiss() below still run.
                                        if ("dialog".equals(t.getPlayero())) {
                                            TwLoginControl.getInstance().showDataTipsDialog(getActivity(), t.getData_tips());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    LogReportUtils.getDefault().onReport("SDK_HEARD", null);// 埋点
                                }
                                dismiss();
                            }

                            @Override
                            protected void onError(int ret, String msg) {
                                // On error the dialog stays open so the user can retry, and the
                                // failure callback fires.
                                ToastUtils.toastShow(getActivity(), msg);
                                if (realNameRegisterCallBack != null) {
                                    realNameRegisterCallBack.realNameRegisterFailed();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the flag set in show().
        isShowing = false;
    }

    /**
     * Each method matches one outcome: cancel from the close icon, success from a setFcm response,
     * failure from a setFcm error.
     */
    public interface RealNameRegisterCallBack {
        void realNameRegisterSuccessfully();

        void realNameRegisterFailed();

        void realNameRegisterCancel();
    }
}
