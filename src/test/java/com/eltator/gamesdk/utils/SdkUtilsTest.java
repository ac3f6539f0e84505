/*
 * Exercises three SDK utilities under Robolectric, each test on a freshly launched example game
 * and its local server. The agreement test builds the agreement text into a TextView and follows
 * its second clickable span to the web page activity, whose URL comes from the server's address.
 * The crash-log test writes a log file by hand and reads it back only once external storage
 * reports mounted; deleting it keeps the directory. The title-bar test inflates the bar layout,
 * drives a builder chain and checks visibility and the close listener.
 */
package com.eltator.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** TwCrashHandlerInfoUtils, UserAgreementUtils and TitleBarBuilder do what they say. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a new harness: its constructor clears
     * the SDK's static singletons and starts a new server, so no state carries over between tests.
     */
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        // Stops the server and clears the eltator.server property, so the next test's harness sets
        // its own URL.
        sdk.close();
    }

    @Test
    public void agreementTextLinksBothDocumentsOfTheCachedConfiguration() {
        // The agreement must be accepted and init must have reported result 1 before the text is
        // built; the link target asserted below is derived from the server's URL.
        sdk.launchAndAccept();
        TextView text = new TextView(sdk.activity);
        UserAgreementUtils.setupAgreementText(sdk.activity, text);
        assertEquals("已同意用户服务协议并阅读隐私政策", text.getText().toString());
        // Spans are collected over the whole text, 0 to its length; the test expects exactly two
        // and treats the one at index 1 as the privacy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        // getNextStartedActivity removes the intent it returns, so the start made by the click is
        // read exactly once here.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(sdk.server.url() + "/privacy.html", page.getStringExtra("url"));
    }

    @Test
    public void crashLogIsReadBackWithItsLinesAndDeleted() throws IOException {
        sdk.launch();
        // The log goes into the app's external Documents directory as crash_log.ini, the place
        // getCrashHandlerInfo is expected to read.
        File log = new File(sdk.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "crash_log.ini");
        try (FileWriter writer = new FileWriter(log)) {
            // The text ends in a newline and holds a tab; the expected value below is the same
            // string, so the read must keep line breaks and the trailing newline.
            writer.write("java.lang.NullPointerException\n\tat com.eltator.example.GameActivity.onCreate\n");
        }
        // The file exists but storage has not been reported mounted yet, so the read must give
        // null: the storage state is checked before the file.
        assertNull(TwCrashHandlerInfoUtils.getCrashHandlerInfo(sdk.activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("java.lang.NullPointerException\n\tat com.eltator.example.GameActivity.onCreate\n",
                TwCrashHandlerInfoUtils.getCrashHandlerInfo(sdk.activity));
        TwCrashHandlerInfoUtils.delCrashHandlerInfo(sdk.activity);
        // Only the file is removed; its Documents directory must still exist.
        assertTrue(!log.exists() && log.getParentFile().exists());
        assertNull(TwCrashHandlerInfoUtils.getCrashHandlerInfo(sdk.activity));
    }

    @Test
    public void titleBarBuilderSetsTheIncludedBar() {
        sdk.launch();
        // Inflated without a parent, so the bar is its own root view; layout and view ids are
        // resolved by name through the harness.
        View bar = LayoutInflater.from(sdk.activity).inflate(sdk.resId("layout", "eltator_include_tittle_bar"), null);
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] closed = {false};
        new TitleBarBuilder(bar).setTitle("充值记录").enableImage(false).enableBack(false).enableClose(true)
                .setCloseListener(v -> closed[0] = true);
        assertEquals("充值记录", ((TextView) bar.findViewById(sdk.id(TitleBarBuilder.titleId))).getText().toString());
        assertEquals(View.GONE, bar.findViewById(sdk.id(TitleBarBuilder.imageId)).getVisibility());
        assertEquals(View.GONE, bar.findViewById(sdk.id(TitleBarBuilder.backId)).getVisibility());
        View close = bar.findViewById(sdk.id(TitleBarBuilder.closeId));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(closed[0]);
        // A second builder over the same view works on it directly; enableBar(false) hides the
        // root view itself, not just a child.
        new TitleBarBuilder(bar).enableBar(false);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
