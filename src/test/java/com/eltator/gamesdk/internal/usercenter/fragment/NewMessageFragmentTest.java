/*
 * Checks that opening the notice dialog after a login loads the newest notice into its web view
 * through an HTTPS page that carries the session. The test registers a notice on the harness
 * server, launches and logs in, then shows the dialog by tag. It waits for the shadow WebView to
 * record a load and checks that URL's scheme, its session parameter and the notice address at its
 * end.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.webkit.WebView;

import com.eltator.gamesdk.dialog.TwNoticeDialog;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice dialog's newest-notice page after login, fed by the stand-in's notices. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageFragmentTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void newestNoticeLoadsThroughTheSessionPageOverHttps() {
        sdk.server.addNotice(null, "开服公告", sdk.server.url() + "/notice/1.html");
        sdk.launchAndAccept().login("player01", "secret1");
        new TwNoticeDialog().show(sdk.activity.getFragmentManager(), "twNoticeDialog");
        DialogFragment notice = sdk.awaitDialog("twNoticeDialog");
        WebView web = (WebView) sdk.view(notice, "eltator_wv_notice");
        // The web view loads after the dialog appears, so the test polls until the shadow records
        // a URL instead of reading null.
        sdk.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://"));
        // The trailing & makes the match end at the full session id, so a session value that only
        // starts with the current id fails.
        assertTrue(url, url.contains("phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() + "&"));
        assertTrue(url, url.endsWith("&url=" + sdk.server.url() + "/notice/1.html"));
    }
}
