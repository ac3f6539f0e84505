/*
 * Shows a notice asking the user to authenticate. It offers one button that hands over to
 * TwAuthenticationDialog, and two controls that just close the notice. initView binds the views,
 * swaps in a pay-specific text when the isTips_Pay flag was set beforehand, restyles for some
 * channels and reports the inflate. onClick then routes each tap.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class TwAuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button eltator_btn_authenticate;
    private Button eltator_btn_authenticate_dismiss;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_txt_authentication_content;
    private TextView eltator_tv_top_title;

    //支付前弹窗提示
    private boolean isTips_Pay=false;

    public static boolean isRegister=false;


    public boolean isTips_Pay() {
        return isTips_Pay;
    }

    /**
     * Call this before the view is created, because initView reads the flag once while building
     * the view and never again.
     */
    public void setTips_Pay(boolean tips_Pay) {
        isTips_Pay = tips_Pay;
    }

    public static void checkAuthenticationAfterLogin(Activity activity){
    }

    public static boolean checkAuthenticationBeforePay(Activity activity){
        return false;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_authenticationnotice";
    }

    @Override
    public void initView(View view) {
        eltator_btn_authenticate = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate"));
        eltator_btn_authenticate_dismiss = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate_dismiss"));
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_txt_authentication_content = view.findViewById(TwUtils.addRInfo("id", "eltator_txt_authentication_content"));
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Scrolling movement lets long notice text scroll inside the TextView itself rather than
        // needing an outer scroll container.
        if (eltator_txt_authentication_content != null) {
            eltator_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // With the flag set, the layout's default text is replaced by the string resource whose id
        // TwUtils.addRInfo returns for eltator_authentication_beforepay; setText with an int
        // resolves it as a resource.
        if (isTips_Pay()) {
            eltator_txt_authentication_content.setText(TwUtils.addRInfo("string", "eltator_authentication_beforepay"));
        }
        eltator_btn_authenticate.setOnClickListener(this);
        eltator_btn_authenticate_dismiss.setOnClickListener(this);
        eltator_iv_close_dia.setOnClickListener(this);
        // The restyle applies only when the channel id is neither "1" nor "68" and the build is
        // not isEltator.
        if (! (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68"))
                && !ChannelControlManager.isEltator()) {
            if (eltator_tv_top_title!=null) {
                // View.setBackground exists only from API 16, so older devices clear the title
                // with a transparent color instead; either way the solid blue set right after is
                // what remains.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    eltator_tv_top_title.setBackground(null);
                }else{
                    eltator_tv_top_title.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            }
            eltator_btn_authenticate.setBackgroundColor(0xFF3389EC);
            eltator_btn_authenticate_dismiss.setTextColor(0xFF3389EC);
        }
        // The "130" code goes with the inflated view to the base class's inflate-finish report.
        addViewInflateFinishReport(view, new String[]{"130"});
    }


    @Override
    public void onClick(View v) {
        // The follow-up dialog is shown through this fragment's manager before this one is
        // dismissed, while getFragmentManager still returns it; dismissAllowingStateLoss avoids
        // the exception a plain dismiss throws once state is saved.
        if (v == eltator_btn_authenticate) {
            TwAuthenticationDialog twAuthenticationDialog=new TwAuthenticationDialog();
            twAuthenticationDialog.setReportAction("350");
            twAuthenticationDialog.show(getFragmentManager(),"twAuthenticationDialog");
            dismissAllowingStateLoss();
        }else {
            dismissAllowingStateLoss();
        }
    }
}
