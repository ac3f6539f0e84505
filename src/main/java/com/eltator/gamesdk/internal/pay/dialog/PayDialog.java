/*
 * Shows an order confirmation dialog for an in-game purchase. It lets the player pick a payment
 * channel and an optional voucher, asks the view model to create the payment, and then opens a web
 * page, hands off to an app flow, or shows a QR code and polls the order status. The pay
 * parameters arrive as a Serializable bundle argument read in initData, and every later step reads
 * and writes the shared mPayParams, payChannel and flow-flag fields. Results come back through
 * public methods such as requestPaySuccess and queryOrderPayFail, through an EventBus
 * PayResultEvent, or when a launched web activity returns; dismiss then unregisters from EventBus
 * and stops any polling timer.
 */
package com.eltator.gamesdk.internal.pay.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.dialog.TwCouponDialog;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.internal.pay.TwControlAllPay;
import com.eltator.gamesdk.internal.pay.TwPayContract;
import com.eltator.gamesdk.internal.pay.model.PayDialogViewModel;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TittleBarUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomNestRadioGroup;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.percent.PercentRelativeLayout;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment controller whose view model is built in provide; it is the click listener for
 * every tappable view it wires up.
 */
public class PayDialog extends AbsDialogFragmentViewController<PayDialogViewModel> implements View.OnClickListener{

    private ImageView closeImg;

    private TextView serviceNameTv;
    private TextView gameNameTv;
    /**
     * Amount shown to the player. After a voucher is chosen it holds the reduced amount, and qrPay
     * copies this text into the QR hint.
     */
    private TextView priceTV;
    private LinearLayout wxPayLL;
    private LinearLayout zfbpPayLL;
    private LinearLayout notifyLL;

    private TextView priceDiscountTv;
    /**
     * Normal and selection areas that qrPay hides when the QR layout replaces them.
     */
    private PercentRelativeLayout payNormalPll;
    private PercentRelativeLayout paySelectLL;
    private TextView gameHintTv;
    private TextView notifyPaomadengTv;
    private ImageView payNotifyImg;

    /**
     * Shown instead of the normal pay row when the saved init config has checkUp equal to 1.
     */
    private RelativeLayout mRelativeLayoutCheckPaySelect;
    private LinearLayout llRoleInfo;
    private TextView mTextViewPayUIRoleName;
    private Button mButtonCheckSelectPay;
    private LinearLayout mLinearLayoutNormalPaySelect;
    private CustomNestRadioGroup mRadioGroupCheckSelectPay;

    //二维码布局
    private LinearLayout qrLL;
    private ImageView qrImg;
    private TextView qrSelectorTv;
    private TextView qrServiceNameTv;
    private TextView qrGameHintTv;
    /**
     * Frame animation for the marquee icon. It is loaded in initView before initData so the
     * marquee callback can start it.
     */
    private AnimationDrawable mFrameAnim;

    // 优惠券布局
    private LinearLayout mLLCoupon;
    // 优惠券原价
    private TextView tvOriginalPrice;
    // 优惠券
    private TextView tvCouponPrice;

    //type: wx,zfb
    private String payChannel = "";
    /**
     * Order parameters from the dialog arguments. If they are null, initData dismisses the dialog,
     * so the click and result paths below read this field without a null check.
     */
    private TWPayParams mPayParams;

    private TwLoadingDialog twLoadingDialog;

    /**
     * Flags that name the running flow. getOrderResult only queries the server while at least one
     * of them is true, because web pages, QR codes and an unknown result give this dialog no
     * direct answer.
     */
    private boolean isWebWxPay = false;
    private boolean isWebAliPay = false;
    private boolean isUnknownPayRet = false;
    private boolean isQr = false;
    /**
     * Set when the QR poll timer finishes. Until then, queryOrderPayFail ignores failures during a
     * QR payment.
     */
    private boolean isPollEnd;

    /**
     * Polling timer created in startPoll; dismiss cancels it and clears it to null.
     */
    CountDownTimer countDownTimer;

