/*
 * Exercises the channel login dialog that TWSDK.login opens once TwBaseInfo.gChannelId holds a
 * channel value. It covers account login, quick registration, a wrong password, and whether the
 * account is kept for later. Each test opens the dialog through open, which accepts the agreement
 * first. awaitLogin treats a login as finished once the game has heard the account's openid and
 * the float view is showing. Accounts are added to the fake server before the dialog submits them.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.user.RegisterSuccessDialog;
import com.eltator.gamesdk.internal.user.TwLoginControl;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Channel login (TWSDK.login on a channel build opens TwLoginControl.qudao_login): the dialog opens on the account view. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    private DialogFragment open() {
        sdk.launchAndAccept();
        // Set after launchAndAccept and just before login, so that login takes the channel path
        // and opens the dialog tagged logindialog.
        TwBaseInfo.gChannelId = "25";
        TWSDK.getInstance().login();
        return sdk.awaitDialog("logindialog");
    }

    private void accountLogin(DialogFragment dialog, String uname, String pwd) {
        ((TextView) sdk.view(dialog, "eltator_account_login_account")).setText(uname);
        ((TextView) sdk.view(dialog, "eltator_account_login_password")).setText(pwd);
        sdk.click(dialog, "eltator_btn_login_account");
    }

    private void awaitLogin(String uname) {
        // Both conditions arrive asynchronously, so each gets its own await.
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"" + uname + "\"")));
        sdk.await(() -> TwFloatView.getInstance().isShowing());
    }

    @Test
    public void accountLoginReachesTheGame() {
        sdk.server.addAccount("chan01", "secret1", null);
        DialogFragment dialog = open();
        accountLogin(dialog, "chan01", "secret1");
        awaitLogin("chan01");
        assertFalse(dialog.isAdded());
    }

    @Test
    public void quickRegisterFillsAnAccountAndSignsItIn() {
        DialogFragment dialog = open();
        // Quick register asks the server for an account; the await below waits until that answer
        // fills the account field.
        sdk.click(dialog, "eltator_tv_registeraccount");
        TextView account = (TextView) sdk.view(dialog, "eltator_account_login_account");
        sdk.await(() -> account.getText().length() > 0);
        String uname = account.getText().toString();
        sdk.click(dialog, "eltator_account_login_reg");
        awaitLogin(uname);
        DialogFragment done = sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        assertTrue(((TextView) sdk.view(done, "eltator_tv_account")).getText().toString().contains(uname));
    }

    @Test
    public void wrongPasswordIsToldAndTheDialogStays() {
        sdk.server.addAccount("chan01", "secret1", null);
        DialogFragment dialog = open();
        accountLogin(dialog, "chan01", "wrong99");
        // The refusal comes back from the server, so the toast is awaited. Afterwards the dialog
        // must still be open and the game must have heard no "login " event.
        sdk.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));
    }

    /** A channel build keeps the account for the next login only when ELTATOR_CHANNEL_CONFIGURED is 1. */
    @Test
    public void channelKeepsTheAccountOnlyWhenConfigured() {
        sdk.server.addAccount("chan01", "secret1", null);
        sdk.server.addAccount("chan02", "secret2", null);
        accountLogin(open(), "chan01", "secret1");
        awaitLogin("chan01");
        // Without ELTATOR_CHANNEL_CONFIGURED the first account is not saved for the next login.
        assertFalse(LoginInfoUtils.isHaveAccountFromSDCard(sdk.activity.getApplication(), "chan01"));

        // The meta-data flag is set on Robolectric's package info at run time. The second login
        // then calls qudao_login directly with the same channel id.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(sdk.activity.getPackageName())
                .applicationInfo.metaData.putInt("ELTATOR_CHANNEL_CONFIGURED", 1);
        // Clearing heard lets the final count show that exactly one login event came from the
        // second login.
        sdk.heard.clear();
        TwLoginControl.getInstance().qudao_login(sdk.activity, TwBaseInfo.gChannelId);
        accountLogin(sdk.awaitDialog("logindialog"), "chan02", "secret2");
        awaitLogin("chan02");
        assertTrue(LoginInfoUtils.isHaveAccountFromSDCard(sdk.activity.getApplication(), "chan02"));
        assertEquals(1, sdk.heard.stream().filter(s -> s.startsWith("login ")).count());
    }
}
