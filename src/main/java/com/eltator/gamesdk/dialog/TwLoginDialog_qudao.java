/*
 * Shows a simpler login dialog with the same three tabs, backed by the _qudao variants of the page
 * views. It has no cached config, no server account check and no way to force a page, so it always
 * opens on the account page. It registers with EventBus in initView and unregisters in both
 * dismiss() and onDestroy(). LoginEvent codes are handled as in TwLoginDialog.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.TwVersion;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.login.TwLoginByAccountView_qudao;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView_qudao;
import com.eltator.gamesdk.login.TwRegisterQuickView_qudao;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class TwLoginDialog_qudao extends BaseDialogFragment implements View.OnClickListener {

    private final String PHONE_LOGIN = "手机登录";

    private TextView mPhoneLogin;
    private TextView mAccountLogin;
    private TextView mQuickRegister;
    private LinearLayout mBaseChildView;
    private ImageView eltator_iv_title;
    private TextView eltator_tv_versioncode;


    @Override
    public void onClick(View v) {
        // The container is cleared before each tab's page is added, so only one page is shown at a
        // time.
        mBaseChildView.removeAllViews();
        if (v == mPhoneLogin) {
            setPhoneLoginType();

        } else if (v == mAccountLogin) {
            showAccountLoginView();
        } else if (v == mQuickRegister) {
            showRegisterQuickView();
        }
    }

    private void showAccountLoginView() {
        mPhoneLogin.setText(PHONE_LOGIN);
        // Unlike TwLoginDialog, the account page here gets only the context and no filtered
        // account list.
        TwLoginByAccountView_qudao accountLoginView = new TwLoginByAccountView_qudao(mContext);
        mBaseChildView.addView(accountLoginView, getChildViewParams());
    }

    private void setPhoneLoginType() {
        mPhoneLogin.setText("手机登录");
        TwLoginByPhoneNunView_qudao phoneLoginView = new TwLoginByPhoneNunView_qudao(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    private void showPhoneLoginView() {
        mPhoneLogin.setText("手机登录");
        TwLoginByPhoneNunView_qudao phoneLoginView = new TwLoginByPhoneNunView_qudao(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    private void showRegisterQuickView() {
        TwRegisterQuickView_qudao registerQuickView = new TwRegisterQuickView_qudao(mContext);
        mBaseChildView.addView(registerQuickView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public void dismiss() {
        // Plain dismiss is used here, followed by unregistering, so events stop once the dialog is
        // closed through this method.
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also unregisters when the fragment is destroyed without dismiss() being called.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 1 closes the dialog; code 2 shows the SIM/SMS hint and swaps in the phone page; any
     * other code is ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            mBaseChildView.removeAllViews();
            mBaseChildView.addView(new TwLoginByPhoneNunView_qudao(mContext), getChildViewParams());
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_child_qudao";
    }

    @Override
    public void initView(View view) {
        // Touches outside the dialog do not close it; there is no window animation setup here.
        if (getDialog() != null) {
            try {
                getDialog().setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //注册EventBus
        EventBus.getDefault().register(this);
        eltator_tv_versioncode=view.findViewById(TwUtils.addRInfo("id","eltator_tv_versioncode"));
        // Unlike TwLoginDialog there is no null check here, so the layout must contain
        // eltator_tv_versioncode.
        eltator_tv_versioncode.setText("v"+TwVersion.getVersionCode());
        mBaseChildView = view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        mPhoneLogin = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_phonelogin"));
        mAccountLogin = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_alreadyaccount"));
        mQuickRegister = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registeraccount"));


        //注册点击事件
        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);


            // The dialog always opens on the account page, whatever accounts are stored.
            showAccountLoginView();

    }

    /**
     * Uses the same round-to-nearest conversion as TwLoginDialog; for example, 10 dp at density
     * 2.75 gives 28 px.
     */
    public int dip2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
