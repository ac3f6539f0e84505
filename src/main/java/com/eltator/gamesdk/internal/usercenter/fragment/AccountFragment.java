/*
 * Builds the user-center account screen: one layout is inflated once and kept across view
 * re-creation, each row is routed through onClick, and sub-screens open by replacing the container
 * that holds this view. initConfigView sets row state from the TwBaseInfo session, the
 * INITLOGINDATA JSON saved in SPUtils and the TwConnectSDK InitBeforeBean. It runs on each view
 * creation and on every session update. VIP data is requested on each view creation, and
 * loadVipInfoSuccess stores the bean and points-rule URL that later clicks read. The auto-login
 * box mirrors the isautologin preference.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.model.AccountViewModel;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.ILoginReturnUpdateListener;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;
import com.eltator.gamesdk.zxing.ZxingManager;

public class AccountFragment extends AbsFragmentController<AccountViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "AccountFragment";

    /**
     * Values of the "jump" argument that onResume acts on; any other value is ignored, though the
     * arguments are still cleared.
     */
    public static final String JUMP_EVENT_BIND_PHONE = "bind_phone";
    public static final String JUMP_EVENT_DELETE_ACCOUNT = "delete_account";

    private View mView;
    private RelativeLayout mRelativeLayoutAccountUpgrade;
    private RelativeLayout mRelativeLayoutBindPhone;
    private RelativeLayout mRelativeLayoutUpdatePassword;
    private RelativeLayout mRelativeLayoutServerAgreement;
    private RelativeLayout mRelativeLayoutHideFloatView;
    private RelativeLayout mRelativeLayoutAccountDelete;
    private RelativeLayout mRelativeLayoutAccountLogout;
    private TextView mTextViewRechargeRecord;
    private TextView mTextViewCheckEquity;
    private TextView mTextViewIntegral;
    private TextView mTextViewCurrentVip;
    private TextView mTextViewNeedProgress;
    private ProgressBar mProgressBarVip;
    private CheckBox mCheckBoxAutoLogin;
    private TextView mTextViewBindPhone;
    private TextView mTextViewScan;
    private ImageView mImageViewIntegralRule;

    /**
     * Null until loadVipInfoSuccess runs, and passed as-is to VipMemberFragment, so that screen
     * can receive null if opened early.
     */
    private VipInfoBean mVipInfoBean;
    /**
     * Points-rule page address taken from the VIP response; while it is null or empty, the rule
     * icon only shows a toast.
     */
    private String mIntegralUrl;
    /**
     * Kept so onDestroyView can remove the same instance that onCreateView registered.
     */
    private ILoginReturnUpdateListener mUpdateListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its click wiring survive onDestroyView, so coming back from the
        // back stack reuses them; the lines after this block run on every creation.
        if (mView == null) {
            mView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_account"), container, false);
            mRelativeLayoutAccountUpgrade = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_upgrade"));
            mRelativeLayoutBindPhone = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_binding_phone"));
            mRelativeLayoutUpdatePassword = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_update_password"));
            mRelativeLayoutServerAgreement = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_server_agreement"));
            mRelativeLayoutHideFloatView = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_hide_float_view"));
            mRelativeLayoutAccountDelete = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_delete"));
            mRelativeLayoutAccountLogout = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_account_logout"));
            mTextViewRechargeRecord = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_recharge_record"));
            mTextViewScan = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_scan"));
            mTextViewCheckEquity = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_check_equity"));
            mImageViewIntegralRule = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_integral_rule"));
            mCheckBoxAutoLogin = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_auto_login"));
            mTextViewBindPhone = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_bind_phone"));
            mTextViewIntegral = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_integral"));
            mTextViewCurrentVip = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip"));
            mProgressBarVip = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_vip"));
            mTextViewNeedProgress = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_progress"));
            mRelativeLayoutAccountUpgrade.setOnClickListener(this);
            mRelativeLayoutBindPhone.setOnClickListener(this);
            mRelativeLayoutUpdatePassword.setOnClickListener(this);
            mRelativeLayoutServerAgreement.setOnClickListener(this);
            mRelativeLayoutHideFloatView.setOnClickListener(this);
            mRelativeLayoutAccountDelete.setOnClickListener(this);
            mRelativeLayoutAccountLogout.setOnClickListener(this);
            mTextViewCheckEquity.setOnClickListener(this);
            mTextViewRechargeRecord.setOnClickListener(this);
            mTextViewScan.setOnClickListener(this);
            mImageViewIntegralRule.setOnClickListener(this);
            mCheckBoxAutoLogin.setOnCheckedChangeListener(this);
        }
        // Called after the change listener is attached, so restoring the saved state may fire
        // onCheckedChanged, which writes the same value back.
        mCheckBoxAutoLogin.setChecked((boolean) SPUtils.get(getActivity(), "isautologin", false));
        // Only hides the upgrade row; nothing here shows it again if the flag changes later.
        if (TwBaseInfo.gSessionObj.getInfoBean().getData().isUpgrade()) {
            mRelativeLayoutAccountUpgrade.setVisibility(View.GONE);
        }
        initConfigView();
        // A listener is added each time the view is created and removed in onDestroyView. The
        // isDestroyed check keeps a stale listener from touching views after the fragment is gone.
        TwBaseInfo.gSessionObj.addOnUpdateListener(mUpdateListener = new ILoginReturnUpdateListener() {
            @Override
            public void onUpdate() {
                if(!isDestroyed()){
                    initConfigView();
                }
            }
        });
        // Asked again on every view creation, so returning from a sub-screen refreshes points and
        // level.
        viewModel.loadVipInfo();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A jump request simulates a tap on the matching row, and clearing the arguments
        // afterwards makes it fire only on the first resume.
        if(getArguments() != null){
            String jumpData = getArguments().getString("jump");
            if(JUMP_EVENT_BIND_PHONE.equals(jumpData)){
                mRelativeLayoutBindPhone.callOnClick();
            }else if(JUMP_EVENT_DELETE_ACCOUNT.equals(jumpData)){
                mRelativeLayoutAccountDelete.callOnClick();
            }
            getArguments().clear();
        }
    }

    private void initConfigView() {
        // A flag value of 1 means a phone is bound; any other value counts as unbound, which also
        // steers the upgrade and bind-phone clicks.
        if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
            mTextViewBindPhone.setText("换绑手机");
        } else {
            mTextViewBindPhone.setText("绑定手机");
        }

        // An empty default skips parsing; a JSON that yields null at any level leaves the scan
        // entry unchanged.
        String initJson = (String) SPUtils.get(getActivity(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(initJson)) {
            InitBean initBean = JsonUtils.fromJson(initJson, InitBean.class);
            if (initBean != null && initBean.getData() != null && initBean.getData().getUiConfig() != null) {
                // The scan and delete rows are only ever switched to visible here; a switch value
                // other than 1 leaves whatever visibility they already have.
                if (initBean.getData().getUiConfig().getScanSwitch() == 1) {
                    mTextViewScan.setVisibility(View.VISIBLE);
                }
            }
        }

        InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
        if (initBeforeBean != null && initBeforeBean.getData() != null) {
            if (initBeforeBean.getData().getLogoutDetail() != null) {
                if (initBeforeBean.getData().getLogoutDetail().getWinSwitch() == 1) {
                    mRelativeLayoutAccountDelete.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void loadVipInfoSuccess(VipInfoBean vipInfoBean) {
        this.mVipInfoBean = vipInfoBean;
        // A response without data leaves the fields, the stored URL and the views unchanged,
        // though the bean itself is still kept.
        if (vipInfoBean.getData() != null) {
            mIntegralUrl = vipInfoBean.getData().getPointsDesc();
            // Concatenated to a String because TextView.setText(int) would treat the number as a
            // resource id.
            mTextViewIntegral.setText("" + vipInfoBean.getData().getPoints());
            mTextViewCurrentVip.setText("当前等级" + vipInfoBean.getData().getVipName());
            // The value is scaled by 100 and cast to int, so any fraction is dropped.
            mProgressBarVip.setProgress((int) (vipInfoBean.getData().getBar() * 100));
            mTextViewNeedProgress.setText("还差" + vipInfoBean.getData().getVipUpNeed() + "成长值可升级到" + vipInfoBean.getData().getVipNextLevel());
        }
    }

    public void onRequestFail(int code, String message) {
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + message);
    }

    @Override
    protected AccountViewModel provide() {
        return new AccountViewModel(this);
    }

    @Override
    public void onClick(final View v) {
        // Every navigation replaces the parent of this fragment's view, so the new screen takes
        // the same container and Back restores this one.
        ViewGroup vg = (ViewGroup) getView().getParent();
        if (v == mRelativeLayoutAccountUpgrade) {
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                getFragmentManager().beginTransaction().replace(vg.getId(), new AccountUpgradeFragment()).addToBackStack("AccountUpgradeFragment").commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "请先绑定手机再进行账号升级");
                getFragmentManager().beginTransaction().replace(vg.getId(), new BindPhoneFragment()).addToBackStack("BindPhoneFragment").commitAllowingStateLoss();
            }
        } else if (v == mRelativeLayoutBindPhone) {
            if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
                getFragmentManager().beginTransaction().replace(vg.getId(), new ReplaceBindPhoneFragment()).addToBackStack("ReplaceBindPhoneFragment").commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction().replace(vg.getId(), new BindPhoneFragment()).addToBackStack("BindPhoneFragment").commitAllowingStateLoss();
            }
        } else if (v == mRelativeLayoutUpdatePassword) {
            getFragmentManager().beginTransaction().replace(vg.getId(), new ModifyPasswordFragment()).addToBackStack("ModifyPasswordFragment").commitAllowingStateLoss();
        } else if (v == mRelativeLayoutServerAgreement) {
            getFragmentManager().beginTransaction().replace(vg.getId(), new AgreementFragment()).addToBackStack("AgreementFragment").commitAllowingStateLoss();
        } else if (v == mRelativeLayoutHideFloatView) {
            getFragmentManager().beginTransaction().replace(vg.getId(), new HiddenFloatFragment()).addToBackStack("HiddenFloatFragment").commitAllowingStateLoss();
        } else if (v == mRelativeLayoutAccountDelete) {
            getFragmentManager().beginTransaction().replace(vg.getId(), new DeleteAccountFragment()).addToBackStack("DeleteAccountFragment").commitAllowingStateLoss();
        } else if (v == mRelativeLayoutAccountLogout) {
            logout();
        } else if (v == mTextViewRechargeRecord) {
            getFragmentManager().beginTransaction().replace(vg.getId(), new RechargeRecordFragment()).addToBackStack("RechargeRecordFragment").commitAllowingStateLoss();
        } else if (v == mTextViewCheckEquity) {
            VipMemberFragment vipMemberFragment = new VipMemberFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("VipInfoBean", mVipInfoBean);
            vipMemberFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(vg.getId(), vipMemberFragment).addToBackStack("VipMemberFragment").commitAllowingStateLoss();
        } else if (v == mImageViewIntegralRule) {
            // Empty until a VIP response with a points description arrives.
            if (!TextUtils.isEmpty(mIntegralUrl)) {
                ChildPageWebViewFragment childPageWebViewFragment = new ChildPageWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", mIntegralUrl);
                bundle.putString("title", "积分规则");
                childPageWebViewFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(vg.getId(), childPageWebViewFragment).addToBackStack("ChildPageWebViewFragment").commitAllowingStateLoss();
            } else {
                ToastUtils.toastShow(getActivity(), "积分规则链接没配置");
            }
        } else if (v == mTextViewScan) {
            scanQrCode();
        }
    }

    public void logout() {
        // Only forwards the logout to the plugin's result listener; nothing on this screen is
        // reset here.
        SDKPlugin.getInstance().getPluginResultListener().onLogout();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Stored under the same key that onCreateView reads to restore the checkbox.
            SPUtils.put(getActivity(), "isautologin", true);
        } else {
            SPUtils.put(getActivity(), "isautologin", false);
        }
    }

    private void scanQrCode() {
        // The success callback is empty, so this screen does nothing after a scan login.
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void onQRLoginSuccess() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TwBaseInfo.gSessionObj.removeOnUpdateListener(mUpdateListener);
        Log.e("account", "onDestroyView");
    }
}
