package com.eltator.gamesdk.internal.user;

import com.eltator.gamesdk.onelogin.AbstractTwOneLoginListener;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * Pre-fetch listener of the login dialog: logs the carrier's answer and closes the loading dialog
 * when the answer asks for it (success) or always (failure). LoginDialog subclasses it to pick
 * the one-tap or the SMS login view.
 */
public class TwOneLoginListenerImpl extends AbstractTwOneLoginListener {

    @Override
    public void onPreGetTokenSuccess(String data, boolean needHideLoading) {
        LogUtil.i("one login pre get token success: " + data);
        // When needHideLoading is false the loading dialog stays up for the next step to close.
        if (needHideLoading) {
            TwLoadingDialog.cancelDialogForLoading();
        }
    }

    @Override
    public void onPreGetTokenFail(int code, String msg) {
        LogUtil.e("one login pre get token fail: " + code + " " + msg);
        // A failure always closes it, so the user is not left waiting on the loading dialog.
        TwLoadingDialog.cancelDialogForLoading();
    }
}
