/*
 * Tests the dialogs reached from TwUserCenterDialog after login. These are account upgrade by
 * phone code, phone binding for an account without one, the gift bag list and code copy, and the
 * pay record and float-hide pages. openUserCenter shows the centre by hand. openAccountUpgrade
 * then goes through its account panel and requires the upgrade entry to be visible. Phone codes
 * come from the fake server's lastCode, so each flow waits for a code to be issued before typing
 * it.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialogs the older user centre and its account panel open: upgrade, bind phone, gift bag, pay record, float hiding. */
@RunWith(RobolectricTestRunner.class)
public class TwAccountUpgradeDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Shown directly under tag userCenter, not from the float menu.
     */
    private DialogFragment openUserCenter() {
        new TwUserCenterDialog().show(sdk.activity.getFragmentManager(), "userCenter");
        return sdk.awaitDialog("userCenter");
    }

    /**
     * Returns the account panel rather than the dialog the upgrade click opens, because which
     * dialog opens depends on whether the account has a phone.
     */
    private DialogFragment openAccountUpgrade() {
        sdk.click(openUserCenter(), "eltator_tv_account");
        DialogFragment account = sdk.awaitDialog("twUserCenterDialog");
        assertEquals(View.VISIBLE, sdk.view(account, "eltator_tv_account_upgrade").getVisibility());
        sdk.click(account, "eltator_tv_account_upgrade");
        return account;
    }

    @Test
    public void upgradedAccountSignsInAgain() {
        // Added with a phone number, which becomes the target of the upgrade's code.
        sdk.server.addAccount("player01", "secret1", "13800138000");
        sdk.launchAndAccept();
        TWSDK.getInstance().login();
        DialogFragment login = sdk.awaitDialog("logindialog");
        sdk.await(() -> sdk.view(login, "eltator_ll_account_login") != null);
        sdk.click(login, "eltator_ll_account_login");
        sdk.accountLogin(login, "player01", "secret1");
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));

        openAccountUpgrade();
        DialogFragment upgrade = sdk.awaitDialog("twAccountUpgradeDialog");
        sdk.click(upgrade, "eltator_tv_get_code");
        sdk.await(() -> sdk.server.lastCode("13800138000") != null);
        ((TextView) sdk.view(upgrade, "eltator_et_verify_code")).setText(sdk.server.lastCode("13800138000"));
        // Next checks the code with the server, so step two is awaited before the new account is
        // typed.
        sdk.click(upgrade, "eltator_btn_next");
        sdk.await(() -> sdk.view(upgrade, "eltator_rl_step2").getVisibility() == View.VISIBLE);
        ((TextView) sdk.view(upgrade, "eltator_et_new_account")).setText("player02");
        ((TextView) sdk.view(upgrade, "eltator_et_new_password")).setText("secret2");
        sdk.click(upgrade, "eltator_btn_submit");

        // Success shows the relogin dialog and closes the user centre and the upgrade dialog.
        // Going back to login makes the game hear logout.
        DialogFragment relogin = sdk.awaitDialog("TwLogoutAfterUpdataAccountDialog");
        assertTrue(((TextView) sdk.view(relogin, "eltator_tv_dialog_content")).getText().toString().startsWith("账号升级成功"));
        sdk.await(() -> sdk.fragment("userCenter") == null && sdk.fragment("twAccountUpgradeDialog") == null);
        sdk.click(relogin, "eltator_tv_back_login");
        assertTrue(sdk.heard.contains("logout"));
    }

    @Test
    public void accountWithoutPhoneBindsOneFirst() {
        // This login registers no phone with the server, so the upgrade click opens the bind-phone
        // hint.
        sdk.launchAndAccept().login("player01", "secret1");
        openAccountUpgrade();
        sdk.click(sdk.awaitDialog("twAccountUpgradeHintDialog"), "eltator_tv_dialog_bind_phone");
        DialogFragment bind = sdk.awaitDialog("twBindingPhoneDialog");
        ((TextView) sdk.view(bind, "eltator_account_phone")).setText("13900139000");
        sdk.click(bind, "eltator_btn_get_code");
        sdk.await(() -> sdk.server.lastCode("13900139000") != null);
        // Waits for the get-code button to turn disabled, which follows a sent code, before the
        // code is typed.
        sdk.await(() -> !sdk.view(bind, "eltator_btn_get_code").isEnabled());
        ((TextView) sdk.view(bind, "eltator_et_input_code")).setText(sdk.server.lastCode("13900139000"));
        sdk.click(bind, "eltator_btn_bind_phone");

        // Binding reopens the upgrade dialog at step one and removes the bind dialog.
        DialogFragment upgrade = sdk.awaitDialog("twAccountUpgradeDialog");
        assertEquals(View.VISIBLE, sdk.view(upgrade, "eltator_rl_step1").getVisibility());
        assertNull(sdk.fragment("twBindingPhoneDialog"));
    }

    @Test
    public void giftBagListsTakenCodesAndCopiesOne() {
        sdk.launchAndAccept().login("player01", "secret1");
        // Only player01's code should be listed; the code for another user keeps the count at 1.
        String code = sdk.server.addGiftCode("player01", "新手礼包", "金币x100", "2099-12-31");
        sdk.server.addGiftCode("someone", "冲级礼包", "钻石x10", "2099-12-31");
        sdk.click(openUserCenter(), "eltator_tv_gift_bag");
        DialogFragment bag = sdk.awaitDialog("twGiftBagDialog");
        ListView list = (ListView) sdk.view(bag, "eltator_lv_number_case");
        sdk.await(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", ((TextView) item.findViewById(sdk.id("eltator_tv_gift_name"))).getText().toString());

        // the list is a child of the gift bag, so the code dialog opens in the gift bag's fragments
        list.performItemClick(item, 0, 0);
        sdk.await(() -> bag.getChildFragmentManager().findFragmentByTag("twGetGiftCodeDialog") != null);
        DialogFragment codeDialog = (DialogFragment) bag.getChildFragmentManager().findFragmentByTag("twGetGiftCodeDialog");
        // The dialog shows the code that addGiftCode returned; its left button copies it to the
        // clipboard and closes the dialog.
        assertEquals(code, ((TextView) sdk.view(codeDialog, "eltator_tv_dialog_content")).getText().toString());
        sdk.click(codeDialog, "eltator_tv_dialog_lift");
        ClipboardManager clipboard = (ClipboardManager) sdk.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Being removed or already detached both count as closed.
        assertTrue(codeDialog.isRemoving() || !codeDialog.isAdded());
    }

    @Test
    public void payRecordAndFloatHidePagesCloseWithTheirBackButton() {
        sdk.launchAndAccept().login("player01", "secret1");
        DialogFragment center = openUserCenter();
        sdk.click(center, "eltator_btn_pay_record");
        DialogFragment record = sdk.awaitDialog("twNoticeDialog");
        // The record page counts as loaded once the server has seen a loadRechargeRecord request.
        sdk.await(() -> sdk.server.requests().stream().anyMatch(r -> r.contains("/v2022/loadRechargeRecord")));
        sdk.click(record, "eltator_iv_back");
        sdk.await(() -> sdk.fragment("twNoticeDialog") == null);

        android.widget.LinearLayout row1 = (android.widget.LinearLayout) sdk.view(center, "linear_menu_1");
        // The float-hide entry is reached by position, as the last child of the first menu row.
        row1.getChildAt(row1.getChildCount() - 1).performClick();
        DialogFragment hide = sdk.awaitDialog("twFloatHideHintDialog");
        assertTrue(sdk.view(hide, "eltator_btn_start_hide").isShown());
        sdk.click(hide, "eltator_iv_back");
        sdk.await(() -> sdk.fragment("twFloatHideHintDialog") == null);
    }
}
