package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** newPay opens TwPayDialog, the older cashier, with its layout and the marquee. */
@RunWith(RobolectricTestRunner.class)
public class TwPayDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void newPayOpensTheOlderCashierAndCloseTellsTheGameCancel() {
        sdk.server.marqueeTitle = "首充双倍";
        sdk.launchAndAccept();
        sdk.login("player01", "secret1");
        TwControlCenter.getInstance().newPay(sdk.activity, JsonUtils.fromJson("{\"orderID\":\"n1\",\"price\":6,"
                + "\"extension\":\"{\\\"title_block\\\":\\\"一区 勇者\\\",\\\"body_block\\\":\\\"6元\\\"}\"}", TWPayParams.class));
        DialogFragment dialog = sdk.awaitDialog("twPayNewDialog");
        assertEquals("一区 勇者", ((TextView) sdk.view(dialog, "eltator_tv_service_name")).getText().toString());
        assertEquals("6元", ((TextView) sdk.view(dialog, "eltator_tv_price")).getText().toString());
        sdk.await(() -> "首充双倍".equals(((TextView) sdk.view(dialog, "eltator_tv_notify")).getText().toString()));

        sdk.click(dialog, "eltator_iv_close_dia");
        assertTrue(sdk.heard.contains("result 33"));
    }
}
