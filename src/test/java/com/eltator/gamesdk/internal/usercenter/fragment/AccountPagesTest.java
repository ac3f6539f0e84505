/*
 * Walks through each account page of the user centre from start to end. Each test signs in, opens
 * the menu and taps a row, then fills fields and presses buttons as a player would. It checks
 * toasts, page changes and messages to the game, and uses direct form POSTs to check what the
 * server now holds. view, text, click and type all look inside the current child page of the
 * shared menu field, so openMenu must run before they are used. Phone codes are read from the
 * server's record of the last code sent to each phone. paidOrder creates and pays orders on the
 * server, and the pages that show them are opened afterwards.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.user.BindPhoneSwitchManager;
import com.eltator.gamesdk.internal.usercenter.dialog.BindPhoneTipsDialog;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.testsupport.SdkHarness;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The account pages of the user centre, each opened from the start: login, the float ball, the
 * menu's account page, then the page's row; run against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Two distinct, well-formed numbers. The replace-phone test relies on them differing, because
     * the bound number is refused when entered as the new one.
     */
    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13900139000";

    private final SdkHarness sdk = new SdkHarness();
    /**
     * The current test's menu dialog. openMenu reassigns it, and so does the bind-tips test when
     * its dialog reopens the menu.
     */
    private DialogFragment menu;

    @After
    public void tearDown() {
        sdk.close();
    }

    // ---- 1. account upgrade ----

    @Test
    public void accountUpgradeRenamesTheAccountAndLogsOut() {
        // The account is added with a bound phone, so the upgrade row opens the upgrade page
        // directly.
        openAccountPage("guest01", "secret1", PHONE);
        openRow("eltator_rl_account_upgrade", AccountUpgradeFragment.class);

        click("eltator_tv_get_code");
        // the label is locked while the 60 s countdown runs
        sdk.await(() -> !view("eltator_tv_get_code").isClickable());
        // wrong always returns a code that differs from the one sent.
        type("eltator_et_verify_code", wrong(code(PHONE)));
        click("eltator_btn_next");
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // The second step stays hidden while the code is wrong.
        assertEquals(View.GONE, view("eltator_rl_step2").getVisibility());

        // the code sent stays good after a wrong try
        type("eltator_et_verify_code", code(PHONE));
        click("eltator_btn_next");
        sdk.await(() -> view("eltator_rl_step2").getVisibility() == View.VISIBLE);

        // a name that is taken is refused, and another may be tried on the same page
        type("eltator_et_new_account", "guest01");
        type("eltator_et_new_password", "newpass1");
        click("eltator_btn_submit");
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("账号已存在"));
        type("eltator_et_new_account", "player_new1");
        type("eltator_et_new_password", "newpass1");
        click("eltator_btn_submit");
        // Success shows up first as a logout message to the game, then as the success toast.
        sdk.await(() -> sdk.heard.contains("logout"));
        assertEquals("账号升级成功", ShadowToast.getTextOfLatestToast());
        // The upgraded name and password are checked with a login POST made outside the SDK;
        // errorCode 0 marks success.
        assertTrue(post("/v2022/loginByAccount", "uname", "player_new1", "pwd", "newpass1").contains("\"errorCode\":0"));
    }

    @Test
    public void accountUpgradeWithoutBoundPhoneBindsOneFirstThenSendsTheCodeToIt() {
        // With no phone, no account is added up front. The upgrade row then redirects to the
        // bind-phone page with a toast.
        openAccountPage("guest02", "secret1", null);
        openRow("eltator_rl_account_upgrade", BindPhoneFragment.class);
        assertEquals("请先绑定手机再进行账号升级", ShadowToast.getTextOfLatestToast());
        type("eltator_et_phone", PHONE);
        click("eltator_tv_get_code");
        type("eltator_et_verify_code", code(PHONE));
        click("eltator_btn_ok");
        // Binding returns to the account page. Opening the upgrade row again now reaches the
        // upgrade page and its code button.
        sdk.await(() -> page() instanceof AccountFragment);

        openRow("eltator_rl_account_upgrade", AccountUpgradeFragment.class);
        click("eltator_tv_get_code");
        sdk.await(() -> !view("eltator_tv_get_code").isClickable());
    }

    // ---- 2. bind phone, replace bound phone ----

    @Test
    public void bindPhoneBindsTheNumberAndTellsTheGame() {
        openAccountPage("player02", "secret1", null);
        assertEquals("绑定手机", ((TextView) view("eltator_tv_bind_phone")).getText().toString());
        openRow("eltator_rl_binding_phone", BindPhoneFragment.class);

        // A number one digit short is refused locally, so the toast is read at once, without a
        // wait.
        type("eltator_et_phone", "1380013800");
        click("eltator_tv_get_code");
        assertEquals("请正确输入电话号码", ShadowToast.getTextOfLatestToast());

        type("eltator_et_phone", PHONE);
        click("eltator_tv_get_code");
        // A valid number goes to the server, so the code-sent toast has to be awaited.
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
        type("eltator_et_verify_code", wrong(code(PHONE)));
        click("eltator_btn_ok");
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // A wrong code leaves the player on the bind page.
        assertTrue(page() instanceof BindPhoneFragment);

        type("eltator_et_verify_code", code(PHONE));
        click("eltator_btn_ok");
        sdk.await(() -> page() instanceof AccountFragment);
        // After binding, the game hears "result 41", the row label switches to its replace form,
        // and a fresh login reports the phone.
        assertTrue(sdk.heard.contains("result 41"));
        assertEquals("换绑手机", ((TextView) view("eltator_tv_bind_phone")).getText().toString());
        assertTrue(login("player02", "secret1").contains("\"phone\":\"" + PHONE + "\""));
    }

    @Test
    public void replaceBoundPhoneVerifiesTheOldPhoneThenBindsTheNewOne() {
        openAccountPage("player03", "secret1", PHONE);
        assertEquals("换绑手机", ((TextView) view("eltator_tv_bind_phone")).getText().toString());
        openRow("eltator_rl_binding_phone", ReplaceBindPhoneFragment.class);

        // step 1: the code goes to the bound phone
        click("eltator_tv_get_code");
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
        type("eltator_et_verify_code", code(PHONE));
        click("eltator_btn_ok");
        // The step-two check box being checked marks the move from verifying the old phone to
        // entering a new one.
        sdk.await(() -> ((android.widget.CheckBox) view("eltator_cb_step2")).isChecked());

        // step 2: the same number is refused, a new one is bound
        type("eltator_et_phone", PHONE);
        click("eltator_tv_get_code");
        // This refusal comes before any request is made, so the toast is read without a wait.
        assertEquals("请输入新的手机号码", ShadowToast.getTextOfLatestToast());
        type("eltator_et_phone", NEW_PHONE);
        click("eltator_tv_get_code");
        type("eltator_et_verify_code", code(NEW_PHONE));
        click("eltator_btn_ok");
        // The third step appears only after the new number is bound. Its OK button then returns to
        // the account page.
        sdk.await(() -> view("eltator_rl_step3_content").getVisibility() == View.VISIBLE);
        assertTrue(sdk.heard.contains("result 41"));
        assertTrue(login("player03", "secret1").contains("\"phone\":\"" + NEW_PHONE + "\""));

        click("eltator_btn_step3_ok");
        sdk.await(() -> page() instanceof AccountFragment);
    }

    @Test
    public void bindPhoneTipsOpenTheMenuOnTheBindPhonePage() {
        openAccountPage("player09", "secret1", null);
        // The menu is closed first, so the test can see the dialog's bind button open it anew.
        menu.dismissAllowingStateLoss();
        sdk.await(() -> sdk.fragment("HomeMenuDialogFragment") == null);
        // The tips are built from JSON in the shape the server sends. With these tips, the
        // assertions below expect no close icon and a dialog that cannot be cancelled.
        CheckBindPhoneBean.Data.DataTips tips = new Gson().fromJson(
                "{\"msge\":\"请绑定手机保障账号安全\",\"clLabel\":1,\"button\":{\"bindPhone\":\"去绑定\"}}",
                CheckBindPhoneBean.Data.DataTips.class);
        BindPhoneTipsDialog dialog = new BindPhoneTipsDialog();
        Bundle args = new Bundle();
        args.putSerializable(BindPhoneTipsDialog.KEY_CHECK_BIND_PHONE_DATA, tips);
        dialog.setArguments(args);
        dialog.show(sdk.activity, "BindPhoneTipsDialog");
        sdk.awaitDialog("BindPhoneTipsDialog");
        assertEquals("请绑定手机保障账号安全", ((TextView) sdk.view(dialog, "eltator_tv_dialog_content")).getText().toString());
        assertEquals(View.GONE, sdk.view(dialog, "eltator_iv_close").getVisibility());
        assertFalse(dialog.isCancelable());

        sdk.click(dialog, "eltator_tv_dialog_bind_phone");
        // The bind button reopens the menu on its bind-phone page rather than on the account page.
        menu = sdk.awaitDialog("HomeMenuDialogFragment");
        sdk.await(() -> page() instanceof BindPhoneFragment && page().getView() != null);
    }

    @Test
    public void bindPhoneSwitchPromptOpensTheBindDialog() {
        openAccountPage("player10", "secret1", null);
        // This call shows a prompt with no close icon. The prompt's bind button opens the binding
        // dialog.
        BindPhoneSwitchManager.getDefault().initBindPhoneSwitch(sdk.activity, 2);
        DialogFragment prompt = sdk.awaitDialog("bindPhoneSwitchDialog");
        assertEquals(View.GONE, sdk.view(prompt, "eltator_iv_close_dia").getVisibility());
        sdk.click(prompt, "eltator_tv_dialog_bind_phone");
        sdk.awaitDialog("twBindingPhoneDialog");
    }

    // ---- 3. modify password ----

    @Test
    public void modifyPasswordByOldPassword() {
        openAccountPage("player04", "secret1", null);
        // isautologin is set to true so the test can see the password change turn it off.
        SPUtils.put(sdk.activity, "isautologin", true);
        openRow("eltator_rl_update_password", ModifyPasswordFragment.class);
        assertEquals(View.VISIBLE, view("eltator_rl_modify_password").getVisibility());

        type("eltator_et_old_password", "wrong11");
        type("eltator_et_new_password", "newpass1");
        type("eltator_et_new_password2", "newpass2");
        click("eltator_btn_modify");
        // Mismatched new passwords are refused locally, before any request is sent.
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());

        type("eltator_et_new_password2", "newpass1");
        click("eltator_btn_modify");
        // Only the server can detect a wrong old password, so this toast has to be awaited.
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("原密码错误"));

        type("eltator_et_old_password", "secret1");
        click("eltator_btn_modify");
        sdk.await(() -> sdk.heard.contains("logout"));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // After the change, the stored auto-login flag is false, and the new password works in a
        // fresh login.
        assertFalse((Boolean) SPUtils.get(sdk.activity, "isautologin", true));
        assertTrue(login("player04", "newpass1").contains("\"errorCode\":0"));
    }

    @Test
    public void modifyPasswordByPhoneCode() {
        openAccountPage("player05", "secret1", PHONE);
        openRow("eltator_rl_update_password", ModifyPasswordFragment.class);
        // With a bound phone, the page opens on phone verification instead of on the old-password
        // form.
        assertEquals(View.VISIBLE, view("eltator_view_verify_phone").getVisibility());

        click("eltator_tv_get_code");
        // Waits until the server has recorded a code for the phone before the code is typed.
        sdk.await(() -> code(PHONE) != null);
        type("eltator_et_verify_code", code(PHONE));
        click("eltator_btn_ok");
        sdk.await(() -> view("eltator_rl_modify_password").getVisibility() == View.VISIBLE);
        // After verification by code, the old-password row is hidden, so only the new password is
        // entered.
        assertEquals(View.GONE, view("eltator_ll_old_password").getVisibility());

        type("eltator_et_new_password", "newpass1");
        type("eltator_et_new_password2", "newpass1");
        click("eltator_btn_modify");
        sdk.await(() -> sdk.heard.contains("logout"));
        assertTrue(login("player05", "newpass1").contains("\"errorCode\":0"));
    }

    // ---- 4. recharge records ----

    @Test
    public void rechargeRecordsListThePickedMonth() {
        openAccountPage("player06", "secret1", null);
        // The order is paid before the records page opens, so the current month shows one record.
        paidOrder("order-1", "60钻石", "6");
        openRow("eltator_tv_recharge_record", RechargeRecordFragment.class);
        ListView list = (ListView) view("eltator_list_view");
        sdk.await(() -> list.getAdapter().getCount() == 1);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text("eltator_tv_date"));
        // The total is shown with two decimals, so a price of 6 appears as ¥6.00.
        assertEquals("累计充值 ¥6.00", text("eltator_tv_all_price"));

        // the month before this one has no records
        click("eltator_ll_date");
        DialogFragment picker = sdk.awaitDialog("TwDatePickerDialog");
        WheelView years = (WheelView) sdk.view(picker, "eltator_wheel_view_year");
        WheelView months = (WheelView) sdk.view(picker, "eltator_wheel_view_month");
        Calendar before = Calendar.getInstance();
        // before becomes the first day of the previous month. In January, for example, it is
        // December of the previous year, which also needs a year drag.
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        // The year wheel is moved back by one only when the previous month falls in the previous
        // year.
        if (before.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            drag(years, -1);
        }
        // The code treats wheel positions as Calendar's zero-based months. From May (4) to April
        // (3) it drags -1; from January (0) to December (11) it drags 11.
        drag(months, before.get(Calendar.MONTH) - months.getCurrentPosition());
        sdk.click(picker, "eltator_tv_ok");
        String picked = before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月";
        sdk.await(() -> picked.equals(text("eltator_tv_date")));
        // The list empties, and the no-data tip becomes visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view("eltator_tv_nodata_tips").getVisibility());
    }

    // ---- 5. VIP member ----

    @Test
    public void vipMemberShowsLevelRightsAndExplanation() {
        openAccountPage("player07", "secret1", null);
        // The order of 150 is expected to raise the player to VIP1 once the VIP info is loaded
        // again.
        paidOrder("order-2", "礼包", "150");
        // the account page loaded its VIP info before the order; the menu is opened again
        menu.dismissAllowingStateLoss();
        // Waits until the float ball's image shows again after the menu closes, then opens the
        // menu anew.
        sdk.await(() -> TwFloatView.getInstance().getContentView().findViewById(sdk.id("img_floatwindows")).getVisibility() == View.VISIBLE);
        openMenu();
        sdk.await(() -> text("eltator_tv_vip").contains("VIP1"));
        openRow("eltator_tv_check_equity", VipMemberFragment.class);
        assertTrue(text("eltator_tv_vip"), text("eltator_tv_vip").startsWith("当前等级VIP1"));

        GridView grid = (GridView) view("eltator_grid_view_vip_rights");
        // Both the adapter and the grid's laid-out children must reach three, because the items
        // are read back as child views.
        sdk.await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        assertEquals("已解锁", ((TextView) grid.getChildAt(0).findViewById(sdk.id("eltator_tv_status"))).getText().toString());
        assertEquals("VIP2及以上", ((TextView) grid.getChildAt(1).findViewById(sdk.id("eltator_tv_status"))).getText().toString());

        // Clicking a locked right shows its explanation in a popup. The test reads that popup back
        // as the application's latest popup window.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PopupWindow explain = org.robolectric.Shadows.shadowOf(sdk.activity.getApplication()).getLatestPopupWindow();
        assertTrue(explain.isShowing());
        assertEquals("生日当天领取礼包", ((TextView) explain.getContentView().findViewById(sdk.id("eltator_tv_explain"))).getText().toString());
    }

    // ---- 6. delete account ----

    @Test
    public void deleteAccountChecksTheRealNameThenLogsOut() {
        openAccountPage("player08", "secret1", null);
        // The real-name data is stored on the server first, so the deletion check has something to
        // compare against.
        assertTrue(post("/v2022/accountFcm", "sessionid", TwBaseInfo.gSessionObj.getSessionid(),
                "idCard", "110101199003070011", "realName", "张三").contains("\"errorCode\":0"));
        openRow("eltator_rl_account_delete", DeleteAccountFragment.class);
        assertEquals("注销账号", text("eltator_tv_content_title"));
        click("eltator_btn_ok");
        sdk.await(() -> page() instanceof DeleteAccountRealNameFragment);

        click("eltator_btn_delete_account");
        // Empty fields are refused locally.
        assertEquals("请输入身份证号码和真实姓名", ShadowToast.getTextOfLatestToast());
        type("eltator_et_real_name", "张三");
        type("eltator_et_id_card", "110101199003070029");
        click("eltator_btn_delete_account");
        // An ID card number that differs from the stored one is refused by the server.
        sdk.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("身份信息与实名信息不一致"));

        type("eltator_et_id_card", "110101199003070011");
        click("eltator_btn_delete_account");
        DialogFragment done = sdk.awaitDialog("deleteSuccess");
        // On success, the menu dialog is hidden and the deletion dialog appears. No logout is sent
        // until the deletion dialog's left button is clicked.
        assertFalse(menu.getDialog() != null && menu.getDialog().isShowing());
        assertEquals("注销申请已提交", ((TextView) sdk.view(done, "eltator_tv_commom_content")).getText().toString());
        assertFalse(sdk.heard.contains("logout"));
        sdk.click(done, "eltator_tv_commom_left");
        sdk.await(() -> sdk.heard.contains("logout"));
        // A later login's answer mentions the deletion, which shows the server has marked the
        // account.
        assertTrue(login("player08", "secret1").contains("注销"));
    }

    // ---- helpers ----

    /** Signs the player in, taps the float ball and waits for the menu's account page. */
    private void openAccountPage(String uname, String pwd, String phone) {
        // accounts signed in by earlier tests of this JVM would turn the login dialog to its fast view
        for (LoginInfo info : LoginInfoUtils.getInnerLoginInfo(RuntimeEnvironment.getApplication())) {
            LoginInfoUtils.delAccountFromSDCard(RuntimeEnvironment.getApplication(), info.getU());
        }
        // Only accounts with a phone are added before login; without one, no account is added
        // beforehand.
        if (phone != null) {
            sdk.server.addAccount(uname, pwd, phone);
        }
        sdk.launchAndAccept().login(uname, pwd);
        openMenu();
    }

    private void openMenu() {
        menu = sdk.openMenu();
        // The page's view must exist as well, because every view helper looks inside it.
        sdk.await(() -> page() instanceof AccountFragment && page().getView() != null);
    }


    private void openRow(String idName, Class<? extends Fragment> expected) {
        click(idName);
        // A row that opens a different page never satisfies this wait.
        sdk.await(() -> expected.isInstance(page()) && page().getView() != null);
    }

    private Fragment page() {
        return menu.getChildFragmentManager().findFragmentById(sdk.id("eltator_fl_content"));
    }

    private View view(String idName) {
        // Looks only inside the current child page, so views in the menu's own frame need sdk.view
        // instead.
        return page().getView().findViewById(sdk.id(idName));
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private void click(String idName) {
        View v = view(idName);
        // The assertion names the missing id, instead of letting performClick fail with a
        // NullPointerException.
        assertTrue("no view " + idName, v != null);
        v.performClick();
        // Awaiting a condition that is already true gives the harness's await one pass after each
        // click, without waiting for any result.
        sdk.await(() -> true);
    }

    /**
     * Sets the text directly, without key events, replacing whatever text was set before.
     */
    private void type(String idName, String value) {
        ((TextView) view(idName)).setText(value);
    }

    /** Waits for the code the stand-in "sent" to the phone. */
    private String code(String phone) {
        // Polls the server's record of the last code sent to that phone, so a resent code replaces
        // the earlier one.
        sdk.await(() -> sdk.server.lastCode(phone) != null);
        return sdk.server.lastCode(phone);
    }

    private static String wrong(String code) {
        // Always differs from the code given: 000000 becomes 111111, and any other code becomes
        // 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** Drags the wheel by the given number of rows (positive: to later items), as a finger would. */
    private void drag(WheelView wheel, int rows) {
        // Zero rows sends no touch events at all.
        if (rows == 0) {
            return;
        }
        // The code takes a row to be 2.5 times 16 sp. At a scale of 1 that is 40 px, so rows = 2
        // moves the finger from y 10 to y -70.
        int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                wheel.getResources().getDisplayMetrics()) * 2.5f);
        long t = SystemClock.uptimeMillis();
        float y = 10;
        float to = y - rows * itemHeight;
        // Sends down, move and up events a second apart, all at x 10. Moving up the screen, to a
        // smaller y, scrolls to later items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** Creates an order for the signed-in player on the stand-in and marks it paid. */
    private void paidOrder(String orderId, String productName, String price) {
        // The order is created through the payment request, then marked paid directly on the
        // server. An answer without errorCode 0 fails the test, with the answer as the message.
        String answer = post("/v2022/requestWapPayment", "sessionid", TwBaseInfo.gSessionObj.getSessionid(),
                "uid", TwBaseInfo.gSessionObj.getUid(), "appid", TwBaseInfo.gAppId, "paymentType", "wxQr",
                "orderId", orderId, "price", price, "productName", productName);
        assertTrue(answer, answer.contains("\"errorCode\":0"));
        assertTrue(sdk.server.markPaid(orderId));
        // the server counts pay times in whole seconds, as the page's time range is sent
        long paidAt = System.currentTimeMillis();
        // For example, if the order was paid at 12,345,678 ms (second 12345), the wait ends once
        // the clock reaches 12,346,000 ms.
        sdk.await(() -> System.currentTimeMillis() / 1000 > paidAt / 1000);
    }

    private String login(String uname, String pwd) {
        // Logs in outside the SDK and returns the raw JSON answer, so the tests read errorCode and
        // other fields as text.
        return post("/v2022/loginByAccount", "uname", uname, "pwd", pwd);
    }

    /** A plain form POST to the stand-in, as another client of the server would send it. */
    private String post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Builds k=v pairs joined by &, with values URL-encoded as UTF-8; for example, uname
            // with the value "a b" gives uname=a+b. Keys are not encoded, and an odd count fails
            // at keyValues[i + 1].
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(sdk.server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A non-success HTTP status makes getInputStream throw. That ends up as the
            // IllegalStateException below, with the cause kept.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Every failure, whether I/O or a missing value, becomes an unchecked exception that
            // fails the test.
            throw new IllegalStateException(e);
        }
    }
}
