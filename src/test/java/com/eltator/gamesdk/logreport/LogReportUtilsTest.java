/*
 * Checks that SDK events turn into report requests on the harness server and into conversions in
 * the BaiduAction log. Each test drives the SDK through launch, login, registration or payment,
 * then waits for the exact request lines the server has recorded. Because the BaiduAction log is
 * global and keeps growing, each test records its size first and reads only the newer entries. The
 * last test makes the server refuse a pay report and checks that the report is stored as failed
 * and then resent after the next login.
 */
package com.eltator.gamesdk.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.baidu.mobads.action.BaiduAction;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.internal.user.RegisterSuccessDialog;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's reports reach the server stand-in, and the media reporter forwards its conversions. */
@RunWith(RobolectricTestRunner.class)
public class LogReportUtilsTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void startSendsTheMediaInstallAndLoginSendsScreenReports() {
        // The action log is shared across tests, so its size before the step marks where this
        // test's entries begin.
        int before = BaiduAction.getActions().size();
        sdk.launchAndAccept();
        awaitRequest("/api/sdk_up_data.php do=install");
        assertTrue(baidu(before).contains("init 10000"));
        assertTrue(baidu(before).contains("setPrivacyStatus 1"));
        // No interval report may exist before login; it should first appear after the login below.
        assertFalse(sdk.server.requests().contains("/api/report.php do=interval"));
        sdk.login("reporter11", "secret11");
        awaitRequest("/api/report.php do=interval");
        // the login dialog's reports go before anyone is signed in, without a name
        assertTrue(sdk.server.reports().stream().anyMatch(r -> "".equals(r.get("uname")) && "".equals(r.get("uid"))));
        // The matching check: no report may hold the literal text "null" in either field.
        assertTrue(sdk.server.reports().stream().noneMatch(r -> "null".equals(r.get("uname")) || "null".equals(r.get("uid"))));
    }

    @Test
    public void failedLoginSendsAnErrorReport() {
        sdk.launchAndAccept();
        sdk.server.addAccount("reporter12", "secret2", null);
        TWSDK.getInstance().login();
        DialogFragment dialog = sdk.awaitDialog("logindialog");
        // The account-login entry may not be there when the dialog is first found, so the test
        // polls until the view exists before clicking it.
        sdk.await(() -> sdk.view(dialog, "eltator_ll_account_login") != null);
        sdk.click(dialog, "eltator_ll_account_login");
        sdk.accountLogin(dialog, "reporter12", "wrong-pwd");
        awaitRequest("/api/report.php do=login_error");
    }

    @Test
    public void registrationReportsLoginAndTheMediaRegisterConversion() {
        sdk.launchAndAccept();
        sdk.server.addAccount("reporter14", "pw123456", null);
        int before = BaiduAction.getActions().size();
        TwControlCenter.getInstance().registerSuccess(sdk.activity, "reporter14", "pw123456", true, "1");
        sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        // The harness clock moves on 3500 ms before the waits, so work scheduled after the success
        // dialog gets to run.
        sdk.advance(3500);
        awaitRequest("/api/report.php do=login");
        awaitRequest("/api/report.php do=retained");
        awaitRequest("/api/sdk_up_data.php do=game_reg");
        sdk.await(() -> baidu(before).stream().anyMatch(a -> a.startsWith("logAction REGISTER") && a.contains("\"uname\":\"reporter14\"")));
    }

    @Test
    public void conversionTheServerRefusesIsNotForwardedButUploaded() {
        sdk.launchAndAccept();
        int before = BaiduAction.getActions().size();
        // This is a login result for an account the server has never seen; it should produce an
        // upInfoToServer report and no REGISTER action.
        LogReportUtils.getDefault().onLoginResult("ghost01", "0");
        awaitRequest("/api/report.php do=upInfoToServer");
        assertFalse(baidu(before).stream().anyMatch(a -> a.startsWith("logAction REGISTER")));
    }

    @Test
    public void paidOrderReportsOrderPayAndTheMediaPurchaseConversion() {
        sdk.launchAndAccept().login("reporter13", "secret13");
        int before = BaiduAction.getActions().size();
        TWPayParams params = new TWPayParams();
        params.setOrderID("order-h13-1");
        params.setPrice(6.5f);
        params.setProductName("65钻石");
        params.setRoleName("勇者");
        params.setServerName("一区");
        TWSDK.getInstance().pay(params);
        DialogFragment pay = sdk.awaitDialog("twPayDialog");
        awaitRequest("/api/report.php do=order");
        sdk.click(pay, "eltator_dialog_pay_ll_zfbpay");
        awaitRequest("/v2022/requestWapPayment");
        assertTrue(sdk.server.markPaid("order-h13-1"));
        // After the order is marked paid, 5000 ms of harness time passes so the payment result can
        // be picked up and reported.
        sdk.advance(5000);
        awaitRequest("/api/report.php do=pay");
        awaitRequest("/api/sdk_up_data.php do=gdtRegPayNums");
        sdk.await(() -> baidu(before).contains("logAction PURCHASE {\"purchase_money\":600}"));
    }

    @Test
    public void aPayReportThatFailedIsSentAgainByTheWorkerAfterTheNextLogin() {
        sdk.launchAndAccept();
        // While this flag is set the server turns reports down, so the pay report below should be
        // stored in the order database as failed.
        sdk.server.refuseReports = true;
        LogReportUtils.getDefault().onPayReport(
                com.eltator.gamesdk.utils.JsonUtils.fromJson("{\"orderID\":\"r1\",\"price\":6}", TWPayParams.class), "wx", true);
        // Polling the database shows that the failure path really stored the order before the
        // server is allowed to accept reports again.
        sdk.await(() -> OrderDbUtils.getDefault().queryFirstOrderInfoByReportFail(sdk.activity) != null);

        sdk.server.refuseReports = false;
        sdk.login("reporter13", "secret13");
        // The advance lets the worker that starts with the login resend the stored report; once it
        // is sent, the failed-report query finds nothing.
        sdk.advance(5000);
        sdk.await(() -> OrderDbUtils.getDefault().queryFirstOrderInfoByReportFail(sdk.activity) == null);
        // Exactly 2 pay requests are expected: the first, refused one and a single resend, so a
        // duplicate resend would fail the count.
        assertEquals(2, sdk.server.requests().stream().filter("/api/report.php do=pay"::equals).count());
    }

    private void awaitRequest(String line) {
        sdk.await(() -> sdk.server.requests().contains(line));
    }

    /**
     * Returns the entries logged at index from or later, as a subList view over the global list.
     */
    private static java.util.List<String> baidu(int from) {
        java.util.List<String> all = BaiduAction.getActions();
        return all.subList(from, all.size());
    }
}
