/*
 * Launches the example GameActivity with a deep-link intent and moves the harness clock to check
 * the back-link float popup. For os=1&type=1 the popup appears one second after launch and is
 * dismissed about thirty minutes later. For type=2, a link without os, or os=2, no popup shows.
 * The last two links are passed straight to TwControlCenter.setDeeplink on the running activity.
 */
package com.eltator.gamesdk.deeplink.floatlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.gamesdk.internal.user.TwControlCenter;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example game hands its launch intent to TwControlCenter.setDeeplink. */
@RunWith(RobolectricTestRunner.class)
public class TwDeeplinkFloatTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void backLinkShowsTheFloatAfterASecondAndRemovesItAfterItsTime() {
        launch("eltatorexample://open?os=1&type=1");
        // At 800 ms nothing is shown; the next 200 ms bring the total to 1000 ms, the point at
        // which the popup first exists.
        sdk.advance(800);
        assertNull(popup());
        sdk.advance(200);
        PopupWindow link = popup();
        assertNotNull(link);
        assertTrue(link.isShowing());
        assertEquals("< 返回", ((TextView) link.getContentView()).getText().toString());

        // At 29 minutes past the first second the popup is still up; one more minute, 30 minutes
        // in all, dismisses it.
        sdk.advance(29 * 60 * 1000);
        assertTrue(link.isShowing());
        sdk.advance(60 * 1000);
        assertFalse(link.isShowing());
    }

    @Test
    public void otherLinksShowNothing() {
        launch("eltatorexample://open?os=1&type=2");
        sdk.advance(2000);
        assertNull(popup());

        // The first link lacks os and the second has os=2; neither brings up a popup within two
        // seconds.
        TwControlCenter.getInstance().setDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("eltatorexample://open?type=1")));
        TwControlCenter.getInstance().setDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("eltatorexample://open?os=2&type=1")));
        sdk.advance(2000);
        assertNull(popup());
    }

    private void launch(String link) {
        // READ_PHONE_STATE is granted first so the launch does not stop at the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The activity is built here rather than through sdk.launch so that it receives this
        // intent. Storing controller and activity in the harness lets close tear them down.
        sdk.controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        sdk.activity = sdk.controller.get();
    }

    private static PopupWindow popup() {
        // Returns null until some popup has been shown, which the assertNull checks rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
