/*
 * Drives SDK start-up under Robolectric through SdkHarness. Launching fetches the pre-init
 * configuration and shows the agreement dialog (or the temporary one). Only acceptance caches the
 * login configuration and sends "result 1" to the game listener. A refusal ends the process
 * instead, and a requested permission can be asked for before the result. Tests that change the
 * server's initBeforeData do so before launch, because launch is what fetches it.
 */
package com.eltator.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.TextView;

import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;
import java.util.Map;

/** The start: init caches both configurations and shows the agreement; accepting goes on to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own harness,
     * fake server and activity.
     */
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Reads a cached value through SPUtils with "" as the default, so a key never stored compares
     * equal to the empty string.
     */
    private String cached(String key) {
        return (String) SPUtils.get(sdk.activity, key, "");
    }

    @Test
    public void initCachesBothConfigurationsThenLoginReachesTheGame() {
        sdk.launch();
        sdk.awaitDialog("TwAgreementDialog");
        // Before acceptance the pre-init configuration is cached but the login configuration is
        // still empty, and the game has heard no init result.
        assertTrue(cached("initbeforebean数据").contains("userOnceDetail"));
        assertEquals("", cached("INITLOGINDATA"));
        assertFalse(sdk.heard.contains("result 1"));

        // Accepting starts the login-configuration fetch; the following await is needed because
        // that answer arrives asynchronously.
        sdk.click(sdk.awaitDialog("TwAgreementDialog"), "eltator_btn_accept");
        sdk.await(() -> sdk.heard.contains("result 1"));
        assertTrue(cached("INITLOGINDATA").contains("uiConfig"));

        sdk.login("player01", "secret1");
        assertTrue(sdk.heard.toString(), sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"player01\"")));
        assertEquals("player01", TWSDK.getInstance().getUser().getUsername());
    }

    @Test
    public void refusingTheAgreementEndsTheProcess() {
        sdk.launch();
        // The previous manager is kept so it can be restored after the click.
        SecurityManager before = System.getSecurityManager();
        final int[] exitStatus = {-1};
        // System.exit is intercepted: checkExit records the status and throws, so the test JVM
        // keeps running, and the empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            sdk.click(sdk.awaitDialog("TwAgreementDialog"), "eltator_btn_no_accept");
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // Restoring in finally keeps the override from reaching later tests, even if the click
            // fails some other way.
            System.setSecurityManager(before);
        }
        // exitStatus starts at -1, so 0 here shows that exit(0) was requested, not merely that no
        // exit happened.
        assertEquals(0, exitStatus[0]);
        assertFalse(sdk.heard.contains("result 1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void temporaryAgreementShowsWhenTheConfigurationAsksAndAgreeingStoresIt() {
        ((Map<String, Object>) sdk.server.initBeforeData.get("userOnceDetail")).put("winSwitch", 2);
        // userOnceDetail now carries winSwitch 2. With it the temporary agreement dialog appears,
        // and the final assertNull confirms TwAgreementDialog never opened.
        sdk.launch();
        sdk.click(sdk.awaitDialog("TwTemporaryAgreementDialog"), "eltator_tv_dialog_right");
        sdk.await(() -> sdk.heard.contains("result 1"));
        // Agreeing stores a value under the key "agreement" that starts with agreement_.
        assertTrue(cached("agreement").startsWith("agreement_"));
        assertNull(sdk.fragment("TwAgreementDialog"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void acceptingTheAgreementGoesOnToThePermissionTheServerAsksFor() {
        ((List<Map<String, Object>>) sdk.server.initBeforeData.get("permissions")).get(0).put("winSwitch", 1);
        // The first permission entry now carries winSwitch 1, so acceptance leads to a prompt for
        // that permission rather than to the init result.
        sdk.launch();
        // Denying the permission after launch but before acceptance makes the SDK find it
        // ungranted and show its explanation dialog, tagged with the permission name.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        sdk.click(sdk.awaitDialog("TwAgreementDialog"), "eltator_btn_accept");
        sdk.click(sdk.awaitDialog("android.permission.READ_PHONE_STATE"), "eltator_tv_commom_right");
        // Robolectric records the system permission request as a started activity whose extra
        // lists the requested names. Result 1 stays withheld while that request is unanswered.
        assertEquals("android.permission.READ_PHONE_STATE",
                sdk.awaitStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertFalse(sdk.heard.contains("result 1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void agreementWithoutKeywordsShowsItsText() {
        // With keyword removed, the dialog body is expected to be gameText exactly.
        Map<String, Object> detail = (Map<String, Object>) sdk.server.initBeforeData.get("userOnceDetail");
        detail.remove("keyword");
        sdk.launch();
        DialogFragment dialog = sdk.awaitDialog("TwAgreementDialog");
        assertEquals(detail.get("gameText"), ((TextView) sdk.view(dialog, "eltator_tv_content")).getText().toString());
    }
}
