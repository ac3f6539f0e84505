/*
 * Builds the in-game user center panel as a dialog fragment and routes each of its entries to a
 * sub-dialog, a web page or the QR scanner. initView binds the layout views, restyles the header
 * for some channels, adds optional menu items from cached init data, wires an optional event
 * envelope from the fragment arguments, and starts two requests whose responses later toggle red
 * dots, the unread badge and the scan button. The floating view is hidden when the panel is shown
 * and resumed on dismiss unless isLogOut was set by a logout or QR login path. EventBus
 * registration in initView is paired with unregistration in onDestroyView, and bus events can
 * refresh the notice dot, hide the chat badge or close the panel.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.callback.LogOutListener;
import com.eltator.gamesdk.eventbus.event.AccountChangeEvent;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.eventbus.event.LiveChatEvent;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.bumptech.glide.Glide;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;
import com.eltator.gamesdk.zxing.ZxingManager;
import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TwUserCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Rows that receive the entries built in code by setMenuView; the layout itself only supplies
     * the empty containers.
     */
    private LinearLayout linear_menu_1, linear_menu_2;
    private TextView eltator_tv_account;
    private TextView tvNewMesg;
    private TextView eltator_tv_forum;
    private TextView eltator_tv_gift_bag;
    private TextView eltator_tv_user_account;
    private TextView eltator_tv_official_website;
    private TextView eltator_tv_customer_service;
    private TextView eltator_tv_announcement;
    /**
     * Created only in setMenuView when cached init data parses, so it stays null otherwise and
     * never matches a clicked view in onClick.
     */
    private TextView eltator_textViewFloat;
    //交易中心
    private TextView eltator_textViewTrading;
    private ImageView eltator_iv_envelope;
    private ImageView eltator_iv_close_dia, eltator_iv_red_dot, eltator_iv_personicon;
    private LinearLayout eltator_ll_top;
    private Button eltator_btn_pay_record;
    private Button eltator_btn_scan_qr;
    /**
     * Null until the getGameCss response arrives; onClick falls back to fixed addresses or passes
     * null while it is unset.
     */
    public GetGameCssBean getGameCssBean;
    private String time;
    /**
     * Set to true just before dismiss on the logout and QR-login paths so that onDismiss does not
     * bring the floating view back.
     */
    private boolean isLogOut = false;
    private final FragmentManager fragmentManager;
    /**
     * Kept from setMenuView so the trading entry's click can read the prepaid address later.
     */
    private InitBean mInitBean;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center";
    }

    public TwUserCenterDialog() {
        fragmentManager = getFragmentManager();
    }

    @Override
    public void initView(View view) {
        // Must be matched by the unregister in onDestroyView; the onEvent and onEventMainThread
        // methods below only receive events while registered.
        EventBus.getDefault().register(this);
        this.linear_menu_1 = view.findViewById(TwUtils.addRInfo("id", "linear_menu_1"));
        this.linear_menu_2 = view.findViewById(TwUtils.addRInfo("id", "linear_menu_2"));
        this.eltator_btn_pay_record = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_pay_record"));
        this.eltator_btn_scan_qr = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_scan_qr"));
        this.eltator_ll_top = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_top"));
        this.eltator_iv_personicon = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_personicon"));
        // Fills the channel id lazily from manifest meta-data, with a value of 0 replaced by 67,
        // so the checks below always see a non-null string.
        if (TwBaseInfo.gChannelId == null) {
            int channelId = TWHttpUtils.getIntFromMetaData(TWSDK.getInstance().getApplication(), "ELTATOR_CHANNELID");
            if (channelId == 0) {
                channelId = 67;
            }
            TwBaseInfo.gChannelId = Integer.toString(channelId);
        }
        // For every channel other than "1" and "68", when the channel check returns false, the
        // header gets a flat color, the pay record button text gets the same color and the person
        // icon is hidden.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68")) {
            if (!ChannelControlManager.isEltator()) {
                // setBackground exists only from API 16; on older versions setBackgroundColor
                // alone replaces the background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    eltator_ll_top.setBackground(null);
                }
                eltator_ll_top.setBackgroundColor(0xff3389ec);
                this.eltator_btn_pay_record.setTextColor(0xff3389ec);
                eltator_iv_personicon.setVisibility(View.GONE);
            }
        }
        // Applies the same restyling for channel "1" with gEltatorLogo "1", or when the configured
        // value is 2; running after the block above only repeats identical settings.
        if ((TwBaseInfo.gChannelId.equals("1") && "1".equals(TwBaseInfo.gEltatorLogo)) || ChannelControlManager.getChannelConfigured() == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eltator_ll_top.setBackground(null);
            }
            eltator_ll_top.setBackgroundColor(0xff3389ec);
            this.eltator_btn_pay_record.setTextColor(0xff3389ec);
            eltator_iv_personicon.setVisibility(View.GONE);
        }
        this.eltator_btn_pay_record.setOnClickListener(this);
        this.eltator_btn_scan_qr.setOnClickListener(this);

        this.eltator_tv_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_account"));
        this.eltator_tv_account.setOnClickListener(this);
        this.eltator_tv_official_website = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_official_website"));
        this.eltator_tv_official_website.setOnClickListener(this);
        this.eltator_tv_gift_bag = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_bag"));
        this.eltator_tv_gift_bag.setOnClickListener(this);
        this.eltator_tv_announcement = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_announcement"));
        this.eltator_tv_announcement.setOnClickListener(this);
        this.eltator_tv_forum = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_forum"));
        this.eltator_tv_forum.setOnClickListener(this);
        // Shows the account name only; unlike the entries around it, it gets no click listener.
        this.eltator_tv_user_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_user_account"));
        this.eltator_tv_customer_service = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        this.eltator_tv_customer_service.setOnClickListener(this);
        this.eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        this.eltator_iv_close_dia.setOnClickListener(this);
        this.eltator_iv_red_dot = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_red_dot"));
        this.tvNewMesg = view.findViewById(TwUtils.addRInfo("id", "tvNewMesg"));
        this.eltator_tv_user_account.setText(TwControlCenter.getInstance().getAccount(getActivity()));
        this.eltator_iv_envelope = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_envelope"));
        // Both requests are asynchronous and finish after initView returns; setMenuView runs
        // synchronously and depends on eltator_tv_account being bound above, because it copies
        // that view's layout params.
        initRedPoint();
        initCustomerService();
        setMenuView();
        // 上报界面加载完成
        addViewInflateFinishReport(view, new String[]{"160"});
        // The caller may pass arguments carrying "gameEventBean" (a game opening the panel passes
        // none). No arguments, a null bean or an inactive event hides the envelope icon.
        Bundle bundle = getArguments();
        // The bean arrives as a Serializable and is cast back; the anonymous listener below
        // captures it as final.
        final GameEventBean gameEventBean = bundle == null ? null : (GameEventBean) bundle.getSerializable("gameEventBean");
        // The envelope shows only while the event's status flag is true, with its icon loaded by
        // Glide from the event's icon address.
        if (gameEventBean != null && gameEventBean.getData().getEventInfo().isStatus()) {
            eltator_iv_envelope.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(gameEventBean.getData().getEventInfo().getIcon()).into(eltator_iv_envelope);
            eltator_iv_envelope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user or an empty token these stay "" and 0, so the page address is
                    // still built, just with an empty token.
                    String eltatorToken = "";
                    int userid = 0;
                    if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
                        eltatorToken = TWSDK.getInstance().getUser().getToken();
                        userid = TWSDK.getInstance().getUser().getUserID();
                    }
                    // For an address A and token t this gives "A?token=t"; the role parameters are
                    // then appended as "&key=value" pairs.
                    String url = gameEventBean.getData().getEventInfo().getAddress() + "?token=" + eltatorToken;
                    // Role data comes from the JSON the game last reported; when it lacks a role
                    // id or role name the else branch shows a toast asking the player to enter the
                    // game first and no page opens.
                    TWUserExtraData extraData = JsonUtils.fromJson(TwConnectSDK.getInstance().getUserExtraDataString(), TWUserExtraData.class);
                    try {
                        if (extraData != null && !TextUtils.isEmpty(extraData.getRoleID()) && !TextUtils.isEmpty(extraData.getRoleName())) {
                            // The order of the parameters in the query follows HashMap iteration
                            // and is not fixed.
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("role_id", extraData.getRoleID());
                            paramMap.put("role_name", extraData.getRoleName());
                            paramMap.put("server_id", extraData.getServerID());
                            paramMap.put("server_name", extraData.getServerName());
                            paramMap.put("userid", userid);
                            paramMap.put("game_id", TwBaseInfo.gAppId);
                            paramMap.put("platform", "pc");
                            StringBuilder stringBuilder = new StringBuilder();
                            Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Object> next = iterator.next();
                                String key = next.getKey() + "";
                                // Concatenation with an empty string turns every value, including
                                // the int userid, into text; only values are URL-encoded since the
                                // keys are fixed ASCII names.
                                String value = next.getValue() + "";
                                stringBuilder.append("&");
                                stringBuilder.append(key);
                                stringBuilder.append("=");
                                // For example a role name "A B" is encoded as "A+B"; the checked
                                // encoding exception this call declares is handled by the catch
                                // below.
                                stringBuilder.append(URLEncoder.encode(value, "utf-8"));
                            }
                            url += stringBuilder.toString();
                            // Only this launch sets directLoad; the other web launches in this
                            // class pass url and at most an action.
                            startActivity(new Intent(getActivity(), TwCommonWebActivity.class)
                                    .putExtra("directLoad", true).putExtra("url", url));
                        } else {
                            ToastUtils.toastShow(getActivity(), "请先进入游戏");
                        }
                    } catch (Exception e) {
                        // Any exception here is only printed, so the page simply does not open.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without arguments, a bean or an active event the envelope stays hidden and has no
            // listener.
            eltator_iv_envelope.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the init JSON cached under "INITLOGINDATA"; an empty value or a failed parse adds
     * nothing. Both extra entries are always built, styled like eltator_tv_account by copying its
     * layout params, but only those chosen by showBuoy and the prepaid address are attached.
     */
    private void setMenuView() {
        String logindata = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(logindata)) {
            InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
            if (initBean != null) {
                mInitBean = initBean;
                eltator_textViewFloat = new TextView(getActivity());
                eltator_textViewFloat.setText("浮标隐藏");
                eltator_textViewFloat.setGravity(Gravity.CENTER);
                eltator_textViewFloat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                eltator_textViewFloat.setLayoutParams(eltator_tv_account.getLayoutParams());
                eltator_textViewFloat.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_dec_text_black_color")));
                Drawable drawable = getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_ic_float_hide"));
                eltator_textViewFloat.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                // Converts 5 dp to pixels for the icon gap; at a density of 2.0 this is 10 px.
                eltator_textViewFloat.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
                eltator_textViewFloat.setOnClickListener(this);
                eltator_textViewTrading = new TextView(getActivity());
                eltator_textViewTrading.setText("交易中心");
                eltator_textViewTrading.setGravity(Gravity.CENTER);
                eltator_textViewTrading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                eltator_textViewTrading.setLayoutParams(eltator_tv_account.getLayoutParams());
                eltator_textViewTrading.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_dec_text_black_color")));
                Drawable drawable1 = getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_ic_trading_center"));
                eltator_textViewTrading.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
                eltator_textViewTrading.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics()));
                eltator_textViewTrading.setOnClickListener(this);

                // Fills the second row when it has only one real entry, keeping the two rows
                // aligned.
                View placeholderView = new View(getActivity());
                placeholderView.setLayoutParams(eltator_tv_account.getLayoutParams());

                // showBuoy 1 without a prepaid address puts the float entry in row 1; a prepaid
                // address without showBuoy 1 puts the trading entry in row 1; both put trading in
                // row 1 and float in row 2; neither adds nothing.
                if (initBean.getData().getUiConfig().getShowBuoy() == 1 && TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl())) {
                    linear_menu_1.addView(eltator_textViewFloat);
                    linear_menu_2.addView(placeholderView);
                } else if (!TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl()) && initBean.getData().getUiConfig().getShowBuoy() != 1) {
                    linear_menu_1.addView(eltator_textViewTrading);
                    linear_menu_2.addView(placeholderView);
                } else if (initBean.getData().getUiConfig().getShowBuoy() == 1 && !TextUtils.isEmpty(initBean.getData().getUiConfig().getPrepaidUrl())) {
                    linear_menu_1.addView(eltator_textViewTrading);
                    linear_menu_2.addView(eltator_textViewFloat);
                }
            }
        }
    }

    /**
     * Posts getGameCss with the user token (or "") and the session uid; errors are ignored,
     * leaving getGameCssBean unchanged. Also rerun from the forum click when the stored bean lacks
     * a game address.
     */
    private void initCustomerService() {
        String eltatorToken = "";
        if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())) {
            eltatorToken = TWSDK.getInstance().getUser().getToken();
        }
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("getGameCss")
                .addParams("phpsessid", eltatorToken)
                .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {
                    @Override
                    protected void onError(int ret, String msg) {

                    }

                    @Override
                    protected void onNext(GetGameCssBean bean) {
                        // Stored for onClick, which uses its download, game and customer service
                        // data.
                        getGameCssBean = bean;
                        //用户中心红点
                        if (tvNewMesg != null) {
                            if (bean.getData().getOnkf_unread() == 1) {
                                tvNewMesg.setVisibility(View.VISIBLE);
                            } else {
                                tvNewMesg.setVisibility(View.GONE);
                            }
                        }

                        // A scan switch of 1 shows the scan button; any other value hides it.
                        eltator_btn_scan_qr.setVisibility(bean.getData().getScanSwitch() == 1 ? View.VISIBLE : View.GONE);
                        // When both the scan button and envelope are visible the envelope gets a 5
                        // dp left margin to separate them; the margin is only ever added here.
                        if (eltator_btn_scan_qr.getVisibility() == View.VISIBLE && eltator_iv_envelope.getVisibility() == View.VISIBLE) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) eltator_iv_envelope.getLayoutParams();
                            params.setMargins(TwUtils.dip2px(mContext, 5f), 0, 0, 0);
                            eltator_iv_envelope.setLayoutParams(params);
                        }
                    }
                });
    }

    /**
     * Asks for the notices of type "1" for the current username (or "") and shows the red dot when
     * at least one is unread; an empty list hides it. Rerun by RedPointShowEvent.
     */
    private void initRedPoint() {
        TwHttpUtils.getInstance()
                .postDATAS_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUsername()) ? TWSDK.getInstance().getUser().getUsername() : "")
                .build()
                .execute(new Callback<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onError(int ret, String msg) {

                    }

                    @Override
                    protected void onNext(NoticeBean bean) {
                        // Stops at the first item whose read flag is 0; for flags [1, 0, 1] the
                        // loop shows the dot at index 1 and returns before the hide below.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            if (bean.getData().get(i).getRead() == 0) {
                                eltator_iv_red_dot.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        eltator_iv_red_dot.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A successful QR login sets isLogOut before dismissing so the floating view stays hidden
     * afterwards.
     */
    private void doQrScan() {
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void onQRLoginSuccess() {
                isLogOut = true;
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The first five checks form one else-if chain and the rest are separate ifs; each
        // compares against a distinct view, so one click triggers at most one branch. Most
        // branches send an interval report code before acting.
        if (v == eltator_tv_account) {
            //用户中心
            LogReportUtils.getDefault().onIntervalReport("190");
            TwAccountDialog accountDialog = new TwAccountDialog();
            // Logging out from the account dialog marks isLogOut and closes this panel as well.
            accountDialog.setLogOutListener(new LogOutListener() {
                @Override
                public void logOut() {
                    isLogOut = true;
                    TwUserCenterDialog.this.dismiss();


                }
            });
            accountDialog.show(getFragmentManager(), "twUserCenterDialog");

        } else if (eltator_tv_gift_bag == v) {
            //礼包
            LogReportUtils.getDefault().onIntervalReport("400");
            TwGiftBagDialog twGiftBagDialog = new TwGiftBagDialog();
            twGiftBagDialog.show(getFragmentManager(), "twGiftBagDialog");

        } else if (eltator_btn_pay_record == v) {
            //充值记录
            LogReportUtils.getDefault().onIntervalReport("170");
            TwPayRecordFrgment payRecordDialog = new TwPayRecordFrgment();
            payRecordDialog.show(getFragmentManager(), "twNoticeDialog");
        } else if (eltator_btn_scan_qr == v) {
            //扫码
            doQrScan();
        } else if (v == eltator_textViewTrading) {
            // Opens the prepaid address without an action extra; nothing happens when the cached
            // init data or its address is missing.
            if (mInitBean != null) {
                if (!TextUtils.isEmpty(mInitBean.getData().getUiConfig().getPrepaidUrl())) {
                    startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", mInitBean.getData().getUiConfig().getPrepaidUrl()));
                }
            }
        }
        if (eltator_tv_announcement == v) {
            //公告
            LogReportUtils.getDefault().onIntervalReport("460");
            TwNoticeDialog noticeDialog = new TwNoticeDialog();
            noticeDialog.show(getFragmentManager(), "twNoticeDialog");
        }
        if (v == eltator_iv_close_dia) {
            dismiss();
        }
        if (v == eltator_tv_official_website) {
            //官网
            LogReportUtils.getDefault().onIntervalReport("380");
            // Uses the download address once the css response has provided one; otherwise it opens
            // a signed login address built from the session.
            if (getGameCssBean != null && !TextUtils.isEmpty(getGameCssBean.getData().getDownload_url())) {
                startWeb("游戏圈", getGameCssBean.getData().getDownload_url(), "390");
            } else {
                // The sign is the MD5 of session id, seconds, uid and a fixed salt concatenated in
                // that order; for session "s", 100 seconds and uid "7" the hashed text starts
                // "s1007". The same seconds value is sent as time so the two match.
                long seconds = System.currentTimeMillis() / 1000;
                startWeb("星辰手游", "https://www.gamevendor.example/api/hdlogin/sdk_android.php?phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "&userid=" + TwBaseInfo.gSessionObj.getUid()
                        + "&time=" + seconds + "&sign=" + MD5.getMD5String(TwBaseInfo.gSessionObj.getSessionid() + seconds + TwBaseInfo.gSessionObj.getUid() + "YOUR_SIGN_SALT")
                        + "&url=https://m.gamevendor.example/wap/", "390");
            }
        }
        if (v == eltator_tv_customer_service) {
            //客服
            LogReportUtils.getDefault().onIntervalReport("530");
            // Passes whatever css bean has arrived, which may still be null.
            TwContactCustomerServicesDialog.showDia(getActivity(), getGameCssBean);
        }
        if (v == eltator_tv_forum) {
            //游戏圈
            LogReportUtils.getDefault().onIntervalReport("510");
            // Falls back to a fixed club page when the css data is missing; the new request
            // started here only helps later clicks, since the page opens immediately.
            if (getGameCssBean != null && !TextUtils.isEmpty(getGameCssBean.getData().getGame_url())) {
                startWeb("游戏圈", getGameCssBean.getData().getGame_url(), "520");
            } else {
                initCustomerService();
                startWeb("游戏圈", "https://m.gamevendor.example/club/", "520");
            }
        }

        // Opens the hint dialog for hiding the floating view; this entry exists only when
        // setMenuView attached it.
        if (v == eltator_textViewFloat) {
            TwFloatHideHintDialog twFloatHideHintDialog = new TwFloatHideHintDialog();
            twFloatHideHintDialog.show(getFragmentManager(), "twFloatHideHintDialog");
        }
    }

    /**
     * Defaults the action to an empty string.
     */
    private void startWeb(String title, String url) {
        startWeb(title, url, "");
    }

    /**
     * The title is accepted but not put in the intent; only url and action reach the web activity,
     * launched through the base class's mContext.
     */
    private void startWeb(String title, String url, String action) {
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class)
                .putExtra("url", url)
                .putExtra("action", action));
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The floating view is hidden right after the show transaction is scheduled, so it does
        // not overlap the panel.
        super.show(manager, tag);
        TwFloatView.getInstance().ondismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the floating view on every ordinary close, including the close icon and bus
        // events; the logout and QR-login paths skip this.
        super.onDismiss(dialog);
        if (!isLogOut) {
            TwFloatView.getInstance().resumePop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in initView so that a destroyed view no longer receives bus
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a read value of "0" triggers a new notice request; other values leave the dot as it is.
     */
    public void onEvent(RedPointShowEvent event) {
        if (event.getRead().equals("0")) {
            initRedPoint();
        }
    }

    /**
     * Closes the panel; isLogOut stays false, so onDismiss resumes the floating view.
     */
    public void onEvent(AccountUpgradeEvent accountUpgradeEvent) {
        dismiss();
    }

    // 账号切换的事件总线
    public void onEventMainThread(AccountChangeEvent accountChangeEvent) {
        dismiss();
    }

    /**
     * Hides the unread badge once the chat has been opened; main-thread delivery is needed because
     * it touches a view.
     */
    public void onEventMainThread(LiveChatEvent liveChatEvent) {
        tvNewMesg.setVisibility(View.GONE);
    }


}
