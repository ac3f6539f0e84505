/*
 * Runs the login dialog from start to finish inside Robolectric through an SdkHarness. The harness
 * supplies a fake server, the launched activity, and waits for dialogs, views, toasts and the
 * callbacks heard by the game. Each test adds a TwLoginDialog under the tag "logindialog", then
 * fills or clicks its views by resource name. It then waits for one outcome: a heard callback
 * whose JSON carries the expected openid, a showing float view, a toast, or a follow-up dialog.
 * Some tests set the static TWConstants.ISUPDATA_ACCOUNT flag to true before opening the dialog,
 * so tearDown clears it.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltator.game.sdk.TWConstants;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.user.RegisterSuccessDialog;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older login host, opened by the game itself the way TwLoginControl shows its login dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TwLoginDialogTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own harness,
     * which tearDown closes.
     */
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        // The flag is static, so a true value set by one test would otherwise carry into the next
        // test run in the same process.
        TWConstants.ISUPDATA_ACCOUNT = false;
        sdk.close();
    }

    private DialogFragment open() {
        // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if the
        // activity's state was already saved. awaitDialog then finds it under the same tag.
        sdk.activity.getFragmentManager().beginTransaction().add(new TwLoginDialog(), "logindialog").commitNowAllowingStateLoss();
        return sdk.awaitDialog("logindialog");
    }

    private TextView text(DialogFragment dialog, String id) {
        return (TextView) sdk.view(dialog, id);
    }

    private void awaitLogin(String uname) {
        // Success is read from the heard callbacks: one must contain the exact fragment
        // "openid":"<uname>". For example, uname old01 matches a string containing
        // "openid":"old01". The float view must also be showing before the helper returns.
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"" + uname + "\"")));
        sdk.await(() -> TwFloatView.getInstance().isShowing());
    }

    @Test
    public void freshInstallOpensOnQuickRegisterAndSignsTheNewAccountIn() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        // Both conditions are needed: reading the account field before the dialog fills it would
        // capture an empty name, and later checks compare against that name.
        sdk.await(() -> text(dialog, "eltator_account_login_reg") != null && text(dialog, "eltator_account_login_account").length() > 0);
        String uname = text(dialog, "eltator_account_login_account").getText().toString();
        ((CheckBox) sdk.view(dialog, "eltator_cb_accept_agreement")).setChecked(true);
        sdk.click(dialog, "eltator_account_login_reg");
        awaitLogin(uname);
        // The register-success dialog must show the same account name that was read from the login
        // page before the click.
        DialogFragment done = sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        assertTrue(text(done, "eltator_tv_account").getText().toString().contains(uname));
    }

    @Test
    public void returningPlayerSignsInFromTheFilledAccountPage() {
        sdk.server.addAccount("old01", "secret1", null);
        sdk.launchAndAccept();
        // The saved login info is written after launch, because it needs sdk.activity, and before
        // open(), so the dialog finds it when it builds its page.
        LoginInfoUtils.addLoginInfoToSDCard(sdk.activity, "old01", "secret1", true);
        DialogFragment dialog = open();
        sdk.await(() -> sdk.view(dialog, "eltator_btn_login_account") != null
                && "old01".equals(text(dialog, "eltator_account_login_account").getText().toString()));
        // The password field is filled from the saved entry as well as the account field, so the
        // click below needs no typing.
        assertEquals("secret1", text(dialog, "eltator_account_login_password").getText().toString());
        sdk.click(dialog, "eltator_btn_login_account");
        awaitLogin("old01");
    }

    @Test
    public void wrongPasswordOnTheAccountPageIsTold() {
        sdk.server.addAccount("old01", "secret1", null);
        sdk.launchAndAccept();
        // Set before open() because the dialog reads the flag while it is being built.
        TWConstants.ISUPDATA_ACCOUNT = true;
        DialogFragment dialog = open();
        sdk.await(() -> sdk.view(dialog, "eltator_btn_login_account") != null);
        text(dialog, "eltator_account_login_account").setText("old01");
        text(dialog, "eltator_account_login_password").setText("wrong99");
        sdk.click(dialog, "eltator_btn_login_account");
        sdk.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the dialog must still be showing so the player can try again.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void closingTheDialogBeforeTheAccountCheckAnswersLeavesItClosed() {
        sdk.launchAndAccept();
        TwLoginDialog dialog = new TwLoginDialog();
        sdk.activity.getFragmentManager().beginTransaction().add(dialog, "logindialog").commitNowAllowingStateLoss();
        // Dismissed right after being added, so the account lookup the dialog starts has not been
        // answered yet.
        dialog.dismiss();
        sdk.activity.getFragmentManager().executePendingTransactions();
        // Waiting for the searchUserByGame request, then for all answers, makes the reply arrive
        // after the close. The final assert checks that the late reply did not bring the dialog
        // back.
        sdk.await(() -> sdk.server.requests().stream().anyMatch(r -> r.contains("do=searchUserByGame")));
        sdk.awaitAnswers();
        assertNull(sdk.fragment("logindialog"));
    }

    @Test
    public void phoneTabSignsInWithAnSmsCode() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_tv_phonelogin");
        text(dialog, "eltator_phonenum_input").setText("13800000002");
        sdk.click(dialog, "eltator_btn_getverificationcode");
        sdk.await(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is taken from what the fake server recorded for that number, not from a fixed
        // value.
        text(dialog, "eltator_verificationcode_input").setText(sdk.server.lastCode("13800000002"));
        sdk.click(dialog, "eltator_btn_login_phonenum");
        // A phone sign-in is expected to report the phone number itself as the openid.
        awaitLogin("13800000002");
    }

    /** Walks the forgotten-password steps of the login dialog up to the new-password page. */
    private DialogFragment openSetPassword() {
        // The account is bound to phone 13800000003, so the forgotten-password code is recorded
        // under that number.
        sdk.server.addAccount("old01", "secret1", "13800000003");
        sdk.launchAndAccept();
        TWConstants.ISUPDATA_ACCOUNT = true;
        DialogFragment dialog = open();
        sdk.await(() -> sdk.view(dialog, "eltator_login_forget_password") != null);
        sdk.click(dialog, "eltator_login_forget_password");

        DialogFragment forget = sdk.awaitDialog("twForgetPsdDialog");
        text(forget, "eltator_et_account").setText("old01");
        sdk.click(forget, "eltator_btn_get_code");
        sdk.await(() -> sdk.server.lastCode("13800000003") != null);
        // Waiting for both the recorded code and the disabled button means the forget dialog has
        // handled the send before the code is typed.
        sdk.await(() -> !sdk.view(forget, "eltator_btn_get_code").isEnabled());
        text(forget, "eltator_et_input_code").setText(sdk.server.lastCode("13800000003"));
        sdk.click(forget, "eltator_btn_next");
        // The login dialog stays added under "logindialog" behind this page, which the reset test
        // relies on.
        return sdk.awaitDialog("twSetPsdDialog");
    }

    @Test
    public void forgottenPasswordIsResetByPhoneAndTheNewOneSignsIn() {
        DialogFragment set = openSetPassword();
        DialogFragment dialog = (DialogFragment) sdk.fragment("logindialog");
        text(set, "eltator_input_newpsd").setText("newpass1");
        text(set, "eltator_input_newpsd_again").setText("newpass1");
        sdk.click(set, "eltator_btn_set_psd");
        sdk.await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The new password is typed into the original login dialog, proving the reset took effect
        // on the server.
        text(dialog, "eltator_account_login_account").setText("old01");
        text(dialog, "eltator_account_login_password").setText("newpass1");
        sdk.click(dialog, "eltator_btn_login_account");
        awaitLogin("old01");
    }

    @Test
    public void newPasswordPageSurvivesARotation() {
        openSetPassword();
        sdk.controller.recreate();
        // recreate() destroys the activity and builds a new one. The harness's activity must be
        // replaced, or later lookups would use the destroyed instance.
        sdk.activity = sdk.controller.get();
        // The fragment manager restores the set-password dialog under the same tag, and it must
        // still be able to submit.
        DialogFragment set = sdk.awaitDialog("twSetPsdDialog");
        text(set, "eltator_input_newpsd").setText("newpass1");
        text(set, "eltator_input_newpsd_again").setText("newpass1");
        sdk.click(set, "eltator_btn_set_psd");
        sdk.await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
