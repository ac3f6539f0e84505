/*
 * Runs the startup consent flow: a user-agreement dialog, then runtime permission requests one
 * group at a time, then a success callback. The constructor turns each permission group in the
 * init bean into a PermissionTips and restores its saved result from preferences. Saved results
 * are cleared to -100 once the last refusal is over seven days old. initShowAgreementDialog shows
 * the agreement only when the stored marker differs from the current update date; either way the
 * flow reaches preparePermissionDialog. checkPermission picks the next pending group, and each
 * grant or refusal calls it again until none is left. The listener must be set before the flow
 * starts, or the final success is dropped.
 */
package com.eltator.gamesdk.internal.permission;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.internal.permission.dialog.TwAgreementDialog;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限数据配置管理类
 */
public class PermissionDataManager {

    private final InitBeforeBean mInitBeforeBean;
    /**
     * One entry per configured group, in server order. checkPermission walks them by that order
     * and index.
     */
    private List<PermissionTips> mPermissionTips;
    public static final int SUCCESS_PERMISSION = 200;
    public static final int SUCCESS_AGREEMENT = 201;

    public static final String FIRST = "first";
    public static final String LOG = "log";
    //模块启动调用接口
    private PermissionListener mPermissionListener;
    //七天刷新一次权限配置
    public final int PERMISSION_INTERVAL_TIME = 7 * 24 * 60 * 60 * 1000;
    //获取上次权限申请时间差
    private long mTimeBetween;
    /**
     * Stays empty when the bean has no agreement detail. If nothing is stored either, the two
     * match and the agreement is skipped.
     */
    private String mAgreementUpdateDate = "";

