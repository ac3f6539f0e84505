/*
 * Runs the SDK start-up gate: an agreement prompt, then one permission request after another,
 * ending with PermissionListener.onPermissionManagerSuccess. The constructor turns the server's
 * init data into PermissionItem entries and merges in per-permission results and request marks
 * kept in SPUtils; checkAgreement either shows the agreement or goes straight to checkPermissions.
 * requestNextPermission picks the first pending item and, through a rationale dialog, the system
 * request or a rejection, comes back to itself until no item is pending. Stored refusals expire
 * after CHECK_INTERVAL, so those items are asked again later. The listener should be set before
 * checkAgreement, since success goes only to the listener set at that moment.
 */
package com.eltator.gamesdk.internal.proguard;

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
import com.eltator.gamesdk.internal.proguard.com.AgreementDialog;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理
 **/
public class PermissionManager {

    public final static String TAG = "log";

    public final static int REQUEST_CODE_SETTINGS = 201;
    public final static int REQUEST_CODE_PERMISSION = 200;

    public final static String FIRST_RUN_KEY = "first";

    /**
     * One server-configured group of permissions; only the first entry of permissions is checked,
     * stored and used as the dialog tag, while the whole array is passed to the request.
     */
    class PermissionItem {
        // 标题
        public String title;
        // 内容
        public String text;
        public String tag;
        // 申请的权限
        public String[] permissions;
        // 已申请标识
        public boolean requested = true;
        // 授权状态
        public int grantState = -100;
        // 对应的存储key
        public String storageKey;
        // 弹框开关
        public int dialogSwitch = 1;
        // 全局开关
        public int globalSwitch;
    }

    // 申请间隔 7天
    public final int CHECK_INTERVAL = 7 * 24 * 60 * 60 * 1000;

    private final InitBeforeBean initBean;
    private List<PermissionItem> permissionItems;
    private long elapsedSinceCheck;

    private String agreementKey = "";
    private PermissionListener listener;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public PermissionManager(InitBeforeBean initBean) {
        this.initBean = initBean;
        loadPermissionState();
    }

