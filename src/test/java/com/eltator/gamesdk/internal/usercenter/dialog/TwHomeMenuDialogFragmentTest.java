/*
 * Opens the user-centre menu after a real sign-in and follows its tabs and its entry list through
 * to the pages they load. openMenu signs in only once per test, then waits until the child
 * fragment container holds a page and the entry list has items. page and web reach into that
 * container and the WebView inside it. The URL assertions are built from the session values held
 * in TwBaseInfo. The server's announcements and personalCenter data are set before the menu is
 * opened, so the menu loads them.
 */
package com.eltator.gamesdk.internal.usercenter.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.internal.usercenter.fragment.AccountFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.ChildPageWebViewFragment;
import com.eltator.gamesdk.internal.usercenter.view.HorizontalListView;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The user-centre menu as a tap on the float ball opens it: tabs, web entries, announcements, service. */
@RunWith(RobolectricTestRunner.class)
public class TwHomeMenuDialogFragmentTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void tabsSwitchBetweenAccountAnnouncementsAndCustomerService() {
        // The first announcement has a URL and empty content; the second has only inline HTML.
        // Each is expected to load in its own way below.
        sdk.server.announcements.add(map("title", "停服维护", "pushTime", "2024-05-01", "url", sdk.server.url() + "/notice/1.html", "content", ""));
        sdk.server.announcements.add(map("title", "新版本", "pushTime", "2024-04-01", "url", "", "content", "<p>更新内容</p>"));
        DialogFragment menu = openMenu();
        assertEquals("player01", ((android.widget.TextView) sdk.view(menu, "eltator_tv_user_name")).getText().toString());
        assertTrue(page(menu) instanceof AccountFragment);

