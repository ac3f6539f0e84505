/*
 * Shows a non-cancelable dialog with the new account and password, which closes itself after a
 * three-second countdown or when the button is tapped. startDialog packs the four strings into
 * fragment arguments, and initView reads them back to fill the views and start the timer. If the
 * storage permission check returns false, the dialog saves a screenshot of itself once the first
 * layout pass finishes. Otherwise the tip text is hidden. When the dialog is destroyed, it stops
 * the timer and reports the login and retention events.
 */
package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.CheckNeedPermissionStateUtils;
import com.eltator.gamesdk.utils.ScreenshotUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class RegisterSuccessDialog extends AbsDialogFragmentViewController implements View.OnClickListener{

    /**
     * Fragment tag under which startDialog adds the dialog, so other code can find it through the
     * FragmentManager.
     */
    public static final String DIALOG_TAG = "twRegisterSuccessDialog";

    /**
     * Bundle keys shared by startDialog, which writes them, and initView, which reads them.
     */
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String USER_NAME = "username";
    private static final String UID = "uid";

    private TextView mTextViewAccount;
    private TextView mTextViewPassword;
    private TextView mTextViewTips;
    private Button mButtonOk;

    private CountDownTimer mCountDownTimer;

    private String mUserName;
    private String mUid;

    /**
     * Putting the values in arguments rather than fields lets the fragment get them back after it
     * is recreated. commitAllowingStateLoss lets the add go through even after the activity has
     * saved its state.
     */
    public static void startDialog(Activity context,String account,String psd,String uname,String uid){
        Bundle bundle=new Bundle();
        bundle.putString(ACCOUNT,account);
        bundle.putString(PASSWORD,psd);
        bundle.putString(USER_NAME,uname);
        bundle.putString(UID,uid);
        RegisterSuccessDialog registerSuccessDialog=new RegisterSuccessDialog();
        registerSuccessDialog.setArguments(bundle);
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(registerSuccessDialog, DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_success";
    }

    @Override
    public void initView(View view) {
        mTextViewTips=view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_tips"));
        mTextViewAccount=view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_account"));
        mTextViewPassword=view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_password"));
        mButtonOk=view.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_btn_ok"));
        mButtonOk.setOnClickListener(this);
        // Back presses and outside taps are ignored, so only the button or the timer can close the
        // dialog.
        setCancelable(false);
        String account=getArguments().getString(ACCOUNT);
        String password=getArguments().getString(PASSWORD);
        mUserName=getArguments().getString(USER_NAME);
        mUid=getArguments().getString(UID);
        // htmlEncode escapes the value before fromHtml parses it, so an account such as "a<b" is
        // shown as typed instead of being read as markup. Only the value is colored, not the
        // label.
        mTextViewAccount.setText(Html.fromHtml("账号：<font color='#FFA201'>"+TextUtils.htmlEncode(account)+"</font>"));
        mTextViewPassword.setText(Html.fromHtml("密码：<font color='#FFA201'>"+TextUtils.htmlEncode(password)+"</font>"));
        initCountDown();
        if (!CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(getActivity())){
            // The screenshot waits for the first global layout so it captures the drawn dialog.
            // Any failure is only printed, and the listener removes itself so later layout passes
            // do not save another picture.
            mTextViewTips.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        ScreenshotUtils.copytocustompicturelib(getActivity());
                        ToastUtils.toastShow(getActivity(), "截图已存至相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTextViewTips.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            });
        }else{
            mTextViewTips.setVisibility(View.INVISIBLE);
        }
    }

    private void initCountDown(){
        // The timer runs for 3000 ms and ticks every 1000 ms, with the first tick right after
        // start. Integer division truncates, so a tick at 2999 ms left shows "2s".
        mCountDownTimer=new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int mis=(int)(millisUntilFinished/1000);
                mButtonOk.setText("进入游戏（"+mis+"s）");
            }

            @Override
            public void onFinish() {
                // The timer can finish after the activity has saved its state, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v==mButtonOk){
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from touching a fragment that has already
        // been destroyed.
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }

        // The SDK's current user is preferred. The name and uid passed to startDialog are used
        // only when no user is set.
        if (TWSDK.getInstance().getUser()!=null){
            LogReportUtils.getDefault().onLoginResult(TWSDK.getInstance().getUser().getUsername(),""+TWSDK.getInstance().getUser().getUserID());
            LogReportUtils.getDefault().onRetainedReport(TWSDK.getInstance().getUser().getUsername(),""+TWSDK.getInstance().getUser().getUserID());
        }else{
            LogReportUtils.getDefault().onLoginResult(mUserName,mUid);
            LogReportUtils.getDefault().onRetainedReport(mUserName,mUid);
        }
    }
}
