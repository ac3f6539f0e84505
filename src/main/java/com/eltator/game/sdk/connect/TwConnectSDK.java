package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.game.sdk.TWConstants;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwTemporaryAgreementDialog;
import com.eltator.gamesdk.internal.permission.PermissionDataManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;

import org.json.JSONObject;

/**
 * The SDK's connection to the server and its start: the before-init configuration
 * (cached under "initbeforebean数据"), the agreement and permission flow, and the init
 * configuration (cached under "INITLOGINDATA"). Also keeps the game Activity and the role data.
 */
public class TwConnectSDK {

    public static final String SP_INIT_BEFORE = "initbeforebean数据";
    public static final String SP_INIT = "INITLOGINDATA";

    private static TwConnectSDK instance;

    private Activity mActivity;
    private PermissionDataManager mPermissionDataManager;
    private final AuthenticationBean mAuthenticationBean = new AuthenticationBean();
    private String mUserExtraDataString = "";

    public static TwConnectSDK getInstance() {
        if (instance == null) {
            instance = new TwConnectSDK();
        }
        return instance;
    }

    /**
     * The official channels ("1" and "68") keep their accounts on the device.
     */
    public static boolean isEltator() {
        return "1".equals(TwBaseInfo.gChannelId) || "68".equals(TwBaseInfo.gChannelId);
    }

    public void init(Activity activity) {
        mActivity = activity;
        TwHttpUtils.getInstance()
                .postV2()
                .url(BaseService.V2_URL + "initBefore")
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onSucceed(String result, String mTag, TwHttpRequest request) {
                        if (isSuccess(result)) {
                            SPUtils.put(mActivity, SP_INIT_BEFORE, result);
                        }
                        // an answer with an error keeps the last cached configuration
                        startAgreement();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        LogUtil.e("initBefore fail " + errCode + " " + errMsg);
                        startAgreement();
                    }
                });
    }

    /**
     * userOnceDetail.winSwitch 1: the agreement dialog of PermissionDataManager (until accepted);
     * 2: the temporary agreement, shown on every start; otherwise straight to the permissions.
     */
    private void startAgreement() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InitBeforeBean initBeforeBean = getInitBeforeBean();
                mPermissionDataManager = new PermissionDataManager(initBeforeBean);
                mPermissionDataManager.setPermissionListener(new PermissionDataManager.PermissionListener() {
                    @Override
                    public void onPermissionManagerSuccess() {
                        // agreement accepted: the reporters may now collect data
                        LogReportUtils.getDefault().onCreateReport(mActivity, null);
                        requestInit();
                    }
                });
                if (initBeforeBean != null && initBeforeBean.getData() != null
                        && initBeforeBean.getData().getUserOnceDetail() != null
                        && initBeforeBean.getData().getUserOnceDetail().getWinSwitch() == 2) {
                    showTemporaryAgreement(initBeforeBean);
                } else {
                    mPermissionDataManager.initShowAgreementDialog();
                }
            }
        });
    }

    /**
     * Agreeing stores the agreement like the agreement dialog does; refusing goes on without
     * storing it, so the full text shows again at the next start.
     */
    private void showTemporaryAgreement(final InitBeforeBean initBeforeBean) {
        TwTemporaryAgreementDialog dialog = new TwTemporaryAgreementDialog();
        dialog.setData(initBeforeBean.getData());
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(new TwTemporaryAgreementDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                mPermissionDataManager.preparePermissionDialog();
            }

            @Override
            public void onRightButtonClick() {
                SPUtils.put(mActivity, "agreement", "agreement_" + initBeforeBean.getData().getUserOnceDetail().getUpdateDate());
                mPermissionDataManager.preparePermissionDialog();
            }
        });
        dialog.show(mActivity.getFragmentManager(), "TwTemporaryAgreementDialog");
    }

    private void requestInit() {
        TwHttpUtils.getInstance()
                .postV2()
                .url(BaseService.V2_URL + "init")
                .build()
                .execute(new CommomCallBack() {
                    @Override
                    public void onSucceed(String result, String mTag, TwHttpRequest request) {
                        if (isSuccess(result)) {
                            SPUtils.put(mActivity, SP_INIT, result);
                            TWSDK.getInstance().onResult(TWConstants.CODE_INIT_SUCCESS, "init success");
                        } else {
                            TWSDK.getInstance().onResult(TWConstants.CODE_INIT_FAIL, errorMessage(result));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        TWSDK.getInstance().onResult(TWConstants.CODE_INIT_FAIL, errMsg);
                    }
                });
    }

    private static boolean isSuccess(String result) {
        try {
            return new JSONObject(result).optInt("errorCode", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String errorMessage(String result) {
        try {
            return new JSONObject(result).optString("errorMessage", "init fail");
        } catch (Exception e) {
            return "init fail";
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPermissionDataManager != null) {
            mPermissionDataManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public InitBeforeBean getInitBeforeBean() {
        return readCache(SP_INIT_BEFORE, InitBeforeBean.class);
    }

    private <T> T readCache(String key, Class<T> clazz) {
        if (mActivity == null) {
            return null;
        }
        String json = (String) SPUtils.get(mActivity, key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtils.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Login and register ask for the verification step when the init config sets passportCheck.
     */
    public boolean isNeedVerification() {
        InitBean initBean = readCache(SP_INIT, InitBean.class);
        try {
            return initBean != null && initBean.getData().getUiConfig().getPassportCheck() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1 when the agreement dialog is switched on at start (then the login views need no agreement box).
     */
    public int getAgreementSwitch() {
        InitBeforeBean initBeforeBean = getInitBeforeBean();
        if (initBeforeBean != null && initBeforeBean.getData() != null
                && initBeforeBean.getData().getUserOnceDetail() != null) {
            return initBeforeBean.getData().getUserOnceDetail().getWinSwitch();
        }
        return 0;
    }

    /**
     * The agreement box must be ticked in the login views when it was not agreed to at start.
     */
    public boolean isCheck() {
        return getAgreementSwitch() != 1;
    }

    public AuthenticationBean getAuthenticationBean() {
        return mAuthenticationBean;
    }

    public String getUserExtraDataString() {
        return mUserExtraDataString;
    }

    public void setUserExtraDataString(String userExtraDataString) {
        mUserExtraDataString = userExtraDataString;
    }
}
