package com.eltator.game.sdk;

import static org.junit.Assert.assertTrue;

import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: init caches both configurations and shows the agreement; accepting goes on to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void initThenAccountLoginReachesTheGame() {
        sdk.launchAndAccept().login("player01", "secret1");
        assertTrue(sdk.heard.toString(), sdk.heard.stream().anyMatch(s -> s.contains("\"openid\":\"player01\"")));
    }
}
