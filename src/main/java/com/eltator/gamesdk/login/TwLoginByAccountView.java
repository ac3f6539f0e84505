/*
 * A login form for account and password, built on a FrameLayout. On construction it moves accounts
 * saved under an older preference key into the SD-card store, binds the inflated views, and
 * prefills the fields with the last-used account. That account comes from the caller's list when
 * TwConnectSDK.isEltator() is true and the IS_YYB_GUIDE meta-data flag is off, and from a
 * "getuuid" server request otherwise. mList is the shared account list: it feeds the prefill and
 * the history drop-down, and is edited in place when entries are deleted or chosen. Login checks
 * the agreement box, may run a verification step, then submits through AccessRepository.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.dialog.TwForgetPsdDialog;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetUuidBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwLoginByAccountView extends FrameLayout implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById lookup in this class goes through it rather
     * than through this FrameLayout.
     */
    private final View mView;
    private Activity mActivity;
    private EditText mET_Account;
    private EditText mET_PassWord;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_DeletePassWord;
    private ImageView mIV_AccountMore;
    private Button mLogin;
    private LinearLayout mLayout;
    private CheckBox eltator_cb_remember_psd, eltator_cb_auto_login, eltator_cb_accept_agreement;
    private CheckBox eltator_login_show_password;
    private ListView mListView;
    private CommonAdapter<LoginInfo> commonAdapter;
    private TextView eltator_login_forget_password;
    private LinearLayout eltator_linearlayout_checkbox_login;
    private View ilAcceptAgreement;
    private TextView eltator_tv_accept_agreement;
    /**
     * Read from manifest meta-data in initView; when true, accounts come from the server,
     * per-entry delete buttons are hidden and entry icons depend on getIs_yyb().
     */
    private boolean isYybGuide = false;
    /**
     * Created lazily by clickLoginMore; closePopWindow nulls it only when it was showing, so a
     * hidden popup is kept and reused.
     */
    private PopupWindow pop;
    /**
     * Saved accounts used for the prefill and the drop-down; it is reversed in place before use,
     * so a list passed in by the caller is itself modified.
     */
    private List<LoginInfo> mList;
    private GetUuidBean getUuidBean;
    /**
     * Filled only by getOldVersionAccount while migrating the old preference entry; nothing else
     * in this class reads it.
     */
    private List<LoginInfo> mLoginInfoList;

    /**
     * Unlike the other constructors, this one inflates without attaching the layout to this view
     * and does not call initView, so no child view fields are bound here.
     */
    public TwLoginByAccountView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), null);
    }

    public TwLoginByAccountView(Activity context) {
        super(context);
        mActivity = context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), this);
        initView();
    }
    /**
     * The list is stored by reference before initView runs, because setAccountData reads mList
     * during initView.
     */
    public TwLoginByAccountView(Activity context, List<LoginInfo> loginInfoList) {
        super(context);
        mActivity = context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), this);
        this.mList=loginInfoList;
        initView();
    }

    /**
     * initFindId must run before either prefill path, since both write to the bound EditText
     * fields; initListener runs last. With isEltator() true and isYybGuide false the caller's list
     * is used; every other combination takes the server request.
     */
    private void initView() {
        isYybGuide = TWHttpUtils.getBooleanFromMetaData(mActivity, "IS_YYB_GUIDE");
        getOldVersionAccount();
        initFindId();
        if (TwConnectSDK.isEltator()) {
            if(isYybGuide){
                initServerAccount();
            }else{
                setAccountData();
            }
        } else {
            initServerAccount();
        }
        initListener();
    }

    /**
     * Reverses mList in place, then asks LoginInfoUtils for the last login among those entries;
     * this call is made even when mList is null.
     */
    private void setAccountData() {
        if (mList != null) {
            Collections.reverse(mList);
        }
       final LoginInfo ret = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), mList);
        // A null or empty list skips the prefill entirely. Otherwise the text is set on the first
        // global layout pass, and the listener removes itself so the fields are written only once.
        if(mList !=null && mList.size()!=0){
            mET_PassWord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mET_Account.setText(ret.getU());
                    mET_PassWord.setText(ret.getP());
                    // removeOnGlobalLayoutListener exists from API 16 onward; older devices need
                    // the deprecated removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mET_PassWord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mET_PassWord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

    }

    /**
     * Posts a "getuuid" request to the base URL. The response replaces getUuidBean and mList, and
     * the fields are set directly in the callback rather than after a layout pass.
     */
    private void initServerAccount() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("getuuid").build()
                .execute(new CallBackAdapter<GetUuidBean>(GetUuidBean.class) {
                    @Override
                    protected void onNext(GetUuidBean t) {
                        getUuidBean = t;
                        if (getUuidBean.getData() != null) {
                            Collections.reverse(getUuidBean.getData());
                        }
                        final LoginInfo ret = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), getUuidBean.getData());
                        // mList becomes the same list object that was just reversed, so the
                        // drop-down shows the server entries in reversed order.
                        mList = t.getData();
                        if(mList !=null && mList.size()!=0) {
                            mET_Account.setText(ret.getU());
                            mET_PassWord.setText(ret.getP());
                        }
                    }
                });
    }

    private void initFindId() {
        mET_Account = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mET_PassWord = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        eltator_cb_remember_psd = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_remember_pad"));
        eltator_cb_auto_login = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_auto_login"));
        // Restored from the "isautologin" preference with a default of false; startLogin writes
        // true there after a successful login.
        eltator_cb_auto_login.setChecked((boolean) SPUtils.get(mActivity, "isautologin", false));
        mLayout = mView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_account"));

        mLogin = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
        mIV_DeleteAccount = mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
        mIV_DeletePassWord = mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_password"));
        mIV_AccountMore = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));
        eltator_login_forget_password = mView.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));
        eltator_linearlayout_checkbox_login = mView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_checkbox_login"));
        ilAcceptAgreement = mView.findViewById(TwUtils.addRInfo("id", "ilAcceptAgreement"));
        eltator_login_show_password = mView.findViewById(TwUtils.addRInfo("id", "eltator_login_show_password"));
        // Checked shows the password as plain text; unchecked restores the password input
        // variation.
        eltator_login_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mET_PassWord.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mET_PassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // current text.
                mET_PassWord.setSelection(mET_PassWord.getText().length());
            }
        });

        // Agreement mode applies only when isCheck() is true and the layout contains
        // ilAcceptAgreement. Otherwise eltator_cb_accept_agreement stays null, and onClick then
        // lets login proceed without an agreement check.
        if (TwConnectSDK.getInstance().isCheck() && ilAcceptAgreement != null) {
            eltator_cb_remember_psd.setVisibility(View.GONE);
            eltator_cb_auto_login.setVisibility(View.GONE);
            eltator_cb_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
            eltator_tv_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
            if (eltator_tv_accept_agreement != null) {
                // setFlags replaces every paint flag with the underline flag alone, so
                // anti-aliasing has to be switched back on in the next call.
                eltator_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                eltator_tv_accept_agreement.getPaint().setAntiAlias(true);
                eltator_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the agreement page at BaseService.XIEYIHTML in the SDK web
                        // activity, with directLoad set to true.
                        getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).putExtra("directLoad", true).putExtra("url", BaseService.XIEYIHTML));

                    }
                });
            }
        }
    }

    private void initListener() {

        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        eltator_login_forget_password.setOnClickListener(this);
        // Each focus change closes an open history popup. The account delete icon shows only while
        // the field is focused and non-empty; this field has no text watcher, so the icon updates
        // only on focus changes.
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (str != null && !str.equals("")) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });

        // Same focus rule as the account field, applied to the password delete icon.
        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = mET_PassWord.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (str != null && !str.equals("")) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });

        // Keeps the password delete icon in step with the text as it is typed. The watcher also
        // fires on programmatic setText calls from the prefill and from history selection, so the
        // icon can appear while the field is unfocused.
        mET_PassWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                } else {
                    mIV_DeletePassWord.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A popup that exists but is hidden is neither dismissed nor dropped here.
     */
    private void closePopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * One-time migration: the string stored under "eltator_info" is parsed, each account's u/p
     * pair is written to the SD-card store, and the key is cleared. A missing or empty value
     * leaves mLoginInfoList as an empty list.
     */
    private void getOldVersionAccount() {
        mLoginInfoList = new ArrayList<>();
        String listStr = TwUtils.getStringKeyForValue(mActivity, "eltator_info");
        LogUtil.i("getOldVersionAccount--" + listStr);
        if (!TextUtils.isEmpty(listStr)) {
            mLoginInfoList = TwUtils.getLoginInfo(mActivity, listStr);
            // TwUtils.getLoginInfo may hand back null, which this guard tolerates.
            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    LogUtil.i(mLoginInfoList.get(i).getU());
                    LoginInfoUtils.addLoginInfoToSDCard(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(),true);
                }

            }
            // The key is cleared even when parsing yields no accounts, so the old value is never
            // processed twice.
            TwUtils.setSharePreferences(mActivity, "eltator_info", null);
        }
    }


    /**
     * Handlers are matched by view identity against the fields bound in initFindId.
     */
    @Override
    public void onClick(View view) {
        if (view == mLogin) {
            // Order matters here: an unchecked agreement box blocks login with a toast; next, if
            // the SDK requires verification, login waits for that step to succeed; otherwise login
            // starts right away.
            if (eltator_cb_accept_agreement != null && !eltator_cb_accept_agreement.isChecked()) {
                ToastUtils.toastShow(mActivity, "请先阅读并同意用户及隐私协议");
            } else if (TwConnectSDK.getInstance().isNeedVerification()){
                initVerification();
            }else {
                startLogin();
            }
        } else if (view == mIV_DeleteAccount) {
            // Clearing the account also clears the password, since a password without its account
            // is meaningless.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);
        } else if (view == mIV_AccountMore) {
            clickLoginMore();
        } else if (view == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);
        } else if (view == eltator_login_forget_password) {
            LogReportUtils.getDefault().onIntervalReport("110");
            TwForgetPsdDialog twForgetPsdDialog=new TwForgetPsdDialog();
            // Shown through the activity's framework FragmentManager under the tag
            // "twForgetPsdDialog".
            twForgetPsdDialog.show(mActivity.getFragmentManager(),"twForgetPsdDialog");
        }
    }

    /**
     * A successful verification starts the login; a failed one does nothing, leaving the form as
     * it is for another attempt.
     */
    private void initVerification() {
        VerificationCodeManager verificationCodeManager = new VerificationCodeManager(mActivity, new VerificationCodeManager.VerifyAfterListener() {
            @Override
            public void verifySuccessfully() {
                startLogin();
            }

            @Override
            public void verificationFailed() {
            }
        });
        verificationCodeManager.initLoad();
    }

    /**
     * Reads the field text without trimming, and shows a cancelable loading dialog while the
     * request runs.
     */
    private void startLogin() {
        LogReportUtils.getDefault().onIntervalReport("90");
        TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
        String userName = mET_Account.getText().toString();
        String psd = mET_PassWord.getText().toString();
        AccessRepository.provide().loginByAccount(userName, psd, new Contract.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginInfoBean results) {
                TwLoadingDialog.cancelDialogForLoading();
                TwBaseInfo.gSessionObj.setInfoBean(mActivity, results);
                SPUtils.put(mActivity, "isautologin", true);
                SPUtils.put(mActivity, "savepsd", true);
                // The float view service receives the user name and password returned by the
                // server rather than the text typed into the fields.
                TwLoginControl.getInstance().startFloatViewService(mActivity, results.getData().getUname(),
                        results.getData().getPwd(), true, "1", results.getData().getCancelResetLogin(),
                        results.getData().getCancelResetMsg(), results.getData().isAdult());
            }

            @Override
            public void onLoginFail(int code, String msg, String url, String params) {
                TwLoadingDialog.cancelDialogForLoading();
                LogReportUtils.getDefault().onLoginErrorReport(1, code, msg, url, params);
                ToastUtils.toastShow(mActivity, msg);
            }
        });
    }

    /**
     * Does nothing when mList is null or empty. The first call builds the list view, the adapter
     * and the popup; later calls only toggle the existing popup between shown and hidden, without
     * reloading the adapter data.
     */
    protected void clickLoginMore() {
        if (mList != null && mList.size() >= 1) {
            if (pop == null) {
                initListView();
                initListViewData();

                LogUtil.i("pop == null");
                // The popup is as wide as mLayout and 3.5 times its height, truncated to an int: a
                // layout 300 by 45 pixels gives 300 by 157 (157.5 truncated).
                pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
                pop.setOutsideTouchable(true);
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                // 设置popWindow的背景，这里的作用主要是为了实现点击popWindow以外的地方要能够让PopWindow消失，所以这句代码是很有必要的

                pop.setFocusable(true);
                pop.setBackgroundDrawable(drawable);
                pop.showAsDropDown(mLayout);

            } else {
                if (pop.isShowing()) {
                    LogUtil.i("isShow");
                    pop.dismiss();
                } else {
                    LogUtil.i("!isShow");
                    pop.showAsDropDown(mLayout);
                }
            }
        }

    }

    /**
     * Gives the adapter the mList reference itself, so deletions and password edits made on mList
     * show once the adapter refreshes.
     */
    private void initListViewData() {
        commonAdapter.setDatas(mList);
    }

    /**
     * The adapter and list view are built only once; later calls do nothing because commonAdapter
     * is already set.
     */
    public void initListView() {

        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<LoginInfo>(mActivity, TwUtils.addRInfo("layout", "eltator_login_history_popup")) {
                @Override
                public void convert(ViewHolder holder, final LoginInfo loginInfo, int position, View convertView) {
                    final String name = loginInfo.getU();
                    final String password = loginInfo.getP();

                    // The check mark marks the row whose name exactly matches the untrimmed
                    // account text.
                    holder.setVisible(TwUtils.addRInfo("id", "eltator_account_is_select"), name.equals(mET_Account.getText().toString()));
                    holder.setText(TwUtils.addRInfo("id", "eltator_history_account"), name);
                    // The delete button appears only when isEltator() is true and the YYB guide is
                    // off, which is the only mode where the delete handler removes anything.
                    holder.setVisible(TwUtils.addRInfo("id", "eltator_iv_del_account"), TwConnectSDK.isEltator()&& !isYybGuide);
                    // In YYB guide mode, rows with getIs_yyb() equal to 1 get the YYB icon and all
                    // other rows get the default user icon.
                    if (isYybGuide){
                        if(1==loginInfo.getIs_yyb()){
                            holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"),TwUtils.addRInfo("drawable","eltator_ic_account_yyb"));
                        }else {
                            holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"),TwUtils.addRInfo("drawable","eltator_user"));
                        }

                    }
                    // Delete removes the account from the SD-card store and the first entry with
                    // that name from mList. If the removed account is the one in the field
                    // (trimmed comparison), both fields are cleared; initListViewData then
                    // refreshes the rows.
                    holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_iv_del_account"), new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (TwConnectSDK.isEltator()){
                                LoginInfoUtils.delAccountFromSDCard(mActivity.getApplication(), name);
                                if (mList != null) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (mList.get(i).getU().equals(name)) {
                                            mList.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (name.equals(mET_Account.getText().toString().trim())) {
                                mET_Account.setText("");
                                mET_PassWord.setText("");
                            }
                            initListViewData();
                        }
                    });
                    // Selecting a row closes the popup and fills both fields with that row's
                    // credentials.
                    holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_history_account"), new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            pop.dismiss();
                            mET_Account.setText(name);
                            mET_PassWord.setText(password);
                            // In local-account mode the entry is deleted and then re-added to the
                            // SD-card store with the same password, and the matching mList entry
                            // gets that password too.
                            if (TwConnectSDK.isEltator()&& !isYybGuide) {
                                LoginInfoUtils.delAccountFromSDCard(mActivity.getApplication(), name);
                                LoginInfoUtils.addLoginInfoToSDCard(getContext(), name, password,true);

                                if (mList != null) {
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (mList.get(i).getU().equals(name)) {
                                            mList.get(i).setP(password);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Redraws the rows so the check mark follows the newly selected
                            // account.
                            notifyDataSetChanged();
                        }
                    });

                }
            };

            // An empty header view and an empty footer view, with their dividers enabled, make a
            // divider appear above the first row and below the last.
            mListView = new ListView(mActivity);
            mListView.setFooterDividersEnabled(true);
            mListView.setHeaderDividersEnabled(true);
            View footerView = new View(mActivity);
            mListView.addHeaderView(new View(mActivity));
            mListView.addFooterView(footerView);
            mListView.setDivider(mActivity.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
            mListView.setAdapter(commonAdapter);
        }

    }
}
