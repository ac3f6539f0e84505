/*
 * Drives the older user centre, shown under the tag "userCenter" after login, and the panels it
 * opens. Those panels are the account panel under "twUserCenterDialog", which the change-password
 * dialog later takes over under the same tag, customer service, the web view dialog and the
 * gift-code fragment. Settings such as scanSwitch, onkf_unread and download_url go into the fake
 * server's gameCss map before the centre opens, so the centre receives them when it loads. Links
 * are checked through the url extra of the last started activity. Sign-out is checked through the
 * heard "logout", removal of both dialogs and the server's unlogin request.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older user centre, opened by the game after login, and the panels it opens. */
@RunWith(RobolectricTestRunner.class)
public class TwUserCenterDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    private DialogFragment openUserCenter() {
        // launchAndAccept returns the harness, so login can be chained. The centre is opened only
        // after the player is signed in.
        sdk.launchAndAccept().login("player01", "secret1");
        new TwUserCenterDialog().show(sdk.activity.getFragmentManager(), "userCenter");
        return sdk.awaitDialog("userCenter");
    }

    @Test
    public void scannedLoginCodeClosesTheCentre() {
        sdk.server.gameCss.put("scanSwitch", 1);
        DialogFragment center = openUserCenter();
        // The scan button's visibility follows the fetched scanSwitch, so it is awaited.
        sdk.await(() -> sdk.view(center, "eltator_btn_scan_qr").getVisibility() == View.VISIBLE);
        // The property is set only around the click and cleared in finally, so a failing await
        // cannot leave it set for later tests.
        System.setProperty("eltator.zxing.code", "pc-login-1");
        try {
            sdk.click(center, "eltator_btn_scan_qr");
            // getDialog() returning null shows the centre has been dismissed.
            sdk.await(() -> center.getDialog() == null);
        } finally {
            System.clearProperty("eltator.zxing.code");
        }
    }

    @Test
    public void playerSeesTheCentreAndSignsOutFromTheAccountPanel() {
        sdk.server.gameCss.put("scanSwitch", 1);
        sdk.server.gameCss.put("onkf_unread", 1);
        sdk.server.gameCss.put("download_url", sdk.server.url() + "/download.html");
        DialogFragment center = openUserCenter();
        assertEquals("player01", ((TextView) sdk.view(center, "eltator_tv_user_account")).getText().toString());
        sdk.await(() -> sdk.view(center, "eltator_btn_scan_qr").getVisibility() == View.VISIBLE);
        // onkf_unread set to 1 is expected to show the new-message marker.
        assertEquals(View.VISIBLE, sdk.view(center, "tvNewMesg").getVisibility());
        // the init config turns the float-ball cell on (showBuoy 1, no prepaid url)
        LinearLayout row1 = (LinearLayout) sdk.view(center, "linear_menu_1");
        // The last child of the first menu row must be the float-ball toggle cell with its hide
        // label.
        assertEquals("浮标隐藏", ((TextView) row1.getChildAt(row1.getChildCount() - 1)).getText().toString());

        sdk.click(center, "eltator_tv_official_website");
        // The official-website link opens the download_url from gameCss.
        assertEquals(sdk.server.url() + "/download.html", lastStarted().getStringExtra("url"));

        sdk.click(center, "eltator_tv_customer_service");
        DialogFragment service = sdk.awaitDialog("twContactCustomerServicesDialog");
        sdk.click(service, "eltator_tvcontact_online");
        assertEquals(sdk.server.url() + "/kf.html", lastStarted().getStringExtra("url"));
        sdk.click(service, "eltator_iv_close_dia");

        sdk.click(center, "eltator_tv_account");
        // The account panel is a separate dialog under "twUserCenterDialog".
        DialogFragment account = sdk.awaitDialog("twUserCenterDialog");
        sdk.click(account, "eltator_tv_agreement_privacy");
        assertEquals(sdk.server.url() + "/privacy.html", lastStarted().getStringExtra("url"));

        sdk.click(account, "eltator_tv_unsubscribe");
        sdk.await(() -> sdk.heard.contains("logout"));
        // Signing out must close both the centre and the account panel, not only report the
        // logout.
        sdk.await(() -> sdk.fragment("userCenter") == null && sdk.fragment("twUserCenterDialog") == null);
        assertTrue(sdk.server.requests().stream().anyMatch(r -> r.contains("do=unlogin")));
    }

    private DialogFragment openChangePassword() {
        sdk.click(openUserCenter(), "eltator_tv_account");
        sdk.click(sdk.awaitDialog("twUserCenterDialog"), "eltator_change_psd");
        // The change-password dialog replaces the account panel under the same tag. Waiting for
        // the instanceof check keeps awaitDialog from returning the old panel.
        sdk.await(() -> sdk.fragment("twUserCenterDialog") instanceof TwChangePsdDialog);
        return sdk.awaitDialog("twUserCenterDialog");
    }

    @Test
    public void wrongOldPasswordKeepsThePlayerSignedIn() {
        DialogFragment change = openChangePassword();
        fill(change, "wrong1", "newpass1", "newpass1");
        sdk.await(() -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With a wrong old password, no re-login dialog appears, the change dialog stays visible
        // and no logout is heard.
        assertNull(sdk.fragment("TwLogoutAfterUpdataAccountDialog"));
        assertTrue(change.isVisible() && !sdk.heard.contains("logout"));
    }

    @Test
    public void changedPasswordAsksThePlayerToSignInAgain() {
        DialogFragment change = openChangePassword();
        fill(change, "secret1", "newpass1", "newpass1");
        DialogFragment relogin = sdk.awaitDialog("TwLogoutAfterUpdataAccountDialog");
        // Only the start of the content text is compared against the success message.
        assertTrue(((TextView) sdk.view(relogin, "eltator_tv_dialog_content")).getText().toString().startsWith("密码修改成功"));
        sdk.click(relogin, "eltator_tv_back_login");
        // The logout is heard synchronously on the click; the dialogs close afterwards, hence the
        // await.
        assertTrue(sdk.heard.contains("logout"));
        sdk.await(() -> sdk.fragment("userCenter") == null && sdk.fragment("twUserCenterDialog") == null);
    }

    @Test
    public void webViewDialogShowsItsPage() {
        sdk.launchAndAccept();
        // Shown directly without login; the dialog takes the page URL and its title.
        new TwCommomWebViewDialog(sdk.server.url() + "/xieyi.html", "用户协议").show(sdk.activity.getFragmentManager(), "web");
        DialogFragment web = sdk.awaitDialog("web");
        assertEquals("用户协议", ((TextView) sdk.view(web, "eltator_tv_top_title")).getText().toString());
        assertEquals(sdk.server.url() + "/xieyi.html",
                shadowOf((android.webkit.WebView) sdk.view(web, "eltator_dialog_webview")).getLastLoadedUrl());
        sdk.click(web, "eltator_iv_close_dia");
        assertNull(sdk.fragment("web"));
    }

    @Test
    public void webViewDialogComesBackAfterARotation() {
        sdk.launchAndAccept();
        new TwCommomWebViewDialog(sdk.server.url() + "/xieyi.html", "用户协议").show(sdk.activity.getFragmentManager(), "web");
        sdk.awaitDialog("web");
        // After recreate the dialog must come back with the same title and reload the same URL.
        sdk.controller.recreate();
        sdk.activity = sdk.controller.get();
        DialogFragment web = sdk.awaitDialog("web");
        assertEquals("用户协议", ((TextView) sdk.view(web, "eltator_tv_top_title")).getText().toString());
        assertEquals(sdk.server.url() + "/xieyi.html",
                shadowOf((android.webkit.WebView) sdk.view(web, "eltator_dialog_webview")).getLastLoadedUrl());
    }

    @Test
    public void giftCodeListFillsAgainWhenItsViewIsRebuilt() {
        sdk.launchAndAccept().login("player01", "secret1");
        sdk.server.addGiftCode("player01", "新手礼包", "钻石x10", "2030-01-01");
        TwNumberCaseFrgment gifts = new TwNumberCaseFrgment();
        FragmentManager fm = sdk.activity.getFragmentManager();
        fm.beginTransaction().add(android.R.id.content, gifts).commitNow();
        // Detaching destroys the fragment's view and attaching builds a new one. The list must
        // then be filled again with the one seeded gift code.
        fm.beginTransaction().detach(gifts).commitNow();
        fm.beginTransaction().attach(gifts).commitNow();
        // Looked up after the reattach so the test holds the rebuilt ListView, not the one
        // destroyed by detach.
        ListView list = sdk.activity.findViewById(sdk.id("eltator_lv_number_case"));
        sdk.await(() -> list.isShown() && list.getAdapter().getCount() == 1);
    }

    private void fill(DialogFragment change, String old, String pwd, String again) {
        ((TextView) sdk.view(change, "eltator_old_psd")).setText(old);
        ((TextView) sdk.view(change, "eltator_new_psd")).setText(pwd);
        ((TextView) sdk.view(change, "eltator_again_new_psd")).setText(again);
        // In the change-password dialog the submit button carries the id
        // eltator_btn_login_account.
        sdk.click(change, "eltator_btn_login_account");
    }

    private Intent lastStarted() {
        Intent last = null;
        // Each getNextStartedActivity call removes an intent, so the loop returns the most
        // recently started one, or null if there is none.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }
}
