/*
 * Tests the worker that re-queries the server for an order left unpaid by WeChat web pay. setUp
 * launches the game, logs in and leaves order w1 unpaid, which must leave a pay-fail row in
 * OrderDbUtils. tick() reads the worker's looper, obtained by reflection from TWSDK.mWorker, to
 * find its next scheduled task, checks its spacing against TwWorker.LIMIT_CHECK_ORDER_UNIT_TIME,
 * runs the clock to it and waits for the query to reach the server. Queries are counted among the
 * server's recorded request paths, so each expectation is relative to a count taken at the start
 * of the test.
 */
package com.eltator.gamesdk.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The re-check of an order the web pay left unpaid: the cashier hands it over through checkOrderResult. */
@RunWith(RobolectricTestRunner.class)
public class TwWorkerTest {

    private final SdkHarness sdk = new SdkHarness();
    /**
     * Scheduled time of the previous query on the looper clock; it stays 0 until the first tick,
     * so the first gap is not checked.
     */
    private long lastQueryAt;

    @Before
    public void setUp() {
        sdk.launchAndAccept();
        sdk.login("player01", "secret1");
        leaveWebPayUnpaid("w1");
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void unpaidOrderIsRecheckedAndTheGameHears10OnceTheServerSaysPaid() {
        // Expectations are relative to the query count at this point, not absolute.
        int before = queries();
        tick(before + 1);
        assertFalse(sdk.heard.contains("result 10"));
        // One unpaid answer leaves the pay-fail row in place.
        assertNotNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));

        sdk.server.markPaid("w1");
        tick(before + 2);
        // Result 10 reaches the game asynchronously after the paid answer, hence the wait.
        sdk.await(() -> sdk.heard.contains("result 10"));
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity));
        // 30 s more looper time with no new query shows the worker stopped rescheduling once the
        // order was paid.
        sdk.advance(30000);
        assertEquals(before + 2, queries());
    }

    @Test
    public void workerGivesUpAfterFiveQueriesAndClearsTheRow() {
        int before = queries();
        // Five ticks, each expecting one more query: before+1 through before+5.
        for (int i = 1; i <= 5; i++) {
            tick(before + i);
        }
        // After the fifth unpaid answer the row must be cleared even though the order was never
        // paid.
        sdk.await(() -> OrderDbUtils.getDefault().queryFirstOrderInfoByPayFail(sdk.activity) == null);
        sdk.advance(30000);
        assertEquals(before + 5, queries());
        assertFalse(sdk.heard.contains("result 10"));
    }

    /** WeChat web pay, back from the page with the order unpaid: the game hears 11. */
    private void leaveWebPayUnpaid(String orderId) {
        // Installs the WeChat package so the SDK's installed check passes.
        sdk.install("com.tencent.mm");
        TWSDK.getInstance().pay(JsonUtils.fromJson("{\"orderID\":\"" + orderId + "\",\"price\":6,\"serverName\":\"一区\","
                + "\"roleName\":\"勇者\",\"productName\":\"60钻石\"}", TWPayParams.class));
        DialogFragment dialog = sdk.awaitDialog("twPayDialog");
        sdk.click(dialog, "eltator_dialog_pay_ll_wxpay");
        Intent page = sdk.awaitStarted();
        // The page returns RESULT_OK with no data while the server still has the order unpaid, so
        // the game hears 11.
        shadowOf(sdk.activity).receiveResult(page, Activity.RESULT_OK, null);
        sdk.await(() -> sdk.heard.contains("result 11"));
    }

    /**
     * Waits, with the clock held, until the worker has its next query queued; checks that it comes
     * a full retry interval after the worker's last query, then runs the clock to it and waits for
     * the query to reach the server.
     */
    private void tick(int expectedQueries) {
        org.robolectric.shadows.ShadowLooper worker = shadowOf(worker().getLooper());
        // A zero time means nothing is queued yet; the worker runs on its own HandlerThread and
        // posts its next query from there, hence the wait.
        sdk.await(() -> !worker.getNextScheduledTaskTime().isZero());
        // No query for this tick may have reached the server before the clock moves.
        assertEquals(expectedQueries - 1, queries());
        long queryAt = worker.getNextScheduledTaskTime().toMillis();
        if (lastQueryAt > 0) {
            // Each query must come at least one full retry interval after the previous one.
            assertTrue(queryAt - lastQueryAt >= TwWorker.LIMIT_CHECK_ORDER_UNIT_TIME);
        }
        lastQueryAt = queryAt;
        // Advances only the remaining gap to the scheduled time; Math.max keeps it at 0 if that
        // time has already passed.
        sdk.advance(Math.max(0, queryAt - android.os.SystemClock.uptimeMillis()));
        sdk.await(() -> queries() >= expectedQueries);
        assertEquals(expectedQueries, queries());
    }

    private TwWorker worker() {
        try {
            // The worker is the private mWorker field of the TWSDK singleton.
            java.lang.reflect.Field f = TWSDK.class.getDeclaredField("mWorker");
            f.setAccessible(true);
            return (TwWorker) f.get(TWSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int queries() {
        // A query is any recorded request whose path starts with /v2022/query.
        return (int) sdk.server.requests().stream().filter(r -> r.startsWith("/v2022/query")).count();
    }
}
