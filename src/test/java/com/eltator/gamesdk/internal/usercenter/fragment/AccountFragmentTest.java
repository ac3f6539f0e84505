/*
 * Signs a player in, opens the menu from the float ball and checks the account page. It covers the
 * VIP summary, the auto-login switch stored in SPUtils, the rows that push child pages, the
 * agreement and points-rule web pages, logout and the scan row. Every page lookup goes through the
 * menu's child fragment manager. Going back is therefore a popBackStackImmediate, after which the
 * page is found again in eltator_fl_content.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The account page of the user-centre menu, opened from the float ball after login. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private final SdkHarness sdk = new SdkHarness();
    /**
     * Set by openMenu and replaced each time the menu is reopened. page, web and text all read
     * from it, so they only work after openMenu has run.
     */
    private DialogFragment menu;

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void showsTheVipSummaryAndKeepsTheAutoLoginSwitch() {
        openAccountPage();
        // A fresh player has no payments, so the summary reads level 0, 0 points, 100 growth
        // needed for the next level and an empty progress bar.
        sdk.await(() -> text("eltator_tv_vip").equals("当前等级VIP0"));
        assertEquals("0", text("eltator_tv_integral"));
        assertEquals("还差100成长值可升级到VIP1", text("eltator_tv_progress"));
        assertEquals(0, ((ProgressBar) sdk.view(menu, "eltator_pb_vip")).getProgress());

        CheckBox autoLogin = (CheckBox) sdk.view(menu, "eltator_cb_auto_login");
        // The switch starts from the stored isautologin value, which is false when unset. A click
        // flips both the box and the stored value.
        boolean stored = (boolean) SPUtils.get(sdk.activity, "isautologin", false);
        assertEquals(stored, autoLogin.isChecked());
        autoLogin.performClick();
        assertEquals(!stored, SPUtils.get(sdk.activity, "isautologin", false));
        sdk.click(menu, "eltator_iv_close");
        openMenu();
        // Reopening builds the page again, so a checked box here comes from the stored value and
        // not from the old view.
        assertEquals(!stored, ((CheckBox) sdk.view(menu, "eltator_cb_auto_login")).isChecked());
    }

    @Test
    public void rowsOpenTheirPagesAndBackReturnsToTheAccountPage() {
        openAccountPage();
        sdk.await(() -> text("eltator_tv_vip").startsWith("当前等级VIP"));
        assertEquals("绑定手机", text("eltator_tv_bind_phone"));
        assertEquals(View.VISIBLE, sdk.view(menu, "eltator_rl_account_delete").getVisibility());
        row("eltator_rl_binding_phone", BindPhoneFragment.class);
        row("eltator_rl_update_password", ModifyPasswordFragment.class);
        row("eltator_tv_recharge_record", RechargeRecordFragment.class);
        row("eltator_rl_hide_float_view", HiddenFloatFragment.class);
        row("eltator_rl_account_delete", DeleteAccountFragment.class);
        // row returns the page it opened, so the VIP page's arguments can still be checked after
        // going back.
        Fragment vip = row("eltator_tv_check_equity", VipMemberFragment.class);
        assertTrue(vip.getArguments().getSerializable("VipInfoBean") != null);
    }

    @Test
    public void agreementRowShowsBothAgreementsFromTheInitConfig() {
        openAccountPage();
        sdk.click(menu, "eltator_rl_server_agreement");
        sdk.await(() -> page() instanceof AgreementFragment);
        // Both agreement URLs come from the server's init config, with isTop=0 appended.
        assertEquals(sdk.server.url() + "/xieyi.html?isTop=0", shadowOf(web()).getLastLoadedUrl());
        sdk.click(menu, "eltator_rb_privacy_agreement");
        assertEquals(sdk.server.url() + "/privacy.html?isTop=0", shadowOf(web()).getLastLoadedUrl());
        sdk.click(menu, "eltator_iv_back");
        sdk.await(() -> page() instanceof AccountFragment);
    }

    @Test
    public void pointsRuleOpensTheRulePageOfTheVipInfo() {
        openAccountPage();
        sdk.await(() -> text("eltator_tv_vip").startsWith("当前等级VIP"));
        sdk.click(menu, "eltator_iv_integral_rule");
        sdk.await(() -> page() instanceof ChildPageWebViewFragment);
        assertEquals("积分规则", text("eltator_tv_title"));
        // The points-rule URL gets the same appid and sessionid parameters as the other web pages
        // inside the menu.
        assertEquals(sdk.server.url() + "/vip/points.html?appid=" + TwBaseInfo.gAppId + "&sessionid="
                + TwBaseInfo.gSessionObj.getSessionid(), shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void logoutRowTellsTheGameAndRemovesTheBallAndTheMenu() {
        openAccountPage();
        sdk.click(menu, "eltator_rl_account_logout");
        sdk.await(() -> sdk.heard.contains("logout"));
        sdk.await(() -> !TwFloatView.getInstance().isShowing());
        // All three effects must happen: the game hears logout, the float ball hides, and the menu
        // fragment is removed.
        sdk.await(() -> sdk.fragment("HomeMenuDialogFragment") == null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanRowShowsWhenConfiguredAndDoesNothingWhenNothingIsScanned() {
        ((Map<String, Object>) sdk.server.initData.get("uiConfig")).put("scanSwitch", 1);
        // scanSwitch was put into the init data before this launch, so the scan row is configured
        // from the start.
        openAccountPage();
        assertEquals(View.VISIBLE, sdk.view(menu, "eltator_tv_scan").getVisibility());
        sdk.click(menu, "eltator_tv_scan");
        // In this test nothing is scanned, so no activity is started and the account page stays.
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());
        assertTrue(page() instanceof AccountFragment);
    }

    private void openAccountPage() {
        // The account is not added to the server first. Waiting for the float ball makes sure a
        // session exists before the menu is opened.
        sdk.launchAndAccept().login("player01", "secret1");
        sdk.await(() -> TwFloatView.getInstance().isShowing());
        openMenu();
    }

    private void openMenu() {
        menu = sdk.openMenu();
        // The page's view is awaited too, because sdk.view and text look inside it.
        sdk.await(() -> page() instanceof AccountFragment && page().getView() != null);
    }


    /** Taps the row, checks the page it opens, and goes back to the account page. */
    private Fragment row(String idName, Class<? extends Fragment> pageClass) {
        sdk.click(menu, idName);
        sdk.await(() -> pageClass.isInstance(page()));
        Fragment opened = page();
        // The fragment is captured before popping, so it stays available to the caller.
        menu.getChildFragmentManager().popBackStackImmediate();
        sdk.await(() -> page() instanceof AccountFragment);
        return opened;
    }

    private Fragment page() {
        return menu.getChildFragmentManager().findFragmentById(sdk.id("eltator_fl_content"));
    }

    private WebView web() {
        return (WebView) ((ViewGroup) page().getView().findViewById(sdk.id("eltator_fl_webview"))).getChildAt(0);
    }

    private String text(String idName) {
        return ((TextView) sdk.view(menu, idName)).getText().toString();
    }
}
