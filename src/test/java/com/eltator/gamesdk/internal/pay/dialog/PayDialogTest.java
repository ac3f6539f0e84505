/*
 * Drives the payment dialog end to end under Robolectric. Each test builds a TWPayParams from
 * JSON, passes it to TWSDK.pay and waits for the fragment tagged twPayDialog. It then clicks views
 * by resource name through the shared SdkHarness and checks four things: the texts shown, the
 * requests that reach sdk.server, the results the game hears in sdk.heard, and what stays in the
 * OrderDbUtils store. setUp launches, accepts and logs in before any pay call. Polling is followed
 * by counting query requests while the harness clock moves in 5000 ms steps.
 */
package com.eltator.gamesdk.internal.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.alipay.TwMobileSecurePayer;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cashier as TWSDK.pay opens it, and its pay routes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own harness, server
     * state, heard list and clock.
     */
    private final SdkHarness sdk = new SdkHarness();

    @Before
    public void setUp() {
        // Set before launchAndAccept so the text is in place whenever the dialog asks for it; the
        // first test waits for exactly this text in the notify row.
        sdk.server.marqueeTitle = "首充双倍";
        sdk.launchAndAccept();
        // Every test below pays as the signed-in player01.
        sdk.login("player01", "secret1");
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void cashierShowsTheOrderAndMarqueeAndClosingTellsTheGameCancel() {
        // No voucher list, so the coupon row shows its none-available text and the price 6 is
        // shown with one decimal and a unit suffix, as 6.0元.
        DialogFragment dialog = pay("{\"orderID\":\"o1\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        // The server name is shown wrapped in square brackets.
        assertEquals("[一区]", text(dialog, "eltator_dialog_pay_tv_service_name"));
        assertEquals("勇者", text(dialog, "eltator_dialog_pay_tv_game_name"));
        assertEquals("60钻石", text(dialog, "eltator_dialog_pay_tv_game_hint"));
        assertEquals("6.0元", text(dialog, "eltator_dialog_pay_tv_price"));
        assertEquals("暂无可用", text(dialog, "eltator_tv_coupon_price"));
        // The marquee text arrives after the dialog opens, so it is awaited rather than asserted
        // at once.
        sdk.await(() -> "首充双倍".equals(text(dialog, "eltator_dialog_pay_tv_notify")));
        assertEquals(View.VISIBLE, sdk.view(dialog, "eltator_dialog_pay_ll_notify").getVisibility());

        // Closing reports result 33 to the game and removes the twPayDialog fragment.
        sdk.click(dialog, "eltator_dialog_pay_img_close");
        assertTrue(sdk.heard.contains("result 33"));
        assertNull(sdk.fragment("twPayDialog"));
    }

    @Test
    public void couponRowPicksAndDropsTheVoucherAndThePriceFollows() {
        // One voucher worth 5.5 whose minOrderMoney equals the price 6, so the order qualifies for
        // it.
        DialogFragment dialog = pay("{\"orderID\":\"o2\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\","
                + "\"productName\":\"60钻石\",\"voucher\":[{\"code\":\"V5\",\"money\":5.5,\"minOrderMoney\":6,"
                + "\"title\":\"新人券\",\"expiredTime\":\"2030-01-01\"}]}");
        // the first voucher is taken at once
        assertEquals("-￥5.5", text(dialog, "eltator_tv_coupon_price"));
        // Price after the voucher is 6 - 5.5 = 0.5, shown as 0.5元, and the original-price line
        // shows the undiscounted 6.0.
        assertEquals("0.5元", text(dialog, "eltator_dialog_pay_tv_price"));
        assertEquals("原价6.0元", text(dialog, "eltator_tv_or_price"));

        // tapping the chosen voucher again in the list drops it
        tapVoucher(dialog);
        // With no voucher chosen, the coupon row counts the usable vouchers (1 here) and the
        // original-price line is hidden.
        assertEquals("1张可用", text(dialog, "eltator_tv_coupon_price"));
        assertEquals("6.0元", text(dialog, "eltator_dialog_pay_tv_price"));
        assertEquals(View.GONE, sdk.view(dialog, "eltator_tv_or_price").getVisibility());

        // picked again, it goes with the order: the QR code is for the price after the voucher
        tapVoucher(dialog);
        assertEquals("0.5元", text(dialog, "eltator_dialog_pay_tv_price"));
        // No app package is installed in this test, so the wxpay tap shows the QR panel instead of
        // starting a web page.
        sdk.click(dialog, "eltator_dialog_pay_ll_wxpay");
        sdk.await(() -> sdk.view(dialog, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        // The image tag ends in the order id and the discounted amount, formatted with two
        // decimals: 0.5 becomes 0.50.
        assertTrue(String.valueOf(qrImage(dialog).getTag()).endsWith("orderId=o2&amount=0.50"));
    }

    @Test
    public void webPayOpensTheH5PageAndAPaidOrderTellsTheGame10AndLeavesTheStore() {
        // With this package installed, the wxpay tap starts TwWebReActivity instead of showing a
        // QR code.
        sdk.install("com.tencent.mm");
        DialogFragment dialog = pay("{\"orderID\":\"o3\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        sdk.click(dialog, "eltator_dialog_pay_ll_wxpay");
        // The order is already in the store once the tap returns, before any page loads; a paid
        // order is removed again.
        assertNotNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));

        Intent page = sdk.awaitStarted();
        assertEquals(TwWebReActivity.class.getName(), page.getComponent().getClassName());
        // The started activity is built by hand from the captured intent, so the URL its WebView
        // loaded can be read through its shadow.
        Activity web = Robolectric.buildActivity(TwWebReActivity.class, page).setup().get();
        assertEquals(sdk.server.url() + "/pay/wxWap?orderId=o3&amount=6.00",
                shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());

        // The order is marked paid before the activity result comes back, so the check that
        // follows finds it paid.
        sdk.server.markPaid("o3");
        web.finish();
        // Delivers RESULT_OK to the launching activity, as the platform would once the page has
        // finished.
        shadowOf(sdk.activity).receiveResult(page, Activity.RESULT_OK, null);
        sdk.await(() -> sdk.heard.contains("result 10"));
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));
        assertNull(sdk.fragment("twPayDialog"));
    }

    @Test
    public void qrPayShowsTheCodeAndPollsEveryFiveSecondsUntilPaid() {
        DialogFragment dialog = pay("{\"orderID\":\"o4\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        // No app is installed, so zfbpay also goes to the QR panel; the select line names the
        // chosen method.
        sdk.click(dialog, "eltator_dialog_pay_ll_zfbpay");
        sdk.await(() -> sdk.view(dialog, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        assertTrue(text(dialog, "eltator_dialog_pay_qr_tv_select").contains("支付宝"));
        // The tag holds the URL the code image is loaded from; the drawable is set later, so it is
        // awaited.
        assertEquals(sdk.server.url() + "/pay/aliQr?orderId=o4&amount=6.00", qrImage(dialog).getTag());
        sdk.await(() -> qrImage(dialog).getDrawable() != null);

        // The first status query goes out as soon as the QR shows; each 5000 ms clock step sends
        // one more, so after one step the count is 2.
        sdk.await(() -> queries() == 1);
        sdk.advance(5000);
        sdk.await(() -> queries() == 2);
        // Two unpaid answers neither close the dialog nor report result 11.
        assertTrue(sdk.fragment("twPayDialog") != null && !sdk.heard.contains("result 11"));

        // The first tick after the order is marked paid reports result 10 and closes the dialog.
        sdk.server.markPaid("o4");
        sdk.advance(5000);
        sdk.await(() -> sdk.heard.contains("result 10"));
        assertNull(sdk.fragment("twPayDialog"));
    }

    @Test
    public void qrPayThatIsNeverPaidFailsWhenTheTwoMinutesRunOut() {
        DialogFragment dialog = pay("{\"orderID\":\"o5\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        sdk.click(dialog, "eltator_dialog_pay_ll_wxpay");
        sdk.await(() -> sdk.view(dialog, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        // the first query goes at once, then one every 5 s; the last tick is at 115 s
        sdk.await(() -> queries() == 1);
        // Each round waits for its own new query so the count stays in step with the clock: after
        // 23 rounds, 24 queries have gone out, the last at 23 × 5 = 115 s.
        for (int i = 0; i < 23; i++) {
            int before = queries();
            sdk.advance(5000);
            sdk.await(() -> queries() > before);
        }
        assertTrue(!sdk.heard.contains("result 11"));
        // One more 5 s step reaches 120 s, where polling ends with result 11 and the dialog
        // closes.
        sdk.advance(5000);
        sdk.await(() -> sdk.heard.contains("result 11"));
        assertNull(sdk.fragment("twPayDialog"));
    }

    @Test
    public void nativeAlipayIsCancelledUnlessTheAlipayAppAnswersPaid() {
        // With this package installed, zfbpay goes to the native payer; unless that payer is told
        // to answer paid, the game hears result 33.
        sdk.install("com.eg.android.AlipayGphone");
        DialogFragment dialog = pay("{\"orderID\":\"o6\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        sdk.click(dialog, "eltator_dialog_pay_ll_zfbpay");
        sdk.await(() -> sdk.heard.contains("result 33"));
        assertNull(sdk.fragment("twPayDialog"));
        assertTrue(!sdk.heard.contains("result 10"));

        // Makes only the next native pay answer paid, so order o7 reports result 10 while o6 stays
        // stored.
        TwMobileSecurePayer.answerNextPayPaid();
        dialog = pay("{\"orderID\":\"o7\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        sdk.click(dialog, "eltator_dialog_pay_ll_zfbpay");
        sdk.await(() -> sdk.heard.contains("result 10"));
        assertNull(sdk.fragment("twPayDialog"));
        // the paid order leaves the store; the cancelled one stays for the worker
        assertEquals("o6", OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity).getOrderId());
    }

    @Test
    public void backWhileTheQrCodeShowsStopsThePolling() {
        DialogFragment dialog = pay("{\"orderID\":\"o8\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        sdk.click(dialog, "eltator_dialog_pay_ll_zfbpay");
        sdk.await(() -> sdk.view(dialog, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        sdk.await(() -> queries() == 1);
        // Back is sent to the dialog's own window while the QR code shows; it must report 33 and
        // dismiss.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sdk.await(() -> sdk.heard.contains("result 33") && sdk.fragment("twPayDialog") == null);
        // Two more 5 s ticks, with pending answers drained after each; the query count staying at
        // 1 shows that polling stopped.
        for (int i = 0; i < 2; i++) {
            sdk.advance(5000);
            sdk.awaitAnswers();
        }
        assertEquals(1, queries());
    }

    @Test
    public void plainAlipayAfterAFilteredInstallmentTapIsNotSentAsInstallment() {
        // the init configuration asks for the pay-method list (checkUp 1)
        SPUtils.put(sdk.activity, "INITLOGINDATA",
                ((String) SPUtils.get(sdk.activity, "INITLOGINDATA", "")).replace("\"checkUp\":0", "\"checkUp\":1"));
        // The first order reaches the QR through the method list: pick the radio, then confirm
        // with the select button.
        DialogFragment first = pay("{\"orderID\":\"o9\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}");
        choose(first, "eltator_rb_zfb_pay");
        sdk.await(() -> sdk.view(first, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        sdk.click(first, "eltator_dialog_pay_img_close");

        // the next order's installment tap comes within 5 s of that Alipay tap and is filtered
        TWPayParams params = JsonUtils.fromJson("{\"orderID\":\"o10\",\"price\":6,\"serverName\":\"一区\",\"roleName\":\"勇者\",\"productName\":\"60钻石\"}", TWPayParams.class);
        // The params object is kept so that isHb can be read after the dialog has sent the order.
        TWSDK.getInstance().pay(params);
        DialogFragment dialog = sdk.awaitDialog("twPayDialog");
        // This hb tap lands within 5 s of the earlier zfb tap; the clock then moves 5 s before
        // plain zfb is chosen.
        choose(dialog, "eltator_rb_hb_pay");
        sdk.advance(5000);
        choose(dialog, "eltator_rb_zfb_pay");
        sdk.await(() -> sdk.view(dialog, "eltator_dialog_pay_ll_qr").getVisibility() == View.VISIBLE);
        // The params must not carry the hb flag, and requestWapPayment must have been sent exactly
        // twice, once for each order's zfb choice.
        assertFalse(params.isHb());
        assertEquals(2, sdk.server.requests().stream().filter(r -> r.equals("/v2022/requestWapPayment")).count());
    }

    /**
     * Parses the JSON into TWPayParams, starts pay and returns the cashier fragment once it has
     * been added.
     */
    private DialogFragment pay(String paramsJson) {
        TWSDK.getInstance().pay(JsonUtils.fromJson(paramsJson, TWPayParams.class));
        return sdk.awaitDialog("twPayDialog");
    }

    private void choose(DialogFragment dialog, String radioId) {
        sdk.click(dialog, radioId);
        sdk.click(dialog, "eltator_btn_select_pay");
    }

    /**
     * Opens the coupon dialog, taps the first row to toggle the voucher and waits for that dialog
     * to close.
     */
    private void tapVoucher(DialogFragment dialog) {
        sdk.click(dialog, "eltator_tv_coupon_price");
        DialogFragment coupons = sdk.awaitDialog("twCouponDialog");
        ListView list = (ListView) sdk.view(coupons, "eltator_lv_coupon");
        // A ListView creates child rows only during layout, so it is measured and laid out by
        // hand; without this getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(sdk.id("eltator_item_ll")).performClick();
        sdk.await(() -> sdk.fragment("twCouponDialog") == null);
    }

    /**
     * Counts every request whose path starts with /v2022/query; the polling tests compare this
     * count across clock steps.
     */
    private int queries() {
        return (int) sdk.server.requests().stream().filter(r -> r.startsWith("/v2022/query")).count();
    }

    private String text(DialogFragment dialog, String idName) {
        return ((TextView) sdk.view(dialog, idName)).getText().toString();
    }

    private ImageView qrImage(DialogFragment dialog) {
        return (ImageView) sdk.view(dialog, "eltator_dialog_pay_qr_img");
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
