/*
 * Opens the Tencent-channel login dialog by calling TwLoginControl.twTencentLogin directly after
 * the agreement is accepted. It covers phone login with a code issued by the fake server, the
 * local refusal when no code was requested, the back link, and quick registration gated by the
 * agreement checkbox. A login counts as done once the game hears the openid and the float view
 * shows.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.user.RegisterSuccessDialog;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tencent-channel login (TwLoginControl.twTencentLogin): phone login first, quick register on its tab. */
@RunWith(RobolectricTestRunner.class)
public class TencentLoginTest {

    /**
     * For phone login, the openid the game hears equals this number.
     */
    private static final String PHONE = "13800000001";
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    private DialogFragment open() {
        sdk.launchAndAccept();
        TwLoginControl.getInstance().twTencentLogin(sdk.activity, TwBaseInfo.gChannelId);
        return sdk.awaitDialog("logindialog");
    }

    private void awaitLogin(String uname) {
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"" + uname + "\"")));
        sdk.await(() -> TwFloatView.getInstance().isShowing());
    }

    @Test
    public void phoneLoginReachesTheGame() {
        DialogFragment dialog = open();
        ((TextView) sdk.view(dialog, "eltator_phonenum_input")).setText(PHONE);
        sdk.click(dialog, "eltator_btn_getverificationcode");
        // The code is read from the fake server only after the success toast, so the server has
        // issued it by then.
        sdk.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) sdk.view(dialog, "eltator_verificationcode_input")).setText(sdk.server.lastCode(PHONE));
        sdk.click(dialog, "eltator_btn_login_phonenum");
        awaitLogin(PHONE);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void phoneLoginWithoutACodeAsksForOne() {
        DialogFragment dialog = open();
        ((TextView) sdk.view(dialog, "eltator_phonenum_input")).setText(PHONE);
        ((TextView) sdk.view(dialog, "eltator_verificationcode_input")).setText("123456");
        sdk.click(dialog, "eltator_btn_login_phonenum");
        assertTrue("请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void backLinkOpensTheLoginAgain() {
        DialogFragment dialog = open();
        // Back opens a new logindialog fragment rather than reusing this one.
        sdk.click(dialog, "eltator_tv_backtologintype");
        assertTrue(sdk.awaitDialog("logindialog") != dialog);
    }

    @Test
    public void quickRegisterNeedsTheAgreementThenSignsTheFetchedAccountIn() {
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_tv_registeraccount");
        TextView account = (TextView) sdk.view(dialog, "eltator_account_login_account");
        sdk.await(() -> account.getText().length() > 0);
        String uname = account.getText().toString();
        // The first register tap, with the agreement unchecked, only shows a toast and signs
        // nobody in.
        sdk.click(dialog, "eltator_account_login_reg");
        assertTrue("请先阅读并同意用户及隐私协议".equals(ShadowToast.getTextOfLatestToast()));

        ((CheckBox) sdk.view(dialog, "eltator_cb_accept_agreement")).setChecked(true);
        sdk.click(dialog, "eltator_account_login_reg");
        awaitLogin(uname);
        sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
    }
}
