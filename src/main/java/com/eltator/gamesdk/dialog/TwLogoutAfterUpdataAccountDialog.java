package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.callback.LogOutListener;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Shown after the account or its password changed: the player must sign in again. The only button
 * logs out (the game hears onLogout), tells the caller's listener, and closes.
 */
public class TwLogoutAfterUpdataAccountDialog extends BaseDialogFragment {

    private String backLoginNotifyText;
    private LogOutListener logOutListener;

    public void setBackLoginNotifyText(String backLoginNotifyText) {
        this.backLoginNotifyText = backLoginNotifyText;
    }

    public void setLogOutListener(LogOutListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_logout_after_updata_account";
    }

    @Override
    public void initView(View view) {
        // Not cancelable, so back and outside taps do nothing and the player can only leave
        // through the button, which logs out.
        setCancelable(false);
        TextView notifyText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_content"));
        // The text is read once when the view is built, so setBackLoginNotifyText must be called
        // before the dialog is shown.
        notifyText.setText(backLoginNotifyText);
        view.findViewById(TwUtils.addRInfo("id", "eltator_tv_back_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved password is no longer valid, so auto login stays off.
                SPUtils.put(getActivity(), "isautologin", false);
                dismissAllowingStateLoss();
                // The listener is optional; without one only the game hears the logout.
                if (logOutListener != null) {
                    logOutListener.logOut();
                }
                SDKPlugin.getInstance().getPluginResultListener().onLogout();
            }
        });
    }
}
