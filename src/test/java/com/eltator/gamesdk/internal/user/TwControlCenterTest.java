/*
 * Drives TwControlCenter's sign-in after registration through the SDK harness and checks what the
 * game, the float ball and the success dialog show for it. Each test starts the SDK and accepts
 * its prompt with launchAndAccept before it calls autoLogin or registerSuccess. tearDown closes
 * the harness so that no state carries over into the next test.
 */
package com.eltator.gamesdk.internal.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** TwControlCenter.autoLogin, the sign-in a registration ends with (registerSuccess). */
@RunWith(RobolectricTestRunner.class)
public class TwControlCenterTest {

    /**
     * Each test instance gets a fresh harness. The tests read its server, its activity and its
     * record of the messages the game received (heard).
     */
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void autoLoginShowsTheAccountAndReachesTheGame() {
        sdk.server.addAccount("auto01", "secret1", null);
        sdk.launchAndAccept();
        // With the fourth argument true, the success dialog is expected to appear, and it must
        // show the password that was just used.
        TwControlCenter.getInstance().autoLogin(sdk.activity, "auto01", "secret1", true, "1");
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"auto01\"")));
        sdk.await(() -> TwFloatView.getInstance().isShowing());
        DialogFragment done = sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        assertTrue(((TextView) sdk.view(done, "eltator_tv_password")).getText().toString().contains("secret1"));
    }

    @Test
    public void autoLoginWithoutInputAlsoReachesTheGame() {
        sdk.server.addAccount("auto01", "secret1", null);
        sdk.launchAndAccept();
        // Passing false still signs the player in and shows the float ball. This test does not
        // look for the success dialog.
        TwControlCenter.getInstance().autoLogin(sdk.activity, "auto01", "secret1", false, "1");
        sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"auto01\"")));
        sdk.await(() -> TwFloatView.getInstance().isShowing());
    }

    @Test
    public void countdownEndingAfterTheGameWasLeftClosesTheAccountWindow() {
        sdk.server.addAccount("auto01", "secret1", null);
        sdk.launchAndAccept();
        TwControlCenter.getInstance().registerSuccess(sdk.activity, "auto01", "secret1", true, "1");
        sdk.awaitDialog(RegisterSuccessDialog.DIALOG_TAG);
        // Pausing, saving state and stopping the activity makes the dialog's countdown end after
        // the game has been left. Advancing the harness clock by 3500 ms must be enough for that
        // countdown to run out.
        sdk.controller.pause().saveInstanceState(new Bundle()).stop();
        sdk.advance(3500);
        assertNull(sdk.fragment(RegisterSuccessDialog.DIALOG_TAG));
    }

    @Test
    public void failedAutoLoginIsToldAndTheGameHearsNothing() {
        sdk.launchAndAccept();
        // nobody1 was never added to the server, so the sign-in fails. The test expects only the
        // error toast, with no "login " message to the game and no success dialog.
        TwControlCenter.getInstance().registerSuccess(sdk.activity, "nobody1", "secret1", true, "1");
        sdk.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));
        assertNull(sdk.fragment(RegisterSuccessDialog.DIALOG_TAG));
    }
}
