/*
 * Covers real-name verification for account minor01. Three flows are tested: the mandatory form
 * after login, the account panel's form, and the anti-addiction notice that server reports bring.
 * Each submission goes through fillAndSubmit. The checks then look at the fake server's stored
 * name, TwBaseInfo.gSessionObj, the game's heard events and which dialog tag appears next. The
 * login form uses tag authenticationDialog, the panel and notice form twAuthenticationDialog, and
 * server notices antiOauthNoticeDialog.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-name verification of a minor (the stand-in treats an account without a verified id card,
 * or with one under 18, as not adult) and the anti-addiction notice the heartbeat brings.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * The id number used for every accepted submission; the server stores it after the name,
     * separated by one space.
     */
    private static final String ID_MINOR = "110101201001011234";
    /**
     * The event the game listener records when verification succeeds.
     */
    private static final String REAL_NAME_SUCCESS = "result 40";

    private SdkHarness sdk;

    @Before
    public void setUp() {
        // Created in @Before; each test gets a fresh harness and closes it in tearDown.
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void minorGetsTheFormAfterLoginAndVerifies() {
        sdk.launchAndAccept().login("minor01", "secret1");
        DialogFragment form = sdk.awaitDialog("authenticationDialog");
        // The login form hides its close icon and is not cancelable, so the minor cannot dismiss
        // it without verifying.
        assertEquals(View.GONE, sdk.view(form, "eltator_iv_close_dia").getVisibility());
        assertFalse(form.isCancelable());

        fillAndSubmit(form, "eltator_et_real_name", "eltator_et_id_card", "张小明", ID_MINOR);
        sdk.await(() -> form.getDialog() == null);
        assertEquals("张小明 " + ID_MINOR, sdk.server.realNameOf("minor01"));
        // A successful verification sets the session's fcm value to "1".
        assertEquals("1", TwBaseInfo.gSessionObj.getFcm());
        assertTrue(sdk.heard.toString(), sdk.heard.contains(REAL_NAME_SUCCESS));
        assertTrue(text(sdk.awaitDialog("antiOauthNoticeDialog"), "eltator_txt_authentication_content").contains("未成年人"));
    }

    @Test
    public void formChecksItsFieldsAndShowsTheServersRefusal() {
        sdk.launchAndAccept().login("minor01", "secret1");
        DialogFragment form = sdk.awaitDialog("authenticationDialog");

        // An empty name, then an empty id, are each refused locally with a toast. The zero count
        // of accountFcm requests shows that neither reached the server.
        fillAndSubmit(form, "eltator_et_real_name", "eltator_et_id_card", "", ID_MINOR);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fillAndSubmit(form, "eltator_et_real_name", "eltator_et_id_card", "张小明", "");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accountFcmRequests());

        // A ten-digit id passes the local checks and reaches the server once. The server's refusal
        // shows as a toast, the form stays open, and nothing is stored.
        fillAndSubmit(form, "eltator_et_real_name", "eltator_et_id_card", "张小明", "1101012010");
        sdk.await(() -> accountFcmRequests() == 1 && "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.getDialog().isShowing());
        assertNull(sdk.server.realNameOf("minor01"));
        assertFalse(sdk.heard.contains(REAL_NAME_SUCCESS));
    }

    @Test
    public void accountDialogFormTellsTheGameAndLinksCustomerService() {
        sdk.launchAndAccept().login("minor01", "secret1");
        // The user centre is shown by hand. Its account entry opens the account panel, whose
        // registration entry opens the form.
        new TwUserCenterDialog().show(sdk.activity.getFragmentManager(), "userCenter");
        sdk.click(sdk.awaitDialog("userCenter"), "eltator_tv_account");
        DialogFragment account = sdk.awaitDialog("twUserCenterDialog");
        sdk.click(account, "eltator_tv_registration");
        DialogFragment form = sdk.awaitDialog("twAuthenticationDialog");

        // the link works once the customer-service settings (getGameCss) have come back
        sdk.await(() -> {
            // Clicks repeat inside await until an activity is started, because the link only works
            // after the getGameCss answer has arrived.
            sdk.view(form, "eltator_tv_customer_service").performClick();
            return shadowOf(sdk.activity).peekNextStartedActivity() != null;
        });
        Intent web = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The customer-service page is the fake server's base URL plus /kf.html.
        assertEquals(sdk.server.url() + "/kf.html", web.getStringExtra("url"));

        fillAndSubmit(form, "eltator_et_authentication", "eltator_et_input_id", "张小明", ID_MINOR);
        sdk.await(() -> sdk.heard.contains(REAL_NAME_SUCCESS));
        assertEquals("张小明 " + ID_MINOR, sdk.server.realNameOf("minor01"));
        // Once verified, the account panel hides its registration entry.
        assertEquals(View.GONE, sdk.view(account, "eltator_tv_registration").getVisibility());
        // a minor is told of the limits that now apply
        assertTrue(text(sdk.awaitDialog("loginCommonDialog"), "eltator_tv_commom_content").contains("未成年人"));
    }

    @Test
    public void heartbeatOfAMinorOpensTheNoticeAndSwitchAccountLogsOut() {
        // The helper leaves the account-style form open from the notice; submitting it leads to a
        // heartbeat notice for the minor.
        verifiedMinorOpensFormFromTheNotice();
        fillAndSubmit(sdk.awaitDialog("twAuthenticationDialog"), "eltator_et_authentication", "eltator_et_input_id", "张小明", ID_MINOR);

        DialogFragment notice = sdk.awaitDialog("antiOauthNoticeDialog");
        assertTrue(text(notice, "eltator_txt_authentication_content").contains("未成年人"));
        // For a verified minor the verify button is hidden, and the play-on, exit and
        // switch-account buttons carry their labels.
        assertEquals(View.GONE, sdk.view(notice, "eltator_btn_authenticate").getVisibility());
        assertEquals("继续游戏", text(notice, "eltator_btn_authenticate_dismiss"));
        assertEquals("退出游戏", text(notice, "eltator_btn_authenticate_exit"));
        assertEquals("切换账号", text(notice, "eltator_btn_authenticate_logout"));

        // Choosing switch account closes the notice and makes the game hear logout.
        sdk.click(notice, "eltator_btn_authenticate_logout");
        sdk.await(() -> notice.getDialog() == null);
        assertTrue(sdk.heard.toString(), sdk.heard.contains("logout"));
    }

    @Test
    public void verifyingClosesTheNoticeAndPlayOnClosesItUntilTheNextReport() {
        verifiedMinorOpensFormFromTheNotice();
        fillAndSubmit(sdk.awaitDialog("twAuthenticationDialog"), "eltator_et_authentication", "eltator_et_input_id", "张小明", ID_MINOR);
        DialogFragment first = sdk.awaitDialog("antiOauthNoticeDialog");

        // verified again while the notice is up: the success event closes it, the heartbeat brings a new one
        new TwAuthenticationNoticeDialog().show(sdk.activity.getFragmentManager(), "authNotice");
        // Going to verify from the hand-shown notice opens another account-style form.
        sdk.click(sdk.awaitDialog("authNotice"), "eltator_btn_authenticate");
        fillAndSubmit(sdk.awaitDialog("twAuthenticationDialog"), "eltator_et_authentication", "eltator_et_input_id", "张小明", ID_MINOR);
        // The first notice closes because of the success event, not a click, so its closing is
        // awaited.
        sdk.await(() -> first.getDialog() == null);
        DialogFragment second = sdk.awaitDialog("antiOauthNoticeDialog");

        // Play on closes the notice without logging out.
        sdk.click(second, "eltator_btn_authenticate_dismiss");
        sdk.await(() -> second.getDialog() == null);
        assertFalse(sdk.heard.contains("logout"));
        // the answer to a later report (a tap on the float ball sends one) reminds the minor again
        sdk.openMenu();
        sdk.await(() -> sdk.fragment("antiOauthNoticeDialog") != null && sdk.fragment("antiOauthNoticeDialog") != second);
    }

    @Test
    public void noticeGoVerifyOpensAClosableForm() {
        sdk.launchAndAccept().login("minor01", "secret1");
        // while the login's real-name form is up, the server's verdicts open no other dialog
        sdk.awaitDialog("authenticationDialog");
        // The notice is shown by hand with content holding only nameFcm and userLogout. The
        // assertions expect the dismiss button and close icon to be hidden.
        TwAntiOauthNoticeDialog.show(sdk.activity, com.eltator.gamesdk.utils.JsonUtils.fromJson(
                "{\"nameFcm\":\"去实名认证\",\"userLogout\":\"切换账号\"}", com.eltator.gamesdk.net.model.AntiOauthContent.class), "请实名");
        DialogFragment notice = sdk.awaitDialog("antiOauthNoticeDialog");
        assertEquals(View.GONE, sdk.view(notice, "eltator_btn_authenticate_dismiss").getVisibility());
        assertEquals(View.GONE, sdk.view(notice, "eltator_iv_close_dia").getVisibility());

        // Going to verify closes the notice at once and opens the account-style form. Unlike the
        // login form, this one closes from its icon.
        sdk.click(notice, "eltator_btn_authenticate");
        DialogFragment form = sdk.awaitDialog("twAuthenticationDialog");
        assertTrue(notice.getDialog() == null);
        sdk.click(form, "eltator_iv_close_dia");
        sdk.await(() -> form.getDialog() == null);
    }

    /** Login form done, then the real-name notice's button opens the account-style form. */
    private void verifiedMinorOpensFormFromTheNotice() {
        sdk.launchAndAccept().login("minor01", "secret1");
        DialogFragment loginForm = sdk.awaitDialog("authenticationDialog");
        fillAndSubmit(loginForm, "eltator_et_real_name", "eltator_et_id_card", "张小明", ID_MINOR);
        sdk.await(() -> loginForm.getDialog() == null);
        // Shown by hand under tag authNotice once the login form has closed.
        new TwAuthenticationNoticeDialog().show(sdk.activity.getFragmentManager(), "authNotice");
        DialogFragment notice = sdk.awaitDialog("authNotice");
        sdk.click(notice, "eltator_btn_authenticate");
        sdk.await(() -> notice.getDialog() == null);
    }

    /**
     * Field ids differ between the login form and the account-style form, so both are passed in.
     */
    private void fillAndSubmit(DialogFragment form, String nameId, String idCardId, String name, String idCard) {
        ((TextView) sdk.view(form, nameId)).setText(name);
        ((TextView) sdk.view(form, idCardId)).setText(idCard);
        // a report answered before the entry would bring the must-verify form back after it
        sdk.awaitAnswers();
        sdk.click(form, "eltator_btn_submit");
    }

    private String text(DialogFragment dialog, String idName) {
        return ((TextView) sdk.view(dialog, idName)).getText().toString();
    }

    /**
     * Counts the accountFcm requests the fake server has received. This tells a local validation
     * refusal apart from a server round trip.
     */
    private long accountFcmRequests() {
        return sdk.server.requests().stream().filter(s -> s.startsWith("/v2022/accountFcm")).count();
    }
}
