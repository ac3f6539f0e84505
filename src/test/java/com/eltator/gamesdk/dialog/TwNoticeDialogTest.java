/*
 * Checks how announcements reach the player: the red point in the user centre, the notice dialog's
 * web tab, the history list and the history page fragment. The fake server is seeded with notices
 * before launch. The tests then follow what the UI shows: which URL the web view loaded, the row
 * count and title colours of the history list, and the URL extra of the activity started when a
 * row is clicked. Title colour tells read from unread: a row shows 0xffff9a17 before it is clicked
 * and 0xff616161 after the list is fetched again.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.proguard.HistoryAnnouncementFragment;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notices: the user centre's announcement button, the newest notice and the history list. */
@RunWith(RobolectricTestRunner.class)
public class TwNoticeDialogTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void readingTheNoticeClearsTheRedPoint() {
        sdk.server.addNotice(null, "开服公告", sdk.server.url() + "/notice/1.html");
        sdk.server.addNotice("player01", "维护补偿", sdk.server.url() + "/notice/2.html?phpsessid=x&time=1");
        sdk.launchAndAccept().login("player01", "secret1");
        new TwUserCenterDialog().show(sdk.activity.getFragmentManager(), "userCenter");
        DialogFragment center = sdk.awaitDialog("userCenter");
        View redDot = sdk.view(center, "eltator_iv_red_dot");
        // Notices arrive asynchronously after the centre opens, so the point's visibility is
        // awaited rather than asserted.
        sdk.await(() -> redDot.getVisibility() == View.VISIBLE);
        // the point sits on the announcement button
        assertTrue(((View) redDot.getParent()).findViewById(sdk.id("eltator_tv_announcement")) != null);

        sdk.click(center, "eltator_tv_announcement");
        DialogFragment notice = sdk.awaitDialog("twNoticeDialog");
        // the newest notice opens in the first tab; its URL already carries the session, so it loads as it is
        android.webkit.WebView web = (android.webkit.WebView) sdk.view(notice, "eltator_wv_notice");
        // The full URL, query included, must match: the dialog is expected to load it unchanged.
        sdk.await(() -> (sdk.server.url() + "/notice/2.html?phpsessid=x&time=1").equals(shadowOf(web).getLastLoadedUrl()));

        sdk.click(notice, "eltator_rb_select_history");
        ListView list = (ListView) sdk.view(notice, "listView");
        assertTrue(list.isShown());
        // Both seeded notices are listed. Row 0 is the one added last, the same notice the web tab
        // loaded.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        TextView title = first.findViewById(sdk.id("eltator_tv_title"));
        assertEquals("维护补偿", title.getText().toString());
        assertEquals(0xffff9a17, title.getCurrentTextColor());

        list.performItemClick(first, 0, 0);
        // lastStarted drains the started-activity queue and returns the newest intent, which must
        // carry the clicked notice's URL.
        assertEquals(sdk.server.url() + "/notice/2.html?phpsessid=x&time=1", lastStarted().getStringExtra("url"));
        // the list is fetched again and shows the notice read; one notice is still unread, so the red point stays
        sdk.await(() -> titleColor(list, 0) == 0xff616161);
        assertEquals(View.VISIBLE, redDot.getVisibility());

        // Clicking the second row leaves no unread notice, so the point must go away and that
        // row's title must turn to the read colour.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        sdk.await(() -> redDot.getVisibility() == View.GONE);
        sdk.await(() -> titleColor(list, 1) == 0xff616161);
    }

    @Test
    public void noticeTabsStillSwitchAfterARotation() {
        sdk.server.addNotice(null, "开服公告", sdk.server.url() + "/notice/1.html");
        sdk.launchAndAccept().login("player01", "secret1");
        new TwNoticeDialog().show(sdk.activity.getFragmentManager(), "twNoticeDialog");
        sdk.awaitDialog("twNoticeDialog");
        sdk.controller.recreate();
        // The harness must point at the recreated activity before looking up the restored dialog.
        sdk.activity = sdk.controller.get();
        DialogFragment notice = sdk.awaitDialog("twNoticeDialog");
        sdk.click(notice, "eltator_rb_select_history");
        ListView list = (ListView) sdk.view(notice, "listView");
        // Awaited because the history list is filled again after the rebuild. It holds the single
        // seeded notice.
        sdk.await(() -> list.isShown() && list.getAdapter().getCount() == 1);
    }

    @Test
    public void historyAnnouncementPageShowsItsList() {
        sdk.launchAndAccept();
        sdk.activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new HistoryAnnouncementFragment(), "history").commitNow();
        View list = sdk.activity.findViewById(sdk.id("eltator_lv_history_announcement"));
        assertTrue(list instanceof ListView && list.isShown());
    }

    private int titleColor(ListView list, int position) {
        // A fresh row view is built on each call, so the colour reflects the adapter's current
        // data. This lets the method be polled inside await while the list is refetched.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(sdk.id("eltator_tv_title"))).getCurrentTextColor();
    }

    private Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // keeps the last one. The result is null if no activity was started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }
}