    // 优惠券原始列表
    private List<TWOrder.VoucherBean> voucherBeanList;
    // 请求支付，为true 说明已经发送至服务器请求支付
    private boolean isRequestPay = false;

    @Override
    protected PayDialogViewModel provide() {
        // The view model is given this dialog, which exposes public result methods such as
        // requestPaySuccess, queryOrderPaySuccess and queryOrderPayFail.
        return new PayDialogViewModel(this);
    }

    @Override
    public String getLayoutId() {
        // The layout is given by name, and the view ids below are likewise looked up by resource
        // type and name through TwUtils.addRInfo.
        return "eltator_dialog_pay_v2";
    }

    @Override
    public void initView(View view) {
        TittleBarUtils tittleBarUtils = new TittleBarUtils(view);
        tittleBarUtils.backEnable(false)
                .tittle("确认订单")
                .tittleEnable(true)
                .imageEnable(false);

        // Resets the shared pay-callback flag each time the dialog view is built.
        Constants.ISPAYCALLBACK = false;

        // The back key counts as a user cancel: it reports code 33 to the plugin listener and
        // closes the dialog. The menu key is swallowed, and any other key is left to default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                boolean isConsume = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtil.i("onkeydown");
                    SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                    dismiss();
                    isConsume = true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // 拦截菜单键
                    isConsume = true;
                }
                return isConsume;
            }
        });

        // Registered here and unregistered in both dismiss and onDestroyView, so PayResultEvent
        // delivery lasts only while the dialog is alive.
        EventBus.getDefault().register(this);

        // Outside taps cannot close the dialog, so it closes only through the close image, the
        // back key or the result handlers.
        getDialog().setCanceledOnTouchOutside(false);

        notifyLL = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_notify"));
        // The marquee row stays hidden until setNotifyPaomadeng receives a non-null marquee.
        notifyLL.setVisibility(View.GONE);

        closeImg = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_img_close"));
        closeImg.setOnClickListener(this);

        serviceNameTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_service_name"));
        gameNameTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_game_name"));

        wxPayLL = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_wxpay"));
        wxPayLL.setOnClickListener(this);
        zfbpPayLL = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_zfbpay"));
        zfbpPayLL.setOnClickListener(this);

        priceTV = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_price"));

        gameHintTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_game_hint"));
        notifyPaomadengTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_notify"));

        priceDiscountTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_tv_price_discount"));

        payNormalPll = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_pll_normal"));
        paySelectLL = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_pay_select"));
        mLinearLayoutNormalPaySelect = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_pay"));
        payNotifyImg = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_img_notify"));
        mRelativeLayoutCheckPaySelect = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_rl_pay_check"));

        //待检验支付方式选择
        mRadioGroupCheckSelectPay = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rg_pay"));
        mButtonCheckSelectPay = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_select_pay"));
        mButtonCheckSelectPay.setOnClickListener(this);

        llRoleInfo = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_role_info"));
        mTextViewPayUIRoleName = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_role_name"));

        // 初始化二维码
        initQr(view);
        // 初始化优惠券
        initCoupon(view);

        // Must be loaded before initData runs, because initData may start the marquee load whose
        // callback sets and starts this animation.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo(getActivity(), "drawable", "eltator_pay_notify_anim"));

        // Runs last because it fills the views found above and may dismiss the dialog when no pay
        // params were passed.
        initData(view);
    }

    /**
     * 二维码相关
     */
    private void initQr(View view) {
        qrLL = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_qr"));
        qrImg = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_img"));
        qrSelectorTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_select"));
        qrServiceNameTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_service_name"));
        qrGameHintTv = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_game_hint"));
    }

    /**
     * 优惠券相关
     */
    private void initCoupon(View view) {
        mLLCoupon = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_coupon"));
        tvOriginalPrice = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_or_price"));
        tvCouponPrice = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_coupon_price"));
        tvCouponPrice.setOnClickListener(this);
    }

    /**
     * Reads the voucher list from the pay params. When the list has entries, the first is applied
     * by default, which also writes its code into mPayParams. Otherwise the coupon text shows that
     * none is available and no voucher code is set.
     */
    private void initCouponData(TWPayParams mPayParams) {
        voucherBeanList = mPayParams.getVoucher();
        if (voucherBeanList != null && voucherBeanList.size() > 0) {
            tvCouponPrice.setTextColor(getResources().getColor(TwUtils.addRInfo(getActivity(), "color", "eltator_red")));
                // 默认选择第一个
            setDataAfterCoupon(voucherBeanList.get(0).getCode(),voucherBeanList.get(0).getMoney());
        } else {
            tvCouponPrice.setText("暂无可用");
            tvCouponPrice.setTextColor(getResources().getColor(TwUtils.addRInfo(getActivity(), "color", "eltator_input_text_color")));
        }
    }

    /**
     * 选择优惠券后的逻辑
     *
     * @param code  优惠券code
     * @param money 优惠金额，如果为0，则代表不使用优惠券
     */
    private void setDataAfterCoupon(String code, float money) {
        // The code is stored even when empty, so the next pay request carries the current choice.
        // A cleared voucher sends an empty code.
        mPayParams.setVoucherCode(code);
        LogUtil.i("voucher:" + code);
        // Marks each voucher whose code equals the given one as checked and clears the rest; these
        // flags travel with the list passed to TwCouponDialog. An empty code from onCancel matches
        // no voucher unless one has an empty code.
        for (int i = 0; i < voucherBeanList.size(); i++) {
            if (voucherBeanList.get(i).getCode().equals(code)) {
                voucherBeanList.get(i).setChecked(true);
            } else {
                voucherBeanList.get(i).setChecked(false);
            }
        }
        // A discount applies only with a positive amount and a non-empty code. For example, price
        // 30 with money 5 puts 25 in priceTV, hides the role row, and shows the original 30 struck
        // through. Otherwise priceTV reverts to the full price and the coupon text shows how many
        // vouchers exist.
        if (money > 0 && !TextUtils.isEmpty(code)) {
            tvCouponPrice.setText("-￥" + money);
            llRoleInfo.setVisibility(View.GONE);

            priceTV.setText(mPayParams.getPrice() - money + "元");
            tvOriginalPrice.setVisibility(View.VISIBLE);
            tvOriginalPrice.getPaint().setAntiAlias(true);
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginalPrice.setText("原价" + mPayParams.getPrice() + "元");

        } else {
            tvCouponPrice.setText(voucherBeanList.size() + "张可用");
            llRoleInfo.setVisibility(View.VISIBLE);

            priceTV.setText(mPayParams.getPrice() + "元");
            tvOriginalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Pulls the pay params from the arguments, records the last amount and order id in
     * TwPayContract, and reports the order and checkout. It then fills the header texts and
     * voucher state and picks the pay layout from the saved init config. Missing arguments or
     * params close the dialog and end the "pay" event as failed, without calling the plugin result
     * listener.
     */
    private void initData(View view) {
        // Only called with a non-empty session id.
        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())){
            setNotifyPaomadeng();
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            mPayParams = (TWPayParams) bundle.getSerializable("TWPayParams");
            if (mPayParams != null) {
                TwPayContract.lastPayMoney = mPayParams.getPrice();
                TwPayContract.lastPayOrderId = mPayParams.getOrderID();

                LogReportUtils.getDefault().onOrderReport(mPayParams);

                FrameworkLifecycleProxy.of().onCheckout(Intention.of().setObj(mPayParams));

                serviceNameTv.setText("[" + mPayParams.getServerName() + "]");
                gameNameTv.setText(mPayParams.getRoleName());
                priceTV.setText(mPayParams.getPrice() + "元");

                gameHintTv.setText(mPayParams.getProductName());

                // 初始化优惠券数据
                initCouponData(mPayParams);

                // The saved init JSON picks the layout: checkUp equal to 1 shows the radio-group
                // check layout, while any other value or no saved data shows the normal pay row.
                // use_voucher equal to 1 shows the coupon row; with no saved data, the coupon row
                // keeps its layout visibility.
                String logindata = (String) SPUtils.get(TWSDK.getInstance().getApplication(), "INITLOGINDATA", "");
                if (!TextUtils.isEmpty(logindata)) {
                    InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                    if (initBean != null && initBean.getData() != null && initBean.getData().getUiConfig() != null && initBean
                            .getData().getUiConfig().getCheckUp() == 1) {
                        mRelativeLayoutCheckPaySelect.setVisibility(View.VISIBLE);
                    } else {
                        mLinearLayoutNormalPaySelect.setVisibility(View.VISIBLE);
                    }

                    if (initBean != null && initBean.getData() != null && initBean.getData().getVoucherConfig() != null && initBean
                            .getData().getVoucherConfig().getUse_voucher() == 1) {
                        mLLCoupon.setVisibility(View.VISIBLE);
                    } else {
                        mLLCoupon.setVisibility(View.GONE);
                    }
                } else {
                    mLinearLayoutNormalPaySelect.setVisibility(View.VISIBLE);
                }

                // The report sent once the view is inflated carries the order number under
                // "ornum".
                JSONObject paramsJsObj = new JSONObject();
                try {
                    paramsJsObj.put("SDK_PURCHASE_ID", "12");
                    paramsJsObj.put("ornum", mPayParams.getOrderID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                addViewInflateFinishReport(view, true, "SDK_PURCHASE", paramsJsObj);

            } else {
                dismissAllowingStateLoss();
                Boom.endEvent("pay", false, "TWPayParams is null");
            }

        } else {
            dismissAllowingStateLoss();
            Boom.endEvent("pay", false, "TWPayParams is null");
        }
    }

    /**
     * Loads the marquee asynchronously. A non-null result shows the row, starts the icon animation
     * and selects the text view, which Android needs for marquee scrolling to run. Load failures
     * are only logged.
     */
    private void setNotifyPaomadeng() {
        PaymentRepository.provide().loadMarquee(new Contract.GetMarqueeCallback() {
            @Override
            public void onMarqueeLoaded(Marquee marquee) {
                if (marquee != null) {
                    payNotifyImg.setImageDrawable(mFrameAnim);
                    mFrameAnim.start();
                    notifyLL.setVisibility(View.VISIBLE);
                    notifyPaomadengTv.setText(marquee.getTitle());
                    notifyPaomadengTv.setSelected(true);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                LogUtil.e(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {


        // Set on every click, including close; dismiss sets it back to false.
        Constants.TWPAYDIALOGSHOWING = true;

        // Close reports cancel code 33 to the plugin listener and ends the "pay" event.
        if (view == closeImg) {//关闭支付界面

            dismiss();
            SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
            Boom.endEvent("pay");

        } else if (view == wxPayLL) {//微信支付

            // payChannel must be set before weChatPay, because saveOrder writes it into the stored
            // order JSON and later reports read it.
            this.payChannel = "wx";
            weChatPay();
            // Reports the chosen method with "rolet" for the wx channel and "roleo" for the zfb
            // channel, matching the check-layout branches below.
            reportPayType("rolet");

        } else if (view == zfbpPayLL) {//支付宝支付

            this.payChannel = "zfb";
            alipay();
            reportPayType("roleo");

        } else if (view == tvCouponPrice) {
            // 优惠券选择
            if (voucherBeanList != null && voucherBeanList.size() > 0) {
                // Passes the voucher list to TwCouponDialog. A selection applies that voucher,
                // while cancelling clears it with an empty code and zero amount, which restores
                // the full price.
                TwCouponDialog twCouponDialog = new TwCouponDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_TWORDER_VOUCHER", (Serializable) voucherBeanList);
                twCouponDialog.setArguments(bundle);
                twCouponDialog.setCouponCallback(new TwCouponDialog.CouponCallback() {
                    @Override
                    public void onSelected(String code, float money) {
                        setDataAfterCoupon(code, money);
                    }

                    @Override
                    public void onCancel() {
                        setDataAfterCoupon("", 0f);
                    }
                });
                twCouponDialog.show(getFragmentManager(), "twCouponDialog");
            } else {
                ToastUtils.toastShow(getActivity(), "暂无优惠券可用");
            }
        } else if (view == mButtonCheckSelectPay) {//待检验帐号支付

            // -1 means no radio button is checked, so only a toast is shown. The hb option reuses
            // the zfb channel and the alipay flow but sets the hb flag on the params.
            int selectId = mRadioGroupCheckSelectPay.getCheckedRadioButtonId();
            // The hb flag is set again below only when the hb option is the one picked now.
            mPayParams.setHb(false);
            if (selectId == -1) {
                ToastUtils.toastShow(getActivity(), "请选择支付方式");
            } else if (selectId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_zfb_pay")) {
                this.payChannel = "zfb";
                alipay();
                reportPayType("roleo");
            } else if (selectId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_hb_pay")) {
                this.payChannel = "zfb";
                mPayParams.setHb(true);
                alipay();
                reportPayType("roleo");
            } else if (selectId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_wx_pay")) {
                this.payChannel = "wx";
                weChatPay();
                reportPayType("rolet");
            }
        }
    }

    /**
     * Drops clicks within 300 ms of the previous one and saves the order locally. It then asks for
     * a QR payment if the app package is missing, setting isQr so the result is polled, or a wap
     * payment if the app is installed.
     */
    private void weChatPay() {

        // 多次点击过滤
        if (IsFastClickUtils.isFastClick(300)) {
            LogUtil.e("多次点击，返回...................");
            return;
        }

        //存储支付订单数据，存储到本地数据库
        saveOrder();

        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            isQr = true;
            webPay("wxQr");
        } else {
            webPay("wxWap");
        }
    }

    /**
     * Uses a 5000 ms window under its own "AliPayTag" key. onActivityResult calls setFastClickTrue
     * with the same tag after a web payment returns.
     */
    private void alipay() {

        // 多次点击过滤
        if (IsFastClickUtils.isFastClick(5000, "AliPayTag")) {
            LogUtil.e("多次点击，返回...................");
            return;
        }

        //存储支付订单数据，存储到本地数据库
        saveOrder();

        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {

            isQr = true;
            webPay("aliQr");
        } else {
            // With the Alipay app installed, only channel "1", channel "68" or the isEltator
            // channel use the native app SDK (aliApp). Other channels open the wap page in
            // TwWebReActivity.
            if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) {
                webPay("aliApp");
            } else {
                webPay("aliWap");
            }

        }
    }


    /**
     * Every channel goes through this one view-model request with a payType string;
     * requestPaySuccess branches on the same strings.
     */
    private void webPay(String payType) {
        viewModel.requestPay(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getUname(), payType, mPayParams);
    }

    // 请求支付成功
    public void requestPaySuccess(String payType, RechargeWebJavaBean rechargeWebJavaBean) {
        // Only the first successful request is acted on. A second one while this dialog lives only
        // shows a toast, so the player must place a new order to retry.
        if (isRequestPay) {
            ToastUtils.toastShow(getActivity(), "禁止重复发起支付，可重新进行下单");
        } else {
            isRequestPay = true;
            // QR types show the code in the dialog and start polling. Wap types open
            // TwWebReActivity with request code 123 and set a web flag so the query in
            // onActivityResult runs. aliApp hands the returned app info to TwControlAllPay and
            // sets no flag, so getOrderResult does nothing for it unless a code 11 event sets
            // isUnknownPayRet.
            if ("wxQr".equals(payType)) {
                qrPay(payType, rechargeWebJavaBean.getData().getQrCode());
            } else if ("aliQr".equals(payType)) {
                qrPay(payType, rechargeWebJavaBean.getData().getQrCode());
            } else if ("wxWap".equals(payType)) {

                isWebWxPay = true;
                Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                intent.putExtra("bg", "wei");
                intent.putExtra("pay_url", rechargeWebJavaBean.getData().getPayUrl());
                startActivityForResult(intent, 123);

            } else if ("aliWap".equals(payType)) {

                isWebAliPay = true;
                Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                intent.putExtra("bg", "alipay");
                intent.putExtra("pay_url", rechargeWebJavaBean.getData().getPayUrl());
                startActivityForResult(intent, 123);
            } else if ("aliApp".equals(payType)) {

                TwControlAllPay payControl = new TwControlAllPay(getActivity());
                payControl.alipay(rechargeWebJavaBean.getData().getAppInfo());
            }
        }

    }

    /**
     * Stores the serialized params, plus a "paymentChannel" key, under the order id in the local
     * order database. If the JSON edit fails, the unmodified params are still saved; if
     * serialization is empty, only a warning is logged.
     */
    private void saveOrder() {
        String payParams = JsonUtils.toJson(mPayParams);
        if (TextUtils.isEmpty(payParams)) {
            // payParams为json字符串，正常情况不应为Null，记录下异常
            TwLogUtils.w("payParams is null");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(payParams);
                jsonObject.put("paymentChannel", payChannel);
                payParams = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Order order = new Order();
            order.setOrderId(mPayParams.getOrderID());
            order.setPayParams(payParams);
            OrderDbUtils.getDefault().saveOrderInfo(getActivity(), order);
        }
    }

    /**
     * Copies the server, product and role texts into the QR layout. With an empty code it only
     * shows a toast and keeps the normal layout. Otherwise it builds an HTML hint with the
     * displayed, possibly discounted, price, swaps every pay-selection layout for the QR layout,
     * loads the code as an image and starts polling.
     */
    private void qrPay(String payType, String qrCode) {

        String serviceName = serviceNameTv.getText().toString();
        qrServiceNameTv.setText(serviceName);
        qrGameHintTv.setText(gameHintTv.getText().toString());
        mTextViewPayUIRoleName.setText(gameNameTv.getText().toString());

        if (TextUtils.isEmpty(qrCode)) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
        } else {
            String hint;

            if (payType.equals("wxQr")) {
                hint = "使用<font color='#00d600'> 微信 </font>扫码，支付 <font color='#FFA201'>" + priceTV.getText().toString();
            } else {
                hint = "使用<font color='#00a1f1'> 支付宝 </font>扫码，支付 <font color='#FFA201'>" + priceTV.getText().toString();
            }

            qrSelectorTv.setText(Html.fromHtml(hint));
            payNormalPll.setVisibility(View.GONE);
            paySelectLL.setVisibility(View.GONE);
            qrLL.setVisibility(View.VISIBLE);

            mLinearLayoutNormalPaySelect.setVisibility(View.GONE);
            mRelativeLayoutCheckPaySelect.setVisibility(View.GONE);

            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(qrCode, qrImg, true);

            // Cleared before each poll, so failures are ignored again until the new timer
            // finishes.
            isPollEnd = false;
            startPoll();
        }
    }


    private void startPoll() {

        // Ticks every 5 seconds for 2 minutes (120000 ms / 5000 ms, about 24 queries without a
        // loading dialog). onFinish then marks the poll ended and queries once more, so a failure
        // reported after that point closes the dialog.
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
     * 支付失败处理
     */
    public void payFailDeal(int code, String msg) {

        TwLoadingDialog.cancelDialogForLoading();

        ToastUtils.toastShow(getActivity(), "支付失败，错误码：" + code + "  " + msg);

        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
        dismiss();
    }

    /**
     * EventBus calls this on the main thread for each PayResultEvent while registered. Code 10
     * reports success and deletes the stored order. Code 33 and code 10033 only set the toast
     * text, and any other code except 11 leaves the text empty. Every code except 11 ends with a
     * toast and dismiss.
     */
    public void onEventMainThread(PayResultEvent event) {
        LogUtil.i("onEventMainThread - PayResultEvent=" + event.getPayCode());

        String msg = "";

        Boom.put("pay", "PayResultEvent", new Gson().toJson(event));

        if (event.getPayCode() == 10) {

            msg = "支付成功";
            SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");

            LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, true);

            SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(mPayParams);

            dismiss();

            Boom.endEvent("pay");

        } else if (event.getPayCode() == 11) {

            // Marking the result unknown is what lets getOrderResult query. The return keeps the
            // dialog open until queryOrderPaySuccess or queryOrderPayFail answers.
            isUnknownPayRet = true;
            getOrderResult(true);

            return;
        } else if (event.getPayCode() == 33) {

            msg = "支付取消";
        }

        // Code 10033 takes its toast text from the event itself.
        if (event.getPayCode() == 10033) {
            msg = event.getMsg();
        }

        ToastUtils.toastShow(getActivity(), msg);

        dismiss();

    }

    /**
     * Any activity result, whatever its codes, triggers a status query with a loading dialog,
     * which runs only if a web or QR flag is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.e("网页支付回调 = " + requestCode + " " + resultCode);
        IsFastClickUtils.setFastClickTrue("AliPayTag");
        getOrderResult(true);

    }

    /**
     * Queries only for flows without a direct answer. For example, after an aliApp request no flag
     * is set, so nothing is queried unless a code 11 event arrived first.
     */
    private void getOrderResult(boolean needLoading) {
        if (isUnknownPayRet || isWebWxPay || isQr || isWebAliPay) {
            viewModel.queryOrderStatus(mPayParams.getOrderID(), needLoading);
        }
    }

    /**
     * Handles a paid order: shows the server's message, reports code 10, notifies the purchase
     * lifecycle with the channel, sends the pay report, deletes the stored order and closes the
     * dialog, which also stops QR polling.
     */
    public void queryOrderPaySuccess(QueryOrderResultBean bean) {

        ToastUtils.toastShow(getActivity(), bean.getErrorMessage());
        SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");

        FrameworkLifecycleProxy.of().onPurchase(Intention.of()
                .setExt(payChannel)
                .setObj(mPayParams));

        LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, true);

        SDKPlugin.getInstance().getPluginResultListener().deleteDatabaseOrder(mPayParams);

        dismiss();
    }

    public void queryOrderPayFail(int ret, String msg, String orderId) {

        // During a QR payment, failures are ignored until the poll ends, so the code can still be
        // paid while the timer runs. For every other flow, a failure is final.
        if (isPollEnd || !isQr) {
            LogUtil.e("Payquery ret:" + ret + ":" + msg);

            String payParams = JsonUtils.toJson(mPayParams);

            try {
                JSONObject jsonObject = new JSONObject(payParams);
                jsonObject.put("paymentChannel", payChannel);
                payParams = jsonObject.toString();
            } catch (JSONException e) {
            }

            // Passes the order id's hash code and the params JSON, with paymentChannel added, to
            // the listener before failing. If the JSON edit fails, the plain params are sent.
            SDKPlugin.getInstance().getPluginResultListener().checkOrderResult(orderId.hashCode(), payParams);
            payFailDeal(ret, msg);
        }
    }

    /**
     * 报支付方式
     */
    private void reportPayType(String reportPayType) {
        // Pay-method report for the current order; the given string is sent under "gameroleid".
        JSONObject paramsJsObj = new JSONObject();
        try {
            paramsJsObj.put("SDK_PURCHASE_ID", "13");
            paramsJsObj.put("ornum", mPayParams.getOrderID());
            paramsJsObj.put("gameroleid", reportPayType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", paramsJsObj);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here too, so a view torn down without dismiss stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);

        Constants.TWPAYDIALOGSHOWING = false;

        // Cancelling stops further status queries once the dialog is gone; clearing the field
        // makes a repeated dismiss skip this block.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sizes the dialog from the shorter screen side. On a 1920x1080 landscape screen,
            // heightPixels 1080 gives 972 x 810; a 1080x1920 portrait screen uses widthPixels 1080
            // for the same 972 x 810.
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.heightPixels * 0.9), (int) (dmDisplayMetrics.heightPixels * 0.75));
            } else {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * 0.9), (int) (dmDisplayMetrics.widthPixels * 0.75));
            }
        }
    }
}
