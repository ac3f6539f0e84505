/*
 * Runs a checkout dialog for one order passed in its arguments, with a button for each of two
 * payment paths. A tap stores the order locally with its channel, shows a loading dialog and asks
 * PaymentRepository for payment data. The answer leads to one of three outcomes: a QR code that is
 * polled for two minutes, app info handed to TwControlAllPay, or a pay URL opened in
 * TwWebReActivity. Outcomes return through PayResultEvent, onActivityResult or the poll, and
 * getOrderResult checks the order with the server. The flags isQr, isWebWxPay, isUnknownPayRet and
 * isPollEnd decide whether a query runs and when a failure is reported as code 11; success is
 * reported as code 10.
 */
package com.eltator.gamesdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.internal.pay.TwControlAllPay;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomNestRadioGroup;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog fragment that is also the click listener for the close button and both payment buttons;
 * initView expects a TWPayParams stored under the key "TWPayParams" in the arguments.
 */
public class TwPayDialog extends BaseDialogFragment implements View.OnClickListener {
    private TWPayParams mPayParams;
    private LinearLayout eltator_ll_zfbpay;
    private LinearLayout eltator_ll_wxpay;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_select_qr;
    private TextView eltator_tv_game_hint;
    private TextView eltator_tv_game_name;
    private TextView eltator_tv_service_name;
    private InitBean initBean;
    private LinearLayout eltator_ll_qr;
    private LinearLayout eltator_ll_pay;
    private LinearLayout eltator_ll_pay_select;
    private LinearLayout eltator_ll_roleinfo;
    private ImageView eltator_iv_qr;
    /**
     * Holds "wx" or "zfb"; it is set before saveOrder and before the request, so the stored order,
     * the purchase event and the pay reports all carry the chosen channel.
     */
    private String payChannel = "";
    private LinearLayout eltator_ll_pay_type_auto;
    private LinearLayout eltator_ll_notify;
    private TextView eltator_tv_notify_paomadeng;
    private LinearLayout eltator_ll_price;
    /**
     * Non-null only after a QR poll has started; dismiss cancels it and sets it back to null so no
     * further query runs after the dialog closes.
     */
    CountDownTimer countDownTimer;
    /**
     * Set to true in the poll's onFinish; until then, failed queries for a QR order are ignored
     * rather than reported.
     */
    private boolean isPollEnd;
    private TwLoadingDialog twLoadingDialog;
    /**
     * These three flags form the guard in getOrderResult: a query runs only if at least one of
     * them is true.
     */
    private boolean isWebWxPay = false;
    private boolean isQr = false;
    private boolean isUnknownPayRet = false;
    private AnimationDrawable mFrameAnim;
    private ImageView eltator_iv_pay_notify;
    private TextView eltator_tv_price;
    private TextView eltator_tv_price_discount;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay";
    }

    @Override
    public void initView(View view) {

        // Without arguments or a TWPayParams object the dialog closes at once, before the EventBus
        // registration and the view setup below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPayParams = (TWPayParams) bundle.getSerializable("TWPayParams");
        }
        if (bundle == null || mPayParams == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Cleared each time the dialog builds its views.
        Constants.ISPAYCALLBACK = false;
        // Back reports code 33 "pay cancel" and closes the dialog, so the game hears of the cancel
        // as it does through the close button.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtil.i("onkeydown");
                    SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                    dismissAllowingStateLoss();
                } else if (keyCode != KeyEvent.KEYCODE_MENU) {
                    // the menu key is swallowed, other keys are passed on
                    consumed = false;
                }
                return consumed;
            }
        });

        // Required for onEventMainThread to receive PayResultEvent; onDestroyView removes the
        // registration.
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        eltator_ll_notify = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_notify"));
        // 选择支付方式
        eltator_ll_pay_select = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_select"));
        eltator_ll_price = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_price"));
        eltator_ll_pay = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay"));
        // INVISIBLE rather than GONE keeps the strip's space in the layout while the marquee
        // loads, and when it fails.
        eltator_ll_notify.setVisibility(View.INVISIBLE);
        eltator_tv_notify_paomadeng = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_notify"));
        eltator_iv_pay_notify = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_pay_notify"));
        // The frame animation is attached now but started only when a marquee arrives, in
        // setNotifyPaomadeng.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_notify_anim"));
        eltator_iv_pay_notify.setImageDrawable(mFrameAnim);
        // The marquee is requested only when the session has a user name.
        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getUname())) {
            setNotifyPaomadeng();
        }
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_service_name = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_service_name"));
        eltator_tv_service_name.setOnClickListener(this);
        eltator_tv_game_name = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_name"));
        eltator_tv_price = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price"));
        eltator_tv_game_hint = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_hint"));
        // 微信支付
        eltator_ll_wxpay = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_wxpay"));
        eltator_ll_wxpay.setOnClickListener(this);
        // 支付宝支付
        eltator_ll_zfbpay = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_zfbpay"));
        eltator_ll_qr = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_qr"));
        eltator_ll_zfbpay.setOnClickListener(this);
        // 角色信息
        eltator_ll_roleinfo = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_roleinfo"));
        eltator_iv_qr = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_qr"));
        eltator_tv_select_qr = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_select_qr"));
        // 选择支付方式
        tvChoosePay = view.findViewById(TwUtils.addRInfo("id", "tvChoosePay"));

        eltator_tv_game_name.setVisibility(View.GONE);

        LogReportUtils.getDefault().onOrderReport(this.mPayParams);

        FrameworkLifecycleProxy.of().onCheckout(Intention.of().setObj(mPayParams));

        eltator_ll_pay_type_auto = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_type_auto"));
        // The order's extension JSON supplies the price, hint and title texts; if it does not
        // parse to an ExtensionBean, these views keep their layout text.
        ExtensionBean extensionBean = JsonUtils.fromJson(mPayParams.getExtension(), ExtensionBean.class);
        if (extensionBean != null) {
            eltator_tv_price.setText(extensionBean.getBody_block());
            eltator_tv_game_hint.setText(extensionBean.getDesc_block());
            eltator_tv_service_name.setText(extensionBean.getTitle_block());
        }
        eltator_tv_price_discount = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price_discount"));
        // The discount label may be missing from the layout, so it is checked for null; when
        // has_discount is 1 the price text is replaced with the after-discount amount, overriding
        // body_block set above.
        if (eltator_tv_price_discount != null) {
            if (extensionBean != null && extensionBean.getHas_discount() == 1) {
                eltator_tv_price_discount.setVisibility(View.VISIBLE);
                eltator_tv_price_discount.setText(extensionBean.getDiscount_label());
                eltator_tv_price.setText(extensionBean.getAfter_discount_money());
            } else {
                eltator_tv_price_discount.setVisibility(View.GONE);
            }
        }
        // Starts on the payment buttons; qrPay later hides this panel and shows the QR panel.
        eltator_ll_pay.setVisibility(View.VISIBLE);
        eltator_ll_pay_type_auto.setVisibility(View.GONE);
        // Records that the checkout view was shown (SDK_PURCHASE_ID "12"); reportPayType sends
        // "13" for the later button tap.
        JSONObject paramsJsObj = new JSONObject();
        try {
            paramsJsObj.put("SDK_PURCHASE_ID", "12");
            paramsJsObj.put("ornum", mPayParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addViewInflateFinishReport(view, true, "SDK_PURCHASE", paramsJsObj);
    }
 private void initCheckView(View view) {
        rgChoosePay = view.findViewById(TwUtils.addRInfo("id", "rgChoosePay"));
        rbPayzfb = view.findViewById(TwUtils.addRInfo("id", "rbPayzfb"));
        rbPayHb = view.findViewById(TwUtils.addRInfo("id", "rbPayHb"));
        rbPayWx = view.findViewById(TwUtils.addRInfo("id", "rbPayWx"));
        btnCheckPay = view.findViewById(TwUtils.addRInfo("id", "btnCheckPay"));
        initPayType();
    }
    /*
     * 初始化支付类型
     */
    private void initPayType() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
                eltator_tv_game_hint.setVisibility(View.GONE);
                eltator_ll_pay_select.setVisibility(View.GONE);
                eltator_ll_roleinfo.setVisibility(View.GONE);
                btnCheckPay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                         if (rbPayzfb.isChecked()) {
                        payChannel = "zfb";
                        TwControlAllPay payControl = new TwControlAllPay(getActivity());
                        alipay(payControl, "alipay_aop");
                        reportPayType("roleo");
                    } else if (rbPayHb.isChecked()) {
                        payChannel = "zfb";
                        TwControlAllPay payControl = new TwControlAllPay(getActivity());
                        alipay(payControl, "aliHbApp");
                        reportPayType("roleo");
                    } else if (rbPayWx.isChecked()) {
                        payChannel = "wx";
                        weChatPay();
                        reportPayType("rolet");
                    }
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized from the shorter side of the display, so its size does not depend on
        // orientation: for 1920x1080 in either orientation, 1080 gives a window of 864 x 918
        // pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.85));
            }
        }
    }

    /**
     * 设置支付弹框公告
     */
    private void setNotifyPaomadeng() {

        // The callback runs later, so the strip and animation fields must already be set by
        // initView.
        PaymentRepository.provide().loadMarquee(new Contract.GetMarqueeCallback() {

            @Override
            public void onMarqueeLoaded(@Nullable Marquee marquee) {
                // Null means no notice to show, and the strip stays invisible.
                if (marquee == null) {
                    eltator_ll_notify.setVisibility(View.INVISIBLE);
                } else {
                    // setBackground exists only above API 15; older devices get a transparent
                    // color instead, so both clear the image's background before the animation
                    // plays.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        eltator_iv_pay_notify.setBackground(null);
                    } else {
                        eltator_iv_pay_notify.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                    mFrameAnim.start();
                    eltator_ll_notify.setVisibility(View.VISIBLE);
                    eltator_tv_notify_paomadeng.setText(marquee.getTitle());
                    eltator_tv_notify_paomadeng.setFocusable(true);
                    eltator_tv_notify_paomadeng.setFocusableInTouchMode(true);
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String message) {
                LogUtil.e(message);
            }
        });
    }

    @Override
    public void dismiss() {
        // Closes with state loss allowed, because dismiss is also called from network, event and
        // timer callbacks that may run after the activity has saved its state.
        super.dismissAllowingStateLoss();

        Constants.TWPAYDIALOGSHOWING = false;
        // Stops the QR poll, so a late tick cannot query or report after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is set on every click, the close button included; dismiss and onDestroyView
        // clear it.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == eltator_iv_close_dia) {
            // The close button closes the dialog first and then reports code 33 "pay cancel", the
            // same code the back key sends.
            dismiss();
            SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
        } else if (v == eltator_ll_wxpay) {
            payChannel = "wx";
            weChatPay();
            reportPayType("rolet");
        } else if (v == eltator_ll_zfbpay) {

            payChannel = "zfb";
            TwControlAllPay payControl = new TwControlAllPay(getActivity());
            alipay(payControl, "alipay_aop");
            reportPayType("roleo");
        }
    }

    /**
     * Sends the tapped payment path with SDK_PURCHASE_ID "13"; the tag travels in the "gameroleid"
     * field, "rolet" for weChatPay and "roleo" for alipay.
     */
    private void reportPayType(String tag) {
        JSONObject paramsJsObj = new JSONObject();
        try {
            paramsJsObj.put("SDK_PURCHASE_ID", "13");
            paramsJsObj.put("ornum", mPayParams.getOrderID());
            paramsJsObj.put("gameroleid", tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", paramsJsObj);
    }

    /**
     * 微信H5支付
     */
    private void weChatPay() {
        // Taps within 300 ms of the previous one are dropped, so one tap places one order.
        if (IsFastClickUtils.isFastClick(300)) {
            LogUtil.e("多次点击，返回...................");
            return;
        }
        // The order is stored before the server call, so it is kept even if the request fails or
        // the app is left.
        saveOrder();
        // With the package com.tencent.mm installed, "wap_xw" opens a pay page; otherwise "wxQr"
        // ends in "Qr", so requestPay shows a QR code and isQr turns on polling and the delayed
        // failure rule.
        if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            webWxPay("wap_xw");
        } else {
            isQr = true;
            webWxPay("wxQr");
        }
    }

    /**
     * 下单时，先保存Order到数据库，
     */
    private void saveOrder() {
        // If adding paymentChannel fails, the plain serialized params are stored without it.
        String payParam = JsonUtils.toJson(mPayParams);
        JSONObject jo = null;
        try {
            jo = new JSONObject(payParam);
            jo.put("paymentChannel", payChannel);
            payParam = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Order order = new Order();
        // The stored order is keyed by the order ID, the same ID that getOrderResult queries.
        order.setOrderId(mPayParams.getOrderID());
        order.setPayParams(payParam);
        OrderDbUtils.getDefault().saveOrderInfo(getActivity(), order);
    }

    /**
     * 微信支付（H5）
     */
    private void webWxPay(String payType) {
        // Setting isWebWxPay lets getOrderResult query the order once the pay page returns through
        // onActivityResult.
        isWebWxPay = true;
        // The loading dialog is closed in requestPay's success callback or by payFailDeal on
        // error.
        TwLoadingDialog.showDialogForLoading(getActivity(), "正在启动支付", true);
        requestPay(payType, null);
    }

    /**
     * 向服务器下单：二维码类型显示二维码，给了payControl的交给支付宝，其余打开支付网页
     */
    private void requestPay(final String payType, final TwControlAllPay payControl) {
        PaymentRepository.provide().requestWapPayment(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(),
                payType, mPayParams, new Contract.GetPayCallBack() {
            @Override
            public void onPayInfoResult(RechargeWebJavaBean bean) {
                TwLoadingDialog.cancelDialogForLoading();
                // The "Qr" suffix is checked first, so "aliQr" and "wxQr" always show a QR code;
                // payControl is non-null only on the alipay path for channels "1" and "68" or
                // Eltator builds when the app is installed.
                if (payType.endsWith("Qr")) {
                    qrPay(payType, bean.getData().getQrCode());
                } else if (payControl != null) {
                    payControl.alipay(bean.getData().getAppInfo());
                } else {
                    Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                    // Only "wap_xw" gets the "wei" look; any other web type, such as
                    // "heepay_alipay", gets "alipay".
                    intent.putExtra("bg", "wap_xw".equals(payType) ? "wei" : "alipay");
                    intent.putExtra("pay_url", bean.getData().getPayUrl());
                    // Request code 123 brings control back to onActivityResult, which queries the
                    // order.
                    startActivityForResult(intent, 123);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String errorMsg) {
                // A failed request reports code 11 and closes the dialog, so no QR or page is
                // shown.
                payFailDeal(errorMsg);
            }
        });
    }

    /**
     * 扫码支付处理
     */
    private void qrPay(String payType, String url) {
        // An empty QR URL only shows a toast: the dialog stays on the payment buttons and no poll
        // starts, so the user can tap again.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
            return;
        }

        if (payType.equals("wxQr")) {
            eltator_tv_select_qr.setText("使用微信扫一扫，快速支付");
        } else {
            eltator_tv_select_qr.setText("使用支付宝扫一扫，快速支付");
        }
        // Only the QR panel stays visible; the selection, payment and auto panels are hidden.
        eltator_ll_pay_select.setVisibility(View.GONE);
        eltator_ll_qr.setVisibility(View.VISIBLE);
        eltator_ll_pay.setVisibility(View.GONE);
        eltator_ll_pay_type_auto.setVisibility(View.GONE);

        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, eltator_iv_qr, true);
        // Reset before each poll, so the failure rule in getOrderResult waits for this poll's end.
        isPollEnd = false;
        startPoll();
    }

    private void startPoll() {
        // Lasts 120000 ms and ticks every 5000 ms, about 24 silent queries; onFinish sets
        // isPollEnd before its last query, so only that query's failure is reported.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 5 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getOrderResult(false);
            }

            @Override
            public void onFinish() {
                isPollEnd = true;
                getOrderResult(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * 支付失败的处理逻辑
     *
     * @param errorMessage 失败信息
     */
    private void payFailDeal(String errorMessage) {
        // 取消loading
        TwLoadingDialog.cancelDialogForLoading();
        // Toast 提示用户
        ToastUtils.toastShow(getActivity(), errorMessage);
        // 支付错误回调
        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
        // 关闭 支付页面
        dismiss();
    }

    /**
     * 支付宝支付
     */
    private void alipay(TwControlAllPay payControl, String payType) {
        // Taps within 5 seconds are dropped, tracked under the tag "AliPayTag"; that tag is also
        // passed to setFastClickTrue when the app is missing and in onActivityResult.
        if (IsFastClickUtils.isFastClick(5000,"AliPayTag")) {
            LogUtil.e("多次点击，返回...................");
            return;
        }
        // As in weChatPay, the order is stored before any check or request, so it is kept even
        // when the app-missing toast ends the flow.
        saveOrder();
        // Channels "1" and "68", and Eltator builds, fall back to a QR code when Alipay is not
        // installed. Other channels require the Alipay app to be installed.
        if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) {// 渠道包
            if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                TwLoadingDialog.showDialogForLoading(getActivity(), "正在启动支付", true);
                // Passing payControl makes requestPay hand the returned app info to
                // TwControlAllPay; none of the query flags is set here, so the outcome arrives as
                // a PayResultEvent.
                requestPay(payType, payControl);
            } else {
                isQr = true;
                // "aliQr" ends in "Qr", so requestPay shows a QR code, and isQr starts polling
                // with the delayed failure rule.
                webAlipay("aliQr");
            }
        } else {
            if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
                IsFastClickUtils.setFastClickTrue("AliPayTag");
                return;
            } else {
                // "heepay_alipay" has no "Qr" suffix and payControl is null, so requestPay opens
                // the returned pay URL in TwWebReActivity.
                webAlipay("heepay_alipay");
            }
        }
    }

    /**
     * 支付宝的WAP/H5支付和二维码支付
     */
    private void webAlipay(String payType) {
        // Unlike webWxPay, this path sets no query flag; for "aliQr" the caller has already set
        // isQr.
        TwLoadingDialog.showDialogForLoading(getActivity(), "正在启动支付", true);
        requestPay(payType, null);
    }

    private TextView tvChoosePay;
    private Button btnCheckPay;
    private RadioButton rbPayzfb,rbPayHb,rbPayWx;
    private CustomNestRadioGroup rgChoosePay;
    private String payTypeSelectTag = "aliHbPay";
    /**
     * 支付返回结果的处理，Eventbus
     *
     * @param resultEvent
     */
    public void onEventMainThread(PayResultEvent resultEvent) {
        // EventBus calls this on the main thread for PayResultEvent because the method name is
        // onEventMainThread and the fragment registered in initView.
        LogUtil.i("onEventMainThread - PayResultEvent=" + resultEvent.getPayCode());
        String msg = "";
        // Code 10 is success: the pay report is sent and the stored order is deleted before the
        // dialog closes.
        if (resultEvent.getPayCode() == 10) {
            msg = "支付成功";

            LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, true);
            SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(mPayParams);
            dismiss();
        } else if (resultEvent.getPayCode() == 11) {
            isUnknownPayRet = true;
            getOrderResult(true);
            return;
        } else {
            if (resultEvent.getPayCode() == 33) {
                msg = "支付取消";
            }
        }
        // Code 10033 shows the event's own message; any code other than 10, 11, 33 and 10033
        // leaves msg empty and the dialog still closes.
        if (resultEvent.getPayCode() == 10033) {
            msg = resultEvent.getMsg();
        }
        ToastUtils.toastShow(getActivity(), msg);
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same tag as in alipay, set whenever the pay page returns.
        IsFastClickUtils.setFastClickTrue("AliPayTag");
        LogUtil.i("onActivityResult pay");
        // Runs for every request and result code, so a page closed without paying is also checked
        // with the server.
        getOrderResult(true);
    }

    /**
     * 用户操作后，查询支付结果。
     *
     */
    private void getOrderResult(final boolean needLoading) {
        // The empty branch lets the query go on; when isUnknownPayRet, isWebWxPay and isQr are all
        // false the method returns at once, e.g. on the app-info path before any PayResultEvent.
        if (isUnknownPayRet || isWebWxPay || isQr) {
        } else {
            return;
        }

        Dialog dialog = null;
        // Poll ticks pass false so no loading dialog appears every five seconds; user-driven
        // checks pass true.
        if (needLoading) {
            dialog = TwLoadingDialog.showDialogForLoading(getActivity(), "支付结果查询中", false);
        }

        final String orderId = mPayParams.getOrderID();

        final Dialog finalDialog = dialog;// 内部放回值不允许使用，非final类型
        PaymentRepository.provide().query(orderId, new Contract.QueryCallback() {

            @Override
            public void onResultLoaded(QueryOrderResultBean data) {
                // The loading dialog is closed first on both outcomes, so it never outlives the
                // answer.
                if (needLoading && finalDialog != null) {
                    finalDialog.cancel();
                }
                // An unpaid answer goes the way of a failed query; a paid one is reported, the
                // stored order is deleted and the dialog closes.
                if (data.getData() == null || !data.getData().isSuccess()) {
                    onDataNotAvailable(-1, "尚未支付");
                    return;
                }
                // The toast shows the server's message; code 10 goes to the game, followed by the
                // purchase event, the pay report, deletion of the stored order, and closing.
                ToastUtils.toastShow(getActivity(), data.getErrorMessage());
                SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");

                FrameworkLifecycleProxy.of().onPurchase(Intention.of().setExt(payChannel).setObj(mPayParams));
                LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, true);
                SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(mPayParams);
                dismiss();
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                if (needLoading && finalDialog != null) {
                    finalDialog.cancel();
                }
                // 如果是二维码支付，只有在两分钟轮询查询完毕后再提示支付失败
                if (isPollEnd || !isQr) {
                    LogUtil.e("Payquery ret:" + ret + ":" + msg);
                    String payParam = JsonUtils.toJson(mPayParams);
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(payParam);
                        jo.put("paymentChannel", payChannel);
                        payParam = jo.toString();
                    } catch (JSONException e) {
                    }
                    // The listener receives the order ID's hash code and the params with
                    // paymentChannel added; if adding it fails, the plain serialized params are
                    // sent.
                    SDKPlugin.getInstance().getPluginResultListener().checkOrderResult(orderId.hashCode(), payParam);
                    // Reports code 11, shows the message and closes the dialog, which also cancels
                    // the poll timer.
                    payFailDeal(msg);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView so events are not delivered to a fragment whose
        // views are destroyed.
        EventBus.getDefault().unregister(this);

        Constants.TWPAYDIALOGSHOWING = false;
    }

}