    public PermissionDataManager(InitBeforeBean initBeforeBean) {
        mInitBeforeBean = initBeforeBean;
        initPermissionData();
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    /**
     * 权限数据初始化
     */
    private void initPermissionData() {
        try {
            // The default is 0 when no refusal was ever saved, so the difference is the whole
            // epoch time. That exceeds seven days, so the reset runs on every start until a
            // refusal is recorded.
            Object intervalTime = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, 0L);
            if (intervalTime != null) {
                long lastTime = (long) intervalTime;
                // Example: a refusal saved 8 days ago gives 691,200,000 ms, above the 604,800,000
                // ms limit. Both stored states are then reset, so the groups are asked again.
                mTimeBetween = System.currentTimeMillis() - lastTime;
                //当时间差已经大于七天的情况下，将请求结果值重置为-100
                if (mTimeBetween > PERMISSION_INTERVAL_TIME) {
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE,-100);
                }
            }
            mPermissionTips = new ArrayList<>();
            // With no bean or data the list stays empty. checkPermission then finds nothing and
            // reports success at once.
            if (null != mInitBeforeBean && null != mInitBeforeBean.getData()) {
                List<InitBeforeBean.DataDTO.Permissions> perms = mInitBeforeBean.getData().getPermissions();
                // Any exception while reading the bean, such as a missing dialog or empty
                // permission list, is caught below. The list then keeps only the groups added
                // before it.
                for (int i = 0; i < perms.size(); i++) {
                    InitBeforeBean.DataDTO.Permissions permission = perms.get(i);
                    PermissionTips permissionTips = new PermissionTips();
                    permissionTips.title = permission.getDialog().getTitle();
                    permissionTips.content = permission.getDialog().getText();
                    permissionTips.isShowDialog = permission.getDialog().getWinSwitch();
                    permissionTips.permissions = permission.getPermission().toArray(new String[0]);
                    // A group holding READ_PHONE_STATE saves its result under the device key. The
                    // storage check comes after, so a group with both permissions ends up on the
                    // storage key.
                    if (permission.getPermission().contains(Manifest.permission.READ_PHONE_STATE)) {
                        permissionTips.spKey = SPUtils.PERMISSION_DEVICE_STATE;
                        Object permissionDeviceState = SPUtils.get(TwConnectSDK.getInstance().getActivity(),
                                SPUtils.PERMISSION_DEVICE_STATE, -100);
                        if (null != permissionDeviceState)
                            permissionTips.result = (int) permissionDeviceState;
                    }

                    if (permission.getPermission().contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissionTips.spKey = SPUtils.PERMISSION_STORAGE_STATE;
                        Object permissionStorageState = SPUtils.get(TwConnectSDK.getInstance().getActivity(),
                                SPUtils.PERMISSION_STORAGE_STATE, -100);
                        if (null != permissionStorageState)
                            permissionTips.result = (int) permissionStorageState;
                    }
                    // Marker keyed by the group's first permission name, written by
                    // showPermissionDialog. Any saved value means the system prompt was shown
                    // before.
                    String requestMark = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), permissionTips.permissions[0], "");
                    if (!TextUtils.isEmpty(requestMark))
                        permissionTips.isFirstRequest = false;
                    // winSwitch decides whether the group is requested at all. isShowDialog only
                    // decides whether the explanation dialog comes first.
                    permissionTips.winSwitch = permission.getWinSwitch();
                    mPermissionTips.add(permissionTips);
                }
            }
        } catch (Exception e) {
            LogUtil.e("init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * 是否弹出协议窗
     */
    public void initShowAgreementDialog() {
        // Holds "agreement_" plus the update date that was last accepted, or empty if none was.
        String agreement = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
        if (null != mInitBeforeBean && null != mInitBeforeBean.getData() &&
                null != mInitBeforeBean.getData().getUserOnceDetail()) {
            mAgreementUpdateDate = "agreement_" + mInitBeforeBean.getData().getUserOnceDetail().getUpdateDate();
        }
        // A new update date on the server changes the expected marker, so the user must accept
        // again.
        if (!mAgreementUpdateDate.equals(agreement)) {
            showAgreementDialog();
        } else {
            preparePermissionDialog();
        }
    }

    /**
     * 协议弹窗展示
     */
    private void showAgreementDialog() {
        // The agreement is shown only when its switch is 1. Any other value goes straight to the
        // permission check.
        if (null != mInitBeforeBean && null != mInitBeforeBean.getData()
                && null != mInitBeforeBean.getData().getUserOnceDetail()
                && mInitBeforeBean.getData().getUserOnceDetail().getWinSwitch() == 1) {
            Fragment prev = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("TwAgreementDialog");
            // If a dialog with this tag is already visible, this call does nothing more. The
            // visible dialog's buttons carry the flow on.
            if (null == prev || !prev.isVisible()) {
                TwAgreementDialog agreementDialog = new TwAgreementDialog();
                agreementDialog.setInitBeforeBean(mInitBeforeBean);
                agreementDialog.setOnButtonClickListener(new TwAgreementDialog.OnButtonClickListener() {
                    @Override
                    public void onAgreementRefused() {
                        // Refusing ends the whole process, so no permission check follows.
                        System.exit(0);
                    }

                    @Override
                    public void onAgreementAccept() {
                        // Accepting saves the marker, so the next start with the same date skips
                        // the dialog.
                        agreementAccept(mInitBeforeBean.getData().getUserOnceDetail().getUpdateDate());
                    }
                });
                // The dialog cannot be dismissed without pressing a button, so one of the two
                // branches always runs.
                agreementDialog.setCancelable(false);
                agreementDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), "TwAgreementDialog");
            }
        } else {
            preparePermissionDialog();
        }
    }

    /**
     * 同意用户协议
     *
     * @param updateDate 参数
     */
    private void agreementAccept(String updateDate) {
        //同意后，下次不再触发
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), "agreement", "agreement_" + updateDate);
        // Accepting goes on to the permission check, as an earlier acceptance does.
        preparePermissionDialog();
    }

    /**
     * 权限检查
     */
    public void preparePermissionDialog() {
        // Below API 23 permissions are granted at install, so success is reported without any
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            if (null != mPermissionListener)
                mPermissionListener.onPermissionManagerSuccess();
        }
    }

    private void checkPermission() {
        PermissionTips checkPermission = null;
        int position = -1;
        // Takes the first group in list order that is switched on, not yet granted by the system,
        // and still unprocessed (-100). Example: groups [storage with result -1, device with -100
        // and not granted] pick index 1.
        for (int i = 0; i < mPermissionTips.size(); i++) {
            LogUtil.e("查看权限  =  " + mPermissionTips.get(i).title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mPermissionTips.get(i).winSwitch == 1 && (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(TwConnectSDK.getInstance().getActivity(), mPermissionTips.get(i).permissions[0]))
                        && mPermissionTips.get(i).result == -100) {
                    checkPermission = mPermissionTips.get(i);
                    position = i;
                    break;
                }
            }
        }
        //存在开启申请、未授权且尚未处理过的权限
        if (null != checkPermission) {
            // A group is prompted on its first request or while the system still allows a
            // rationale. Once the user has chosen not to be asked again, rationale returns false
            // and it counts as refused, which sets -1 so the loop moves past it.
            LogUtil.e("当前申请的权限是 = " + checkPermission.title + "   result = " + checkPermission.result);
            //第一次申请，或系统仍允许再次提示时，弹出权限提示
            if (checkPermission.isFirstRequest
                    || ActivityCompat.shouldShowRequestPermissionRationale(TwConnectSDK.getInstance().getActivity(), checkPermission.permissions[0])) {
                //是否开启了权限弹框,弹出权限框
                showPermissionTipsDialog(checkPermission, position);
            } else {
                //已被拒绝且不再提示，按拒绝处理
                onRefusedPermission(position);
            }
        } else {
            // Nothing is pending any more, including groups already refused, so the flow finishes.
            prepareStartActivity();
        }
    }

    private void prepareStartActivity() {
        if (null != mPermissionListener) {
            mPermissionListener.onPermissionManagerSuccess();
        }
    }


    /**
     * 显示自定义权限提示弹窗
     *
     * @param permissionTips 权限
     */
    private void showPermissionTipsDialog(PermissionTips permissionTips, int position) {
        // 1 shows the explanation dialog first, and 0 goes straight to the system request. Any
        // other value does neither, and checkPermission is not entered again.
        if (permissionTips.isShowDialog == 1) {
            TwCommomDialog commomDialog = new TwCommomDialog();
            commomDialog.setTitle(permissionTips.title).setContent(permissionTips.content).setDiaCancelable(false)
                    .setRightBtnText("同意").setLeftBtnText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreeing in the explanation goes on to the system prompt for the
                            // same group.
                            commomDialog.dismiss();
                            //申请权限
                            showPermissionDialog(permissionTips, position);
                        }
                    }).setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refusing here never shows the system prompt, but the refusal is
                            // recorded and persisted the same way.
                            commomDialog.dismiss(false);
                            //针对于拒绝在进行的处理
                            onRefusedPermission(position);
                        }
                    });
            // The group's first permission name is used as the fragment tag.
            commomDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), mPermissionTips.get(position).permissions[0]);
        } else if (permissionTips.isShowDialog == 0) {
            //申请权限
            showPermissionDialog(permissionTips, position);
        }

    }

    /**
     * 申请权限
     *
     * @param permissionTips 权限数组
     */
    private void showPermissionDialog(PermissionTips permissionTips, int position) {
        // Later rounds in this session rely on the system rationale instead of the first-request
        // pass.
        mPermissionTips.get(position).isFirstRequest = false;
        //记录该权限已申请过
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionTips.permissions[0], "request");
        Permissions permissions = new Permissions(TwConnectSDK.getInstance().getActivity());

        // Only onGranted and onDenied move the flow on. onNext and onComplete are ignored.
        permissions.ensureEach(new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onComplete(String unGrantedNames) {

            }

            @Override
            public void onGranted() {
                // A grant is kept only in memory. On a later start the system check at
                // checkPermission excludes the group anyway.
                mPermissionTips.get(position).result = 1;
                LogUtil.e(mPermissionTips.get(position).title + "  权限允许");
                // Goes on to the next pending group, or to success when none is left.
                checkPermission();
            }

            @Override
            public void onDenied() {
                //权限拒绝
                onRefusedPermission(position);
            }
        }, permissionTips.permissions);
    }

    private void onRefusedPermission(int currentPermissionIndex) {
        // Setting -1 takes this group out of checkPermission's selection, so the loop that follows
        // always moves forward.
        mPermissionTips.get(currentPermissionIndex).result = -1;
        //存入本地
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), mPermissionTips.get(currentPermissionIndex).spKey, -1);
        // The refusal time starts the seven-day window that initPermissionData checks.
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());
        LogUtil.e(mPermissionTips.get(currentPermissionIndex).title + "  权限已拒绝");
        //检查权限
        checkPermission();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //当从设置添加权限时的回调
        if (requestCode == SUCCESS_PERMISSION || requestCode == 20500) {
            // Back from settings, the same scan runs again. Groups already marked -1 or 1 are not
            // asked again in this session.
            checkPermission();
        }
    }

    /**
     * 权限申请监听器
     */
    public interface PermissionListener {
        /**
         * Called once nothing is left to request, or at once below API 23.
         */
        void onPermissionManagerSuccess();
    }


    /**
     * 权限提示配置
     */
    class PermissionTips {
        public String title;
        public String content;
        public String content2;
        public String[] permissions;
        /**
         * Set from the saved marker at init and cleared when the system prompt is shown.
         */
        public boolean isFirstRequest = true;
        //权限请求结果：-100 未处理，1 允许，-1 拒绝
        public int result = -100;
        /**
         * Read by showPermissionTipsDialog and defaults to 1. initPermissionData overwrites it
         * from the server dialog switch.
         */
        public int isShowDialog = 1;
        /**
         * Preference key for the persisted result. It stays null for groups with neither the
         * phone-state nor the storage permission.
         */
        public String spKey;
        //是否开启该权限的申请
        public int winSwitch;
    }
}