        sdk.click(menu, "eltator_rb_announcement");
        ListView list = (ListView) sdk.view(menu, "eltator_list_view_announcement");
        sdk.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, sdk.view(menu, "eltator_tv_nodata_tips").getVisibility());
        list.performItemClick(null, 0, 0);
        sdk.await(() -> page(menu) instanceof ChildPageWebViewFragment);
        // A URL with no query gets ?appid=...&sessionid=... appended, taken from the current
        // session.
        assertEquals(sdk.server.url() + "/notice/1.html?appid=" + TwBaseInfo.gAppId + "&sessionid="
                + TwBaseInfo.gSessionObj.getSessionid(), shadowOf(web(menu)).getLastLoadedUrl());
        // Popping the web page returns to the announcement list, so the second item can be
        // clicked.
        menu.getChildFragmentManager().popBackStackImmediate();
        list.performItemClick(null, 1, 1);
        sdk.await(() -> page(menu) instanceof ChildPageWebViewFragment);
        // With an empty URL, the content is loaded through loadDataWithBaseURL instead of loadUrl.
        assertTrue(shadowOf(web(menu)).getLastLoadDataWithBaseURL().data.contains("<p>更新内容</p>"));

        sdk.click(menu, "eltator_rb_server");
        assertEquals(View.VISIBLE, sdk.view(menu, "eltator_rl_online_service").getVisibility());
        sdk.click(menu, "eltator_rl_online_service");
        // Online service does not open a page inside the menu. It starts a TwCommonWebActivity
        // that carries the kf.html URL as its url extra.
        Intent chat = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sdk.server.url() + "/kf.html", chat.getStringExtra("url"));

        sdk.click(menu, "eltator_rb_account");
        assertTrue(page(menu) instanceof AccountFragment);
    }

    @Test
    @Config(qualifiers = "land")
    public void serverWebEntriesOpenInThePageWithTheSession() {
        DialogFragment menu = openMenu();
        AdapterView<?> entries = (AdapterView<?>) sdk.view(menu, "twanan_list_view_menu");
        // The land qualifier makes the entry list a ListView. The portrait test below finds a
        // HorizontalListView under the same id.
        assertTrue("landscape lists the entries down the side", entries instanceof ListView);
        assertEquals(2, entries.getAdapter().getCount());
        entries.performItemClick(null, 1, 1);
        sdk.await(() -> page(menu) instanceof ChildPageWebViewFragment);
        // Opening a web entry unchecks every tab, so the radio group reports -1.
        assertEquals(-1, ((android.widget.RadioGroup) sdk.view(menu, "eltator_rg_account_menu")).getCheckedRadioButtonId());
        // The entry URL already has ?from=sdk, so the session parameters follow it with & rather
        // than with a second ?.
        assertEquals(sdk.server.url() + "/page/guide.html?from=sdk&appid=" + TwBaseInfo.gAppId + "&sessionid="
                + TwBaseInfo.gSessionObj.getSessionid(), shadowOf(web(menu)).getLastLoadedUrl());
    }

    @Test
    public void activityEntryNeedsARoleAndCarriesItInItsUrl() {
        // Adding hdConfig makes a third entry, which the test then clicks at position 0.
        sdk.server.personalCenter.put("hdConfig", map("label", "活动", "icon", "", "url", sdk.server.url() + "/hd.html?from=sdk"));
        DialogFragment menu = openMenu();
        AdapterView<?> entries = (AdapterView<?>) sdk.view(menu, "twanan_list_view_menu");
        assertTrue("portrait lists the entries across", entries instanceof HorizontalListView);
        sdk.await(() -> entries.getAdapter().getCount() == 3);
        entries.performItemClick(null, 0, 0);
        // Without a submitted role, the activity entry only shows the enter-the-game toast, and
        // the account page stays in place.
        assertEquals("请先进入游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(page(menu) instanceof AccountFragment);
        sdk.click(menu, "eltator_iv_close");

        TWUserExtraData role = new TWUserExtraData();
        role.setRoleID("10001");
        role.setRoleName("勇者");
        role.setServerID("1");
        role.setServerName("一区");
        // submitExtraData gives the SDK a role. The menu opened after it is expected to land on
        // the activity page at once.
        TWSDK.getInstance().submitExtraData(role);
        DialogFragment again = openMenu();
        sdk.await(() -> page(again) instanceof ChildPageWebViewFragment);
        String url = shadowOf(web(again)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(sdk.server.url() + "/hd.html?from=sdk&"));
        // Each parameter is checked on its own, so their order in the URL does not matter. The
        // role name must appear percent-encoded as UTF-8.
        for (String part : new String[]{"role_id=10001", "role_name=%E5%8B%87%E8%80%85", "server_id=1",
                "userid=" + TwBaseInfo.gSessionObj.getUid(), "game_id=" + TwBaseInfo.gAppId, "platform=pc",
                "sessionid=" + TwBaseInfo.gSessionObj.getSessionid()}) {
            assertTrue(url, url.contains(part));
        }
    }

    @Test
    public void announcementUrlWithAFragmentCarriesTheSessionOnceBeforeIt() {
        sdk.server.announcements.add(map("title", "活动", "pushTime", "2024-05-01", "url", sdk.server.url() + "/notice/3.html#part2", "content", ""));
        DialogFragment menu = openMenu();
        sdk.click(menu, "eltator_rb_announcement");
        ListView list = (ListView) sdk.view(menu, "eltator_list_view_announcement");
        sdk.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        sdk.await(() -> page(menu) instanceof ChildPageWebViewFragment);
        // The session parameters are inserted before the #part2 fragment, and only once.
        assertEquals(sdk.server.url() + "/notice/3.html?appid=" + TwBaseInfo.gAppId + "&sessionid="
                + TwBaseInfo.gSessionObj.getSessionid() + "#part2", shadowOf(web(menu)).getLastLoadedUrl());
    }

    @Test
    public void webEntryPageDeniesFileUrlAccessAndMixedContent() {
        DialogFragment menu = openMenu();
        ((AdapterView<?>) sdk.view(menu, "twanan_list_view_menu")).performItemClick(null, 1, 1);
        // Entry 1 was clicked on the line above, as in the landscape test. The settings of the
        // WebView on that entry's page are what this test checks.
        sdk.await(() -> page(menu) instanceof ChildPageWebViewFragment);
        WebSettings settings = web(menu).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    private DialogFragment openMenu() {
        // The float view has no content view until the first login of a test. A second call, as in
        // the activity-entry test, therefore reuses the existing session.
        if (TwFloatView.getInstance().getContentView() == null) {
            sdk.launchAndAccept().login("player01", "secret1");
            sdk.await(() -> TwFloatView.getInstance().isShowing());
        }
        DialogFragment menu = sdk.openMenu();
        // The wait covers both the child page and the entry list, because the clicks that follow
        // need the list's items to exist.
        sdk.await(() -> page(menu) != null && ((AdapterView<?>) sdk.view(menu, "twanan_list_view_menu")).getAdapter().getCount() > 0);
        return menu;
    }


    private Fragment page(DialogFragment menu) {
        // The current child page is whatever fragment sits in eltator_fl_content of the menu's
        // child fragment manager. It is null before the first page is added.
        return menu.getChildFragmentManager().findFragmentById(sdk.id("eltator_fl_content"));
    }

    private WebView web(DialogFragment menu) {
        // The WebView is read as child 0 of the page's webview container, so the page must already
        // be shown and its container must already hold the WebView.
        return (WebView) ((ViewGroup) page(menu).getView().findViewById(sdk.id("eltator_fl_webview"))).getChildAt(0);
    }

    /**
     * Builds an ordered map from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
