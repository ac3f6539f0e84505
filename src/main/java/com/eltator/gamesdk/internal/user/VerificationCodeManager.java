/*
 * Shows a verification dialog when the cached init configuration asks for a passport check, and
 * reports the outcome through the listener given at construction. initLoad reads and parses
 * "INITLOGINDATA", then posts showVerificationView to the UI thread when passportCheck is 1.
 */
package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.VerificationDialog;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

public class VerificationCodeManager {
    private final boolean isVerify=false;
    private final Activity mActivity;
    /**
     * Passed to each newly created dialog, which reports success or failure through it.
     */
    private final VerifyAfterListener verifyAfterListener;

    public VerificationCodeManager(Activity activity, VerifyAfterListener verifyAfterListener) {
        this.mActivity=activity;
        this.verifyAfterListener= verifyAfterListener;
    }
    /**
     * Does nothing if the activity is null, the cached data is empty, parsing returns null, or
     * passportCheck is anything other than 1.
     */
    public void initLoad(){
        if (mActivity!=null){
            final String logindata = (String) SPUtils.get(TWSDK.getInstance().getApplication(), "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(logindata)){
                final InitBean initBean = JsonUtils.fromJson(logindata, InitBean.class);
                if(initBean != null && initBean.getData().getUiConfig().getPassportCheck()==1){
                    // The fragment transaction is posted to the UI thread, so initLoad can be
                    // called from any thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isVerify){
                                showVerificationView(initBean);
                            }
                        }
                    });

                }
            }
        }
    }
    /**
     * Reuses a fragment already tagged "verificationDialog"; the listener and base text are set
     * only on a newly created instance.
     */
    private void showVerificationView(InitBean initBean){
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        VerificationDialog verificationDialog = (VerificationDialog) fragmentManager.findFragmentByTag("verificationDialog");
        if (verificationDialog == null) {
            verificationDialog = new VerificationDialog();
            verificationDialog.setVerifyAfterListener(verifyAfterListener);
            verificationDialog.setBaseText(initBean.getData().getUiConfig().getPassportCheckStr());

        }
        // Uses the same add-once rule and version-dependent commit as the login dialog, so the
        // fragment is attached by the time this method returns.
        if (verificationDialog != null && !(verificationDialog.isAdded() || verificationDialog.isVisible() || verificationDialog.isRemoving())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragmentManager.beginTransaction()
                        .add(verificationDialog, "verificationDialog")
                        .commitNowAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .add(verificationDialog, "verificationDialog")
                        .commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }
    /**
     * Callbacks the dialog uses to report whether verification succeeded or failed.
     */
    public interface VerifyAfterListener{
        void verifySuccessfully();
        void verificationFailed();
    }

}
