/*
 * Drives the login dialog that TWSDK.login() opens through each of its routes: account and
 * password, saved accounts, phone and SMS code, one-tap, register, password reset, auto-login, a
 * tap-verification gate, and the real-name form that follows login. Each test launches and accepts
 * through SdkHarness, seeds sdk.server with accounts or init settings, clicks views by resource
 * name and checks requests, toasts, the saved-account store and the "login " events the game
 * hears. shown() reads the screen currently in the dialog's container, so navigation is followed
 * by class simple name. Reflection reads private fields of TwLoginControl and the verification
 * view, and empties a static list in LoginInfoUtils.
 */
package com.eltator.gamesdk.internal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.onelogin.TwOneLoginHelper;
import com.eltator.gamesdk.onelogin.TwOneLoginManager;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The login dialog as TwLoginControl opens it from TWSDK.login(), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Created fresh with each JUnit test instance, so server, clock and heard events never carry
     * over between tests.
     */
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        // A system property outlives the test that set it, so the one-tap phone is cleared before
        // the harness closes.
        System.clearProperty(TwOneLoginHelper.PHONE_PROPERTY);
        sdk.close();
    }

    // ---- 1. account + password ----

    @Test
    public void accountLoginSavesTheAccountWelcomesThePlayerAndTellsTheGame() {
        // The last login event must carry player01 as openid, and its sessionid must not be empty.
        sdk.launchAndAccept().login("player01", "secret1");
        String login = lastLogin();
        assertTrue(login, login.contains("\"openid\":\"player01\"") && !login.contains("\"sessionid\":\"\""));
        // The store keeps each account's user and password, read back by saved() as user:password.
        assertTrue(saved().contains("player01:secret1"));
        // The welcome text sits inside a custom toast view, so it is read from the toast's layout
        // rather than as plain toast text.
        assertTrue(toastViews().contains("亲爱的player01,欢迎回来"));
        // The float view appears after login completes, so it is awaited.
        sdk.await(() -> TwFloatView.getInstance().isShowing());
        assertNull(sdk.fragment("logindialog"));
    }

    @Test
    public void loginEventLeavesThePasswordOut() {
        sdk.launchAndAccept().login("player01", "secret1");
        // Joins every log line under the tag Boom; the account name must appear there and the
        // password must not.
        String events = ShadowLog.getLogsForTag("Boom").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(events, events.contains("player01"));
        assertFalse(events, events.contains("secret1"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheDialog() {
        sdk.launchAndAccept();
        // Third argument null: this account has no bound phone.
        sdk.server.addAccount("player01", "secret1", null);
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_ll_account_login");
        sdk.accountLogin(dialog, "player01", "wrong11");
        // The refusal comes in a separate dialog tagged onAuthResult, while the login dialog stays
        // added and no login event reaches the game.
        DialogFragment error = sdk.awaitDialog("onAuthResult");
        assertTrue(text(error, "eltator_tv_commom_content").contains("账号或密码错误"));
        assertTrue(dialog.isAdded());
        assertFalse(sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));
    }

    @Test
    public void accountLoginWaitsForTheAgreementBox() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_ll_account_login");
        ((TextView) sdk.view(dialog, "eltator_account_login_ev")).setText("player01");
        ((TextView) sdk.view(dialog, "eltator_account_login_ev_pwd")).setText("secret1");
        // The agreement box was never ticked, so the button only shows a toast and no
        // loginByAccount request is sent.
        sdk.click(dialog, "eltator_phone_login_btn");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.server.requests().contains("/v2022/loginByAccount"));
    }

    // ---- 2. saved accounts ----

    @Test
    public void savedAccountsAreFilteredAndThePickedOneLogsIn() {
        sdk.launchAndAccept();
        sdk.server.addAccount("player01", "secret1", null);
        sdk.server.addAccount("player02", "secret2", null);
        Application app = sdk.activity.getApplication();
        // Three accounts are saved, but unknown1 was never added to the server; opening the dialog
        // sends them to filterAccountList, which should leave two.
        LoginInfoUtils.addLoginInfoToSDCard(app, "unknown1", "secret0", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "player01", "secret1", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "player02", "secret2", true);
        // Without this, the accounts held in memory for this run would be shown instead of the
        // ones written to storage.
        clearAccountsOfThisRun();

        DialogFragment dialog = open();
        assertTrue(sdk.server.requests().contains("/v2022/filterAccountList"));
        // The last saved account is the preselected one.
        assertEquals("player02", text(dialog, "eltator_fast_login_tv_selected"));
        sdk.click(dialog, "eltator_fast_login_ll_v1");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The adapter has one extra row before the accounts and one after them, so count minus 2
        // is the two accounts left by the filter.
        assertEquals(2, list.getAdapter().getCount() - 2);
        // Deleting a row also removes that account from storage.
        item(list, "player02").findViewById(sdk.id("eltator_iv_del_account")).performClick();
        assertFalse(saved().toString(), saved().contains("player02:secret2"));
        item(list, "player01").findViewById(sdk.id("eltator_history_account")).performClick();
        assertEquals("player01", text(dialog, "eltator_fast_login_tv_selected"));

        // The agreement box must be ticked before the fast-login button sends anything.
        sdk.click(dialog, "eltator_rl_accept_agreement");
        sdk.click(dialog, "eltator_fast_login_btn");
        sdk.await(() -> lastLogin() != null);
        assertTrue(lastLogin().contains("\"openid\":\"player01\""));
    }

    @Test
    public void fastLoginWaitsForTheAgreementBox() {
        sdk.launchAndAccept();
        sdk.server.addAccount("player01", "secret1", null);
        LoginInfoUtils.addLoginInfoToSDCard(sdk.activity.getApplication(), "player01", "secret1", true);
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_fast_login_btn");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.server.requests().contains("/v2022/loginByAccount"));
    }

    // ---- 3. phone + SMS code ----

    @Test
    public void phoneCodeLogsInANewPhone() {
        sdk.launchAndAccept();
        // toCodeView ends on the code screen after the code was sent; the number is masked with
        // its middle four digits as stars.
        DialogFragment dialog = toCodeView("13800001111");
        assertEquals("138****1111", text(dialog, "eltator_phone_login_tv"));
        assertFalse(sdk.view(dialog, "eltator_phone_login_code_btn_send").isEnabled());
        // Entering the full code starts login without any button press.
        codeInput(dialog).setText(sdk.server.lastCode("13800001111"));
        sdk.await(() -> lastLogin() != null);
        assertTrue(lastLogin().contains("\"openid\":\"13800001111\""));
    }

    @Test
    public void wrongCodeShowsTheCodesErrorAndStaysOnTheCodeView() {
        sdk.launchAndAccept();
        DialogFragment dialog = toCodeView("13800001111");
        String code = sdk.server.lastCode("13800001111");
        // Any six digits except the code that was sent: 000000 is used unless it happens to be the
        // real code, then 111111.
        codeInput(dialog).setText(code.equals("000000") ? "111111" : "000000");
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // The toast carries the server's error number as well as the message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("30030004"));
        assertTrue(shown(dialog).getClass().getSimpleName().equals("PhoneLoginCodeView"));
        assertNull(sdk.fragment("onAuthResult"));
    }

    @Test
    public void phoneViewRejectsABadNumber() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        ((TextView) sdk.view(dialog, "eltator_phone_login_ev_phone")).setText("1380000");
        sdk.click(dialog, "eltator_rl_accept_agreement");
        sdk.click(dialog, "eltator_phone_login_btn_next");
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("PhoneLoginView", shown(dialog).getClass().getSimpleName());
    }

    // ---- 4. one-tap ----

    @Test
    public void oneTapLogsInWithTheCarriersNumber() {
        // oneTapOn changes the init data before launch so that one-tap is enabled.
        oneTapOn();
        // TwOneLoginHelper.PHONE_PROPERTY sets the number the one-tap flow receives; tearDown
        // clears it.
        System.setProperty(TwOneLoginHelper.PHONE_PROPERTY, "13900003333");
        oneTapViewShown(open());
        sdk.await(() -> lastLogin() != null);
        assertTrue(lastLogin().contains("\"openid\":\"13900003333\""));
        assertTrue(sdk.server.requests().contains("/v2022/loginByOnceLogin"));
    }

    @Test
    public void oneTapRefusedByTheServerClosesTheDialogWithItsMessage() {
        oneTapOn();
        // The server refuses this number, so the dialog closes with the failure toast checked
        // below and no login event is sent.
        System.setProperty(TwOneLoginHelper.PHONE_PROPERTY, "555");
        oneTapViewShown(open());
        sdk.await(() -> sdk.fragment("logindialog") == null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("一键登录校验失败"));
        assertFalse(sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));
    }

    @Test
    public void oneTapAnswerAfterTheDialogClosedIsNotHandled() {
        oneTapOn();
        DialogFragment dialog = open();
        // Dismissed before any one-tap answer has come back.
        dialog.dismiss();
        sdk.await(() -> sdk.fragment("logindialog") == null);
        // the carrier's answer to a fetch the closed dialog started
        TwOneLoginManager.getInstance().getHelper().preGetToken();
        // The late answer must not reopen the login dialog.
        sdk.await(() -> sdk.fragment("logindialog") == null);
    }

    // ---- 5. register ----

    @Test
    public void registerLogsInAndShowsTheNewAccountForAWhile() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        sdk.click(dialog, "tanwna_ll_register");
        // The register screen fills in a generated name after opening, and refresh must replace it
        // with a different one.
        sdk.await(() -> text(dialog, "eltator_account_register_ev").length() > 0);
        String first = text(dialog, "eltator_account_register_ev");
        sdk.click(dialog, "eltator_account_register_refresh");
        sdk.await(() -> !text(dialog, "eltator_account_register_ev").equals(first));
        String uname = text(dialog, "eltator_account_register_ev");
        sdk.click(dialog, "eltator_rl_accept_agreement");
        sdk.click(dialog, "eltator_account_register_btn");

        // Success shows in its own dialog naming the new account, while login goes ahead behind
        // it.
        DialogFragment success = sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        assertTrue(text(success, "eltator_tv_account").contains(uname));
        sdk.await(() -> lastLogin() != null);
        assertTrue(lastLogin().contains("\"openid\":\"" + uname + "\""));
        // After 3500 ms the success dialog has closed by itself.
        sdk.advance(3500);
        assertNull(sdk.fragment(RegisterSuccessDialog.DIALOG_TAG));
    }

    @Test
    public void registeringATakenNameShowsTheServersMessage() {
        sdk.launchAndAccept();
        sdk.server.addAccount("player01", "secret1", null);
        DialogFragment dialog = open();
        sdk.click(dialog, "tanwna_ll_register");
        sdk.await(() -> text(dialog, "eltator_account_register_ev").length() > 0);
        ((TextView) sdk.view(dialog, "eltator_account_register_ev")).setText("player01");
        sdk.click(dialog, "eltator_rl_accept_agreement");
        sdk.click(dialog, "eltator_account_register_btn");
        assertTrue(text(sdk.awaitDialog("onAuthResult"), "eltator_tv_commom_content").contains("账号已存在"));
        assertTrue(dialog.isAdded());
    }

    // ---- 6. forgotten password ----

    @Test
    public void forgottenPasswordIsResetByPhoneCodeAndTheNewOneLogsIn() {
        sdk.launchAndAccept();
        // This account has a bound phone, which the phone-code reset route needs.
        sdk.server.addAccount("player01", "secret1", "13800002222");
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_ll_account_login");
        ((TextView) sdk.view(dialog, "eltator_account_login_ev")).setText("player01");
        sdk.click(dialog, "eltator_account_login_tv_reset_pwd");
        // The name typed on the account screen is carried into the reset screen.
        assertEquals("player01", text(dialog, "eltator_view_reset_password_account_verify_ev"));
        sdk.click(dialog, "eltator_view_reset_password_account_verify_ev_btn_next");
        sdk.await(() -> shown(dialog).getClass().getSimpleName().equals("ResetPasswordPhoneVerifyView"));
        assertEquals("138****2222", text(dialog, "eltator_reset_pwd_phone_verify_ev"));
        sdk.click(dialog, "eltator_reset_pwd_phone_verify_btn_send");
        sdk.await(() -> sdk.server.lastCode("13800002222") != null);
        sdk.await(() -> !sdk.view(dialog, "eltator_reset_pwd_phone_verify_btn_send").isEnabled());
        ((TextView) sdk.view(dialog, "eltator_reset_pwd_phone_verify_ev_phone_code")).setText(sdk.server.lastCode("13800002222"));
        sdk.click(dialog, "eltator_reset_pwd_phone_verify_btn_next");
        sdk.await(() -> shown(dialog).getClass().getSimpleName().equals("ResetPasswordView"));

        ((TextView) sdk.view(dialog, "eltator_view_reset_password_ev_new")).setText(" newpass1");
        ((TextView) sdk.view(dialog, "eltator_view_reset_password_ev_new_repeat")).setText("newpass2");
        sdk.click(dialog, "eltator_view_reset_password_btn_next");
        // The repeat entry differs (newpass2), so a mismatch toast shows and the screen does not
        // change.
        assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        ((TextView) sdk.view(dialog, "eltator_view_reset_password_ev_new_repeat")).setText("newpass1");
        sdk.click(dialog, "eltator_view_reset_password_btn_next");
        // A successful reset returns to AccountLoginView with a success toast.
        sdk.await(() -> shown(dialog).getClass().getSimpleName().equals("AccountLoginView"));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        sdk.accountLogin(dialog, "player01", "newpass1");
        sdk.await(() -> lastLogin() != null);
        assertTrue(lastLogin().contains("\"openid\":\"player01\""));
    }

    @Test
    public void forgottenPasswordWithoutABoundPhoneShowsTheServiceTip() {
        sdk.launchAndAccept();
        sdk.server.addAccount("player01", "secret1", null);
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_ll_account_login");
        ((TextView) sdk.view(dialog, "eltator_account_login_ev")).setText("player01");
        sdk.click(dialog, "eltator_account_login_tv_reset_pwd");
        sdk.click(dialog, "eltator_view_reset_password_account_verify_ev_btn_next");
        // With no bound phone, the reset shows the service tips screen; its close button returns
        // to the verify screen with back still shown.
        sdk.await(() -> shown(dialog).getClass().getSimpleName().equals("ForgetPasswordServiceTipsView"));
        assertEquals("温馨提示", text(dialog, "eltator_include_tittle_tv"));
        sdk.click(dialog, "eltator_include_tittle_bar_img_close");
        assertEquals("ResetPasswordAccountVerifyView", shown(dialog).getClass().getSimpleName());
        assertEquals(View.VISIBLE, sdk.view(dialog, "eltator_include_tittle_bar_img_back").getVisibility());
    }

    // ---- 7. auto-login ----

    @Test
    public void autoLoginCountsDownAndLogsInAgainInTheSameRun() {
        sdk.launchAndAccept().login("player01", "secret1");
        // Rounds 2 and 3 each log in again in the same run; no dialog opens, and the loading popup
        // must start its countdown from 2000 ms every time.
        for (int round = 2; round <= 3; round++) {
            final int logins = round;
            TWSDK.getInstance().login();
            assertTrue(loadingPop().isShowing());
            // duration is read from the popup by reflection and must be back at 2000 in each
            // round.
            assertEquals("round " + round + " did not count down from the start", 2000L, field(loadingPop(), "duration"));
            assertNull(sdk.fragment("logindialog"));
            // Waits until the game has heard one login event per round so far.
            sdk.await(() -> loginCount() == logins);
            assertFalse(loadingPop().isShowing());
        }
        assertTrue(lastLogin().contains("\"openid\":\"player01\""));
    }

    @Test
    public void switchAccountOnTheAutoLoginOpensTheDialog() {
        sdk.launchAndAccept().login("player01", "secret1");
        TWSDK.getInstance().login();
        // The switch-account button on the loading popup hides the popup and opens the dialog on
        // FastLoginView, so the login count stays at 1.
        loadingPop().getContentView().findViewById(sdk.id("eltator_btn_swi_account")).performClick();
        DialogFragment dialog = sdk.awaitDialog("logindialog");
        sdk.await(() -> shown(dialog) != null);
        assertEquals("FastLoginView", shown(dialog).getClass().getSimpleName());
        assertFalse(loadingPop().isShowing());
        assertEquals(1, loginCount());
    }

    // ---- 8. verification gate ----

    @Test
    public void verificationGateMustBePassedBeforeLogin() throws Exception {
        // Both are set before launch so the gate is in force; the gate then shows four characters.
        uiConfig().put("passportCheck", 1);
        uiConfig().put("passportCheckStr", "abcdefghij");
        sdk.launchAndAccept();
        sdk.server.addAccount("player01", "secret1", null);
        DialogFragment dialog = open();
        sdk.click(dialog, "eltator_ll_account_login");
        sdk.accountLogin(dialog, "player01", "secret1");
        DialogFragment gate = sdk.awaitDialog("verificationDialog");
        // No login request goes out while the gate is open.
        assertFalse(sdk.server.requests().contains("/v2022/loginByAccount"));

        assertEquals(4, text(gate, "tvVerifyText").length());
        // Tapping the characters in reverse order fails: the gate stays open and login is still
        // held.
        tap(gate, new int[]{3, 2, 1, 0});
        assertTrue(gate.isAdded());
        assertFalse(sdk.server.requests().contains("/v2022/loginByAccount"));

        // Tapping them in drawn order passes the gate, which closes and lets login go ahead.
        tap(gate, new int[]{0, 1, 2, 3});
        sdk.await(() -> lastLogin() != null);
        assertNull(sdk.fragment("verificationDialog"));
    }

    // ---- 9. minor after login ----

    @Test
    public void playerNotVerifiedAsAdultGetsTheRealNameForm() {
        // A plain login is followed by the real-name form, and that form cannot be cancelled.
        sdk.launchAndAccept().login("player01", "secret1");
        DialogFragment form = sdk.awaitDialog("authenticationDialog");
        assertFalse(form.isCancelable());
    }

    // ---- back stack ----

    @Test
    public void backReturnsThroughTheScreensKeepingWhatWasTyped() {
        sdk.launchAndAccept();
        DialogFragment dialog = open();
        View back = sdk.view(dialog, "eltator_include_tittle_bar_img_back");
        assertEquals("PhoneLoginView", shown(dialog).getClass().getSimpleName());
        // Back is hidden on the first screen and shown on every screen pushed after it.
        assertEquals(View.GONE, back.getVisibility());
        sdk.click(dialog, "eltator_ll_account_login");
        View account = shown(dialog);
        ((TextView) sdk.view(dialog, "eltator_account_login_ev")).setText("typed001");
        assertEquals(View.VISIBLE, back.getVisibility());
        sdk.click(dialog, "eltator_account_login_tv_reset_pwd");
        assertEquals("ResetPasswordAccountVerifyView", shown(dialog).getClass().getSimpleName());

        sdk.click(dialog, "eltator_include_tittle_bar_img_back");
        // Back brings back the same account view instance, which is why the typed text is still
        // there.
        assertTrue(account == shown(dialog));
        assertEquals("typed001", text(dialog, "eltator_account_login_ev"));
        assertEquals(View.VISIBLE, back.getVisibility());
        sdk.click(dialog, "eltator_include_tittle_bar_img_back");
        assertEquals("PhoneLoginView", shown(dialog).getClass().getSimpleName());
        assertEquals(View.GONE, back.getVisibility());
    }

    // ---- helpers ----

    private DialogFragment open() {
        // Waits until a screen sits in the container, so callers can click at once.
        TWSDK.getInstance().login();
        DialogFragment dialog = sdk.awaitDialog("logindialog");
        sdk.await(() -> shown(dialog) != null);
        return dialog;
    }

    /** Opens the dialog, enters the phone, ticks the agreement and waits for the code to be sent. */
    private DialogFragment toCodeView(String phone) {
        DialogFragment dialog = open();
        ((TextView) sdk.view(dialog, "eltator_phone_login_ev_phone")).setText(phone);
        sdk.click(dialog, "eltator_rl_accept_agreement");
        sdk.click(dialog, "eltator_phone_login_btn_next");
        assertEquals("PhoneLoginCodeView", shown(dialog).getClass().getSimpleName());
        sdk.await(() -> sdk.server.lastCode(phone) != null);
        sdk.await(() -> !sdk.view(dialog, "eltator_phone_login_code_btn_send").isEnabled());
        return dialog;
    }

    private EditText codeInput(DialogFragment dialog) {
        // The code field is a compound view whose input is its second child, index 1.
        return (EditText) ((ViewGroup) sdk.view(dialog, "eltator_phone_login_ev_code")).getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> uiConfig() {
        // The server's init data holds a mutable uiConfig map that tests change before launch.
        return (Map<String, Object>) sdk.server.initData.get("uiConfig");
    }

    /**
     * Enables one-tap in the init data, launches so that it takes effect, then sets the one-tap
     * app id in the SDK metadata.
     */
    private void oneTapOn() {
        ((Map<String, Object>) uiConfig().get("onceLoginData")).put("onceLoginStatus", 1);
        sdk.launchAndAccept();
        TWSDK.getInstance().getMetaData().putString("ELTATOR_ONELOGIN_APPID", "300011");
    }

    /**
     * Waits for the one-tap view. Robolectric reports every window as GONE (getWindowVisibility()),
     * so the platform never tells a view added to the dialog that it became visible; the test does
     * it as the window system would.
     */
    private void oneTapViewShown(DialogFragment dialog) {
        sdk.await(() -> shown(dialog) != null && shown(dialog).getClass().getSimpleName().equals("PhoneOnceLoginView"));
        // The stand-in answers only once the dialog's 10 ms shrink animation has played, as it has
        // long before a real server answers.
        synchronized (sdk.server) {
            shown(dialog).onVisibilityAggregated(true);
            // 50 ms on the clock covers the dialog's 10 ms animation.
            sdk.advance(50);
        }
    }

    /**
     * The current screen is child 0 of the dialog's container.
     */
    private View shown(DialogFragment dialog) {
        return ((ViewGroup) sdk.view(dialog, "eltator_linearlayout_logincontrol")).getChildAt(0);
    }

    private String text(DialogFragment dialog, String idName) {
        return ((TextView) sdk.view(dialog, idName)).getText().toString();
    }

    /**
     * Walks every heard event and keeps the last one starting with "login ", or returns null when
     * there is none.
     */
    private String lastLogin() {
        String last = null;
        for (String s : sdk.heard) {
            if (s.startsWith("login ")) {
                last = s;
            }
        }
        return last;
    }

    private long loginCount() {
        return sdk.heard.stream().filter(s -> s.startsWith("login ")).count();
    }

    private List<String> saved() {
        List<String> list = new ArrayList<>();
        // Reads the accounts written to storage, not the in-memory list.
        for (LoginInfo info : LoginInfoUtils.getLoginInfoFromSDCard(sdk.activity.getApplication())) {
            list.add(info.getU() + ":" + info.getP());
        }
        return list;
    }

    private List<String> toastViews() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts that have no view, or lack that text view, are skipped.
            View text = toast.getView() == null ? null : toast.getView().findViewById(sdk.id("eltator_tv_loading_text"));
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** The list row of the saved-account popup that shows this account. */
    private View item(ListView list, String uname) {
        // Skips the first and last adapter rows, which hold no account.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // Rows are built with getView rather than taken from a laid-out list, so clicks reach
            // their listeners without a layout pass.
            View row = list.getAdapter().getView(i, null, list);
            if (uname.equals(((TextView) row.findViewById(sdk.id("eltator_history_account"))).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + uname);
    }

    private PopupWindow loadingPop() {
        // The popup is a private field of the TwLoginControl singleton.
        return (PopupWindow) field(TwLoginControl.getInstance(), "mTwSwiAccountLoadingPop");
    }

    /** Taps the characters of the verification text in the given order, where they are drawn. */
    private void tap(DialogFragment gate, int[] order) {
        View view = sdk.view(gate, "tapVerificationView");
        // One down event at (1, 1), then an up event at each character's drawn position, in the
        // given order, all with the same timestamp.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The drawn positions come from the view's private arrays mCharX and mCharY, indexed like
        // the characters.
        float[] xs = (float[]) field(view, "mCharX");
        float[] ys = (float[]) field(view, "mCharY");
        for (int i : order) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xs[i], ys[i], 0));
        }
        // An always-true await lets the work queued by the taps run before the caller asserts.
        sdk.await(() -> true);
    }

    private static Object field(Object target, String name) {
        try {
            // Only fields declared on the target's own class are found, not inherited ones;
            // reflective failures become IllegalStateException.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The accounts signed in during this run are kept in memory; seeding the store is a past run. */
    private static void clearAccountsOfThisRun() {
        try {
            // A static field, hence get(null); emptying it leaves only what was written to
            // storage.
            Field f = LoginInfoUtils.class.getDeclaredField("sInnerLoginInfo");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
