/*
 * Shows the customer-service contact options (phone, QQ chat, QQ group, WeChat official account,
 * online chat) in a dialog fragment. The contact config arrives either in the arguments from
 * showDia or from a getGameCss request made when none was passed. initGetGameCss then shows each
 * option only when its config field is usable. Clicks turn into dial intents, QQ deep links, a
 * clipboard copy plus a WeChat launch, or an in-app web page, and several steps send interval
 * reports through LogReportUtils.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.eventbus.event.LiveChatEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * QQ群，微信公众号，QQ，留言，咨询热线
 */


public class TwContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView eltator_iv_close_dia;// 关闭弹框
    private TextView eltator_tv_add_qq;
    private TextView eltator_tv_call_phone;
    private TextView eltator_tv_add_qq_group;
    private TextView eltator_tv_add_wx_gzh;
    /**
     * Loading area that holds the animation. It is visible at start, hidden once the config is
     * applied, and used to show the error message if the request fails.
     */
    private LinearLayout eltator_ll_contact_customer;
    private View eltator_tvcontact_online;
    private ImageView eltator_iv_contact_customer;
    private TextView eltator_tv_contact_customer;
    /**
     * Frame animation shown in the loading area. It is started only when the config has to be
     * fetched.
     */
    private AnimationDrawable mFrameAnim;
    private TextView eltator_tv_top_title;

    /**
     * Contact config. It stays null until passed in or fetched, and most click handlers check for
     * this and show a "数据异常" toast instead.
     */
    private GetGameCssBean getGameCssBean;
    /**
     * Unread-message badge. It is looked up after initData has already started, so the request
     * callback checks it for null.
     */
    private TextView tvNewMesg;
    /**
     * Read from an optional "auto_open_online" int argument. The value 1 makes initGetGameCss run
     * addQQ and close the dialog at once. showDia never sets it, so dialogs opened that way keep
     * 0.
     */
    private int auto_open_online;

    /**
     * Stores the bean under "GETGAMECSSBEAN" and shows the dialog. Passing null makes initView
     * fetch the config from the server.
     */
    public static void showDia(Activity activity, GetGameCssBean getGameCssBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("GETGAMECSSBEAN", getGameCssBean);
        TwContactCustomerServicesDialog twContactCustomerServicesDialog = new TwContactCustomerServicesDialog();
        twContactCustomerServicesDialog.setArguments(bundle);
        twContactCustomerServicesDialog.show(activity.getFragmentManager(), "twContactCustomerServicesDialog");
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_contact_customer";
    }

    @Override
    public void initView(View view) {
        // View ids are resolved by resource name through TwUtils.addRInfo rather than through R
        // constants.
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_call_phone = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_call_phone"));
        eltator_tv_call_phone.setOnClickListener(this);
        eltator_tv_add_qq = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq"));
        eltator_tv_add_qq.setOnClickListener(this);
        eltator_tvcontact_online = view.findViewById(TwUtils.addRInfo("id", "eltator_tvcontact_online"));
        eltator_tvcontact_online.setOnClickListener(this);
        eltator_tv_add_qq_group = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq_group"));
        eltator_tv_add_qq_group.setOnClickListener(this);
        eltator_ll_contact_customer = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_contact_customer"));
        eltator_ll_contact_customer.setVisibility(View.VISIBLE);
        eltator_iv_contact_customer = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_contact_customer"));
        eltator_tv_contact_customer = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_contact_customer"));
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        eltator_tv_add_wx_gzh = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_wx_gzh"));
        eltator_tv_add_wx_gzh.setOnClickListener(this);

        // 非指定渠道时使用另一种标题栏背景色
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            // View.setBackground exists only from API 16, hence the version check before the solid
            // colour is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eltator_tv_top_title.setBackground(null);
            }
            eltator_tv_top_title.setBackgroundColor(0xff3389ec);
        }
        // The cast requires the named drawable to be an animation list, otherwise a
        // ClassCastException is thrown here.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_wait_anim"));
        eltator_iv_contact_customer.setImageDrawable(mFrameAnim);

        getGameCssBean = (GetGameCssBean) getArguments().get("GETGAMECSSBEAN");
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("auto_open_online")) {
            auto_open_online = bundle.getInt("auto_open_online");
        }

        // A supplied bean is applied at once with no animation. Otherwise the animation runs until
        // the request answers.
        if (getGameCssBean != null) {
            initGetGameCss();
        } else {
            mFrameAnim.start();
            initData();
        }
        tvNewMesg = view.findViewById(TwUtils.addRInfo("id", "tvNewMesg"));
        // Reports that the view finished inflating, with report code "540".
        addViewInflateFinishReport(view, new String[]{"540"});
    }

    /**
     * POSTs getGameCss with the session id and uid from TwBaseInfo.gSessionObj. On error it stops
     * the animation, toasts the message and leaves it in the loading area. On success it stores
     * and applies the config and shows the badge only when onkf_unread equals 1.
     */
    private void initData() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("getGameCss")
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build().execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {
            @Override
            protected void onError(int ret, String msg) {
                ToastUtils.toastShow(getActivity(), msg);
                mFrameAnim.stop();
                eltator_tv_contact_customer.setText(msg);
                eltator_ll_contact_customer.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onNext(GetGameCssBean t) {
                mFrameAnim.stop();
                getGameCssBean = t;
                initGetGameCss();
                getGameCssBean = t;
                if (tvNewMesg != null) {
                    if (t.getData().getOnkf_unread() == 1) {
                        tvNewMesg.setVisibility(View.VISIBLE);
                    } else {
                        tvNewMesg.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Hides the loading area, then shows each option only when its field is non-empty and not "0":
     * pyq for the QQ group, gzh for WeChat, kft for the phone. The online entry appears if either
     * onkf or kfq is usable, e.g. onkf "" with kfq "12345" still shows it. Any exception, such as
     * getData() returning null, is only logged, and the visibilities already set stay as they are.
     */
    private void initGetGameCss() {
        try {
            eltator_ll_contact_customer.setVisibility(View.GONE);

            if (TextUtils.isEmpty(getGameCssBean.getData().getPyq()) || getGameCssBean.getData().getPyq().equals("0")) {
                eltator_tv_add_qq_group.setVisibility(View.GONE);
            } else {
                eltator_tv_add_qq_group.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(getGameCssBean.getData().getGzh()) || getGameCssBean.getData().getGzh().equals("0")) {
                eltator_tv_add_wx_gzh.setVisibility(View.GONE);
            } else {
                eltator_tv_add_wx_gzh.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(getGameCssBean.getData().getKft()) || getGameCssBean.getData().getKft().equals("0")) {
                eltator_tv_call_phone.setVisibility(View.GONE);
            } else {
                eltator_tv_call_phone.setVisibility(View.VISIBLE);
            }
            if (((!TextUtils.isEmpty(getGameCssBean.getData().getOnkf())) && (!getGameCssBean.getData().getOnkf().equals("0"))) ||
                    ((!TextUtils.isEmpty(getGameCssBean.getData().getKfq())) && (!getGameCssBean.getData().getKfq().equals("0")))) {
                eltator_tvcontact_online.setVisibility(View.VISIBLE);
            } else {
                eltator_tvcontact_online.setVisibility(View.GONE);
            }
            // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws if
            // this runs from the network callback after the state was saved.
            if (auto_open_online == 1) {
                addQQ();
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e("eltator", "" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_tv_call_phone) {
            LogReportUtils.getDefault().onIntervalReport("550");
            try {
                //模拟拨号器页面
                if (getActivity() != null && getGameCssBean != null && getGameCssBean.getData() != null && !TextUtils.isEmpty(getGameCssBean.getData().getKft())) {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getGameCssBean.getData().getKft()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // If no dialer exists, startActivity above has already thrown and the catch
                    // shows the "no phone support" toast. So report "560" is sent only when a
                    // handler was found.
                    List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        LogReportUtils.getDefault().onIntervalReport("560");
                    }
                } else {
                    ToastUtils.toastShow(getActivity(), "数据异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("eltator", "Intent.ACTION_DIAL:  " + e.getMessage());
                ToastUtils.toastShow(getActivity(), "该设备暂不支持电话功能");
            }
        } else if (v == eltator_tv_add_qq) {
            // The QQ entry and the online entry share addQQ, which falls back to the web chat when
            // no QQ number is configured.
            addQQ();
        } else if (v == eltator_tvcontact_online) {
            addQQ();
        } else if (v == eltator_tv_add_qq_group) {
            LogReportUtils.getDefault().onIntervalReport("590");
            initQqGroup();
        } else if (v == eltator_tv_add_wx_gzh) {
            initWXGzh();
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * Opens TwCommonWebActivity with the onkf address as "url" and "620" as "action", after
     * sending report "610".
     */
    private void contactOnline() {
        LogReportUtils.getDefault().onIntervalReport("610");
        if (getGameCssBean != null && getGameCssBean.getData() != null && !TextUtils.isEmpty(getGameCssBean.getData().getOnkf())) {
            mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class)
                    .putExtra("url", getGameCssBean.getData().getOnkf())
                    .putExtra("action", "620"));
        } else {
            ToastUtils.toastShow(getActivity(), "数据异常");
        }
    }

    /**
     * 手Q
     */
    private void addQQ() {
        LogReportUtils.getDefault().onIntervalReport("570");
        try {
            if (getActivity() != null && getGameCssBean != null && getGameCssBean.getData() != null) {
                // A kfq that is empty or "0" means no QQ service number, so control goes to the
                // web chat instead.
                if (!TextUtils.isEmpty(getGameCssBean.getData().getKfq()) && !"0".equals(getGameCssBean.getData().getKfq())) {
                    String qqUrl = "mqqwpa://im/chat?chat_type=crm&uin=" + getGameCssBean.getData().getKfq() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                    // Without an app that handles the mqqwpa scheme, this throws and the catch
                    // below falls back to contactOnline. In that case report "580" is skipped.
                    startActivity(intent);

                    List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        LogReportUtils.getDefault().onIntervalReport("580");
                    }
                } else {//跳转到在线客服
                    contactOnline();
                }
            } else {
                ToastUtils.toastShow(getActivity(), "数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            //跳转到在线客服
            contactOnline();
        }
    }

    /**
     * 微信公众号
     */
    private void initWXGzh() {
        // Copies gzh to the clipboard under the label "gzh". It then shows the shared
        // TwCommomDialog as a non-cancelable prompt whose left button opens WeChat's launcher
        // screen and closes the prompt. Any exception, including a missing config, ends in the
        // "not installed or unsupported" toast.
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板服务  
            ClipData textCd = ClipData.newPlainText("gzh", getGameCssBean.getData().getGzh());//第一个参数就是标签，第二个就是上面所要复制的文本内容  
            clipboard.setPrimaryClip(textCd);
            TwCommomDialog.getDefault().setContent("微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索")
                    .setDiaCancelable(false)
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //启动微信
                            if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                                TwCommomDialog.getDefault().dismissAllowingStateLoss();
                            } else {
                                ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
                            }
                        }
                    }).show(getActivity().getFragmentManager(), "gzh");

        } catch (Exception e) {
            ToastUtils.toastShow(mContext, "未安装微信或安装的版本不支持");
        }
    }

    /**
     * 手Q里面的我的群，当中打开群
     */
    private void initQqGroup() {
        if (getGameCssBean != null && getGameCssBean.getData() != null && getActivity() != null) {
            try {
                Intent intent = new Intent();
                // pyq is appended to a URL-encoded QR link that is opened through QQ's
                // mqqopensdkapi scheme. If nothing handles the scheme, the catch shows a toast.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + getGameCssBean.getData().getPyq()));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toastShow(getActivity(), "未安装手Q或安装的版本不支持");
            }
        } else {
            ToastUtils.toastShow(getActivity(), "数据异常");
        }
    }

    /**
     * Handles LiveChatEvent from the app's event bus and hides the unread badge.
     */
    public void onEventMainThread(LiveChatEvent event) {
        tvNewMesg.setVisibility(View.GONE);
    }

}
