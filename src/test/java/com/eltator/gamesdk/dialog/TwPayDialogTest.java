/*
 * Exercises the older cashier that TwControlCenter.newPay opens under the tag "twPayNewDialog".
 * The tests check its texts, the close button, and the pay-page round trip. Payment params carry
 * an extension JSON string whose title_block and body_block fill the service-name and price views.
 * For a page payment, the test catches the started pay-page intent and feeds back RESULT_OK with
 * receiveResult. The outcome then depends on whether the fake server has marked the order paid:
 * result 10 and no stored failed order, or result 11 and a stored failed order. Either way the
 * dialog is removed.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** newPay opens TwPayDialog, the older cashier, with its layout and the marquee, and pays through it. */
@RunWith(RobolectricTestRunner.class)
public class TwPayDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void newPayOpensTheOlderCashierAndCloseTellsTheGameCancel() {
        // Set before launching so the fake server serves this marquee title from the start.
        sdk.server.marqueeTitle = "首充双倍";
        sdk.launchAndAccept();
        sdk.login("player01", "secret1");
        // The extension is itself a JSON string inside the params JSON, hence the doubled escaping
        // of its quotes.
        TwControlCenter.getInstance().newPay(sdk.activity, JsonUtils.fromJson("{\"orderID\":\"n1\",\"price\":6,"
                + "\"extension\":\"{\\\"title_block\\\":\\\"一区 勇者\\\",\\\"body_block\\\":\\\"6元\\\"}\"}", TWPayParams.class));
        DialogFragment dialog = sdk.awaitDialog("twPayNewDialog");
        assertEquals("一区 勇者", ((TextView) sdk.view(dialog, "eltator_tv_service_name")).getText().toString());
        assertEquals("6元", ((TextView) sdk.view(dialog, "eltator_tv_price")).getText().toString());
        sdk.await(() -> "首充双倍".equals(((TextView) sdk.view(dialog, "eltator_tv_notify")).getText().toString()));

        sdk.click(dialog, "eltator_iv_close_dia");
        // The close must be heard as result 33 straight away; the test asserts without waiting.
        assertTrue(sdk.heard.contains("result 33"));
    }

    @Test
    public void weChatWebPayOfTheOlderCashierTellsTheGamePaidOnceTheServerSaysSo() {
        Intent page = payByWeChatPage("n2");
        // The pay page gets a URL on the fake server's wap path for this order and the bg extra
        // "wei".
        assertTrue(page.getStringExtra("pay_url").startsWith(sdk.server.url() + "/pay/wap_xw?orderId=n2"));
        assertEquals("wei", page.getStringExtra("bg"));
        // markPaid returns true only if the fake server knows the order, so it also proves the
        // cashier created it there.
        assertTrue(sdk.server.markPaid("n2"));
        // Feeding RESULT_OK back to the activity simulates the player returning from the pay page.
        // The reported result comes from the server's answer, not from the result code.
        shadowOf(sdk.activity).receiveResult(page, Activity.RESULT_OK, null);
        sdk.await(() -> sdk.heard.contains("result 10"));
        assertNull(sdk.fragment("twPayNewDialog"));
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));
    }

    @Test
    public void anUnpaidAnswerIsAFailureAndTheOrderIsLeftToTheWorker() {
        Intent page = payByWeChatPage("n3");
        shadowOf(sdk.activity).receiveResult(page, Activity.RESULT_OK, null);
        // The same RESULT_OK without markPaid must produce result 11 and never result 10.
        sdk.await(() -> sdk.heard.contains("result 11"));
        assertFalse(sdk.heard.contains("result 10"));
        assertNull(sdk.fragment("twPayNewDialog"));
        // The unpaid order stays stored as a failed payment, so queryFirstOrderInfoByPayFail finds
        // it.
        assertNotNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));
    }

    /** Logged in with WeChat installed, the game opens the older cashier and the player taps WeChat. */
    private Intent payByWeChatPage(String orderId) {
        sdk.launchAndAccept();
        sdk.login("player01", "secret1");
        // Marks this package as installed before the cashier opens; the tapped eltator_ll_wxpay
        // tile is used with it present.
        sdk.install("com.tencent.mm");
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setPrice(6f);
        params.setProductName("60钻石");
        params.setExtension("{\"title_block\":\"一区 勇者\",\"body_block\":\"6元\"}");
        TwControlCenter.getInstance().newPay(sdk.activity, params);
        sdk.click(sdk.awaitDialog("twPayNewDialog"), "eltator_ll_wxpay");
        // awaitStarted returns the intent of the pay page the tile opened. Callers read its extras
        // and hand it back through receiveResult.
        Intent page = sdk.awaitStarted();
        return page;
    }
}