    private void loadPermissionState() {
        Object intervalTime = null;
        try {
            intervalTime = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, 0L);
            if (intervalTime != null) {
                // The default 0 makes the elapsed time equal to the whole epoch time, so with no
                // saved timestamp both stored states are reset to -100; after a refusal the reset
                // happens once more than seven days have passed.
                elapsedSinceCheck = System.currentTimeMillis() - (long) intervalTime;
                if (elapsedSinceCheck > CHECK_INTERVAL) {
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                    SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                }
            }
            permissionItems = new ArrayList<>();
            if (initBean != null && initBean.getData() != null) {
                List<InitBeforeBean.DataDTO.Permissions> permissions = initBean.getData().getPermissions();
                // Each entry must carry a dialog and a permission list; a null one throws, and the
                // catch below keeps only the items built before it.
                for (int i = 0; i < permissions.size(); i++) {
                    InitBeforeBean.DataDTO.Permissions permission = permissions.get(i);
                    PermissionItem permissionItem = new PermissionItem();
                    permissionItem.title = permission.getDialog().getTitle();
                    permissionItem.text = permission.getDialog().getText();
                    permissionItem.dialogSwitch = permission.getDialog().getWinSwitch();
                    permissionItem.permissions = permission.getPermission().toArray(new String[]{});
                    if (permission.getPermission().contains(Manifest.permission.READ_PHONE_STATE)) {
                        permissionItem.storageKey = SPUtils.PERMISSION_DEVICE_STATE;
                        Object deviceStateObj = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_DEVICE_STATE, -100);
                        if (deviceStateObj != null) {
                            permissionItem.grantState = (int) deviceStateObj;
                        }
                    }
                    if (permission.getPermission().contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        permissionItem.storageKey = SPUtils.PERMISSION_STORAGE_STATE;
                        Object storageStateObj = SPUtils.get(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_STORAGE_STATE, -100);
                        if (storageStateObj != null) {
                            permissionItem.grantState = (int) storageStateObj;
                        }
                    }
                    // The mark is keyed by the first permission's name and is written as "request"
                    // by requestPermission.
                    String requestMark = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), permissionItem.permissions[0], "");
                    if (!TextUtils.isEmpty(requestMark)) {
                        permissionItem.requested = false;
                    }
                    permissionItem.globalSwitch = permission.getWinSwitch();
                    permissionItems.add(permissionItem);
                }
            }
        } catch (Exception e) {
            LogUtil.e("init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 查看协议
     */
    public void checkAgreement() {
        // The stored value is compared with "agreement_" plus the current update date, so a new
        // update date shows the agreement again even after an earlier acceptance.
        String temp = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
        if (initBean != null && initBean.getData() != null && initBean.getData().getUserOnceDetail() != null) {
            agreementKey = "agreement_" + initBean.getData().getUserOnceDetail().getUpdateDate();
        }
        if (!agreementKey.equals(temp)) {
            showAgreementDialog();
        } else {
            checkPermissions();
        }
    }

    /**
     * 显示协议
     */
    private void showAgreementDialog() {
        // With the agreement switched off or its detail missing, the flow goes straight to the
        // permission checks; a visible fragment already tagged TwAgreementDialog stops a second
        // copy, and then nothing more runs from this call.
        if (initBean != null && initBean.getData() != null && initBean.getData().getUserOnceDetail() != null && initBean.getData().getUserOnceDetail().getWinSwitch() == 1) {
            Fragment fragment = TwConnectSDK.getInstance().getActivity().getFragmentManager().findFragmentByTag("TwAgreementDialog");
            if (fragment == null || !fragment.isVisible()) {
                AgreementDialog agreementDialog = new AgreementDialog();
                agreementDialog.setInitBean(initBean);
                agreementDialog.setListener(new AgreementDialog.AgreementListener() {
                    @Override
                    public void onAgreementRefused() {
                        // Refusing ends the whole process.
                        System.exit(0);
                    }

                    @Override
                    public void onAgreementAccept() {
                        // Accepting stores the agreement, then the permission checks run.
                        saveAgreement(initBean.getData().getUserOnceDetail().getUpdateDate());
                    }
                });
                // Not cancelable, so the flow continues only through one of the two buttons.
                agreementDialog.setCancelable(false);
                agreementDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), "TwAgreementDialog");
            }
        } else {
            checkPermissions();
        }
    }

    /**
     * 保存协议
     */
    private void saveAgreement(String updateDate) {
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), "agreement", "agreement_" + updateDate);
        checkPermissions();
    }

    /**
     * 检查权限
     */
    public void checkPermissions() {
        // Below Android 6.0 permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestNextPermission();
        } else {
            if (listener != null) {
                listener.onPermissionManagerSuccess();
            }
        }
    }

    private void requestNextPermission() {
        PermissionItem item = null;
        int index = -1;
        // Picks the first item that is switched on globally, whose first permission is not granted
        // and whose state is still -100; because onGranted and rejectPermission both move an item
        // out of -100, the recursion through them ends once each pending item has a result.
        for (int i = 0; i < permissionItems.size(); i++) {
            LogUtil.e("查看权限  =  " + permissionItems.get(i).title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && permissionItems.get(i).globalSwitch == 1
                    && (ActivityCompat.checkSelfPermission(TwConnectSDK.getInstance().getActivity(), permissionItems.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED
                    && permissionItems.get(i).grantState == -100)) {
                item = permissionItems.get(i);
                index = i;
                break;
            }
        }
        if (item != null) {
            LogUtil.e("当前申请的权限是 = " + item.title + "   result = " + item.grantState);
            //判断是否需要动态申请权限
            if (!item.requested && !ActivityCompat.shouldShowRequestPermissionRationale(TwConnectSDK.getInstance().getActivity(), item.permissions[0])) {
                //已申请过且系统不再显示说明，视为拒绝
                rejectPermission(index);
            } else {
                showPermissionDialog(item, index);
            }
        } else {
            notifySuccess();
        }
    }

    /**
     * 通知
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.onPermissionManagerSuccess();
        }
    }

    private void showPermissionDialog(PermissionItem item, int index) {
        // Only 1 shows the rationale dialog and 0 requests directly; with any other value neither
        // branch runs and no further item is asked.
        if (item.dialogSwitch == 1) {
            TwCommomDialog twCommomDialog = new TwCommomDialog();
            twCommomDialog.setTitle(item.title)
                    .setContent(item.text)
                    .setDiaCancelable(false)
                    .setRightBtnText("同意")
                    .setLeftBtnText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            twCommomDialog.dismiss();
                            requestPermission(item, index);
                        }
                    })
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            twCommomDialog.dismiss(false);
                            rejectPermission(index);
                        }
                    });
            twCommomDialog.show(TwConnectSDK.getInstance().getActivity().getFragmentManager(), permissionItems.get(index).permissions[0]);
        } else if (item.dialogSwitch == 0) {
            requestPermission(item, index);
        }

    }

    private void requestPermission(PermissionItem item, int index) {
        // The item is marked in memory and in storage before the request, so that both this
        // session and later runs treat it as already asked.
        permissionItems.get(index).requested = false;
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), item.permissions[0], "request");
        // onNext and onComplete are ignored; only onGranted and onDenied move the flow on, the
        // first setting state 1 and the second rejecting the item.
        new Permissions(TwConnectSDK.getInstance().getActivity()).ensureEach(new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onComplete(String message) {

            }

            @Override
            public void onGranted() {
                permissionItems.get(index).grantState = 1;
                LogUtil.e(permissionItems.get(index).title + "  权限允许");
                requestNextPermission();
            }

            @Override
            public void onDenied() {
                rejectPermission(index);
            }
        }, item.permissions);
    }

    private void rejectPermission(int index) {
        permissionItems.get(index).grantState = -1;
        // Storing -1 under the item's key together with the current time keeps it refused across
        // runs until CHECK_INTERVAL has passed, when loadPermissionState resets it to -100.
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), permissionItems.get(index).storageKey, -1);
        SPUtils.put(TwConnectSDK.getInstance().getActivity(), SPUtils.PERMISSION_INTERVAL_TIME, System.currentTimeMillis());
        LogUtil.e(permissionItems.get(index).title + "  权限已拒绝");
        requestNextPermission();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code runs the selection again, so an item granted in the meantime now
        // fails the not-granted check and is skipped.
        if (requestCode == REQUEST_CODE_PERMISSION || requestCode == 20500) {
            requestNextPermission();
        }
    }

    /**
     * Reported once no item is pending, or at once below Android 6.0.
     */
    public interface PermissionListener {
        void onPermissionManagerSuccess();
    }
}
