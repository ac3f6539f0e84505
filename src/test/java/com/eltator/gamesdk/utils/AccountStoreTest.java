/*
 * Tests the saved-account list kept by LoginInfoUtils and the lookup of resources by type and name
 * in TwUtils. The first test adds, re-adds and deletes accounts, then checks the list order, which
 * account counts as the last login, and the stored account and password keys. names() prints the
 * stored list as user:password pairs, where an account saved without its password shows an empty
 * password. The second test checks that known layout and id names resolve to positive ids and that
 * an unknown name resolves to 0.
 */
package com.eltator.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.status.TwBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved-account store the login screens read, and resources found by name. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (LoginInfo info : LoginInfoUtils.getLoginInfoFromSDCard(app)) {
            sb.append(info.getU()).append(':').append(info.getP()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void addMovesToTheTopAndDeleteForgetsTheLastLogin() {
        LoginInfoUtils.addLoginInfoToSDCard(app, "alice", "pa", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "bob", "pb", false);
        LoginInfoUtils.addLoginInfoToSDCard(app, "alice", "pa2", true);
        // Re-adding alice drops her old entry and appends a new one with pa2, so she now comes
        // after bob; bob was saved with false and shows no password.
        assertEquals("bob: alice:pa2", names());

        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFromSDCard(app);
        // The last login is alice, the most recent add, and her newest password is also stored
        // under eltator_password.
        assertEquals("alice", LoginInfoUtils.getLastLoginInfo(app, list).getU());
        assertEquals("pa2", TwUtils.getStringKeyForValue(app, "eltator_password"));

        LoginInfoUtils.delAccountFromSDCard(app, "alice");
        assertEquals("bob:", names());
        assertFalse(LoginInfoUtils.isHaveAccountFromSDCard(app, "alice"));
        // Deleting the account that logged in last also clears the stored eltator_account value.
        assertTrue(TwUtils.getStringKeyForValue(app, "eltator_account").isEmpty());
        assertEquals("bob", LoginInfoUtils.getLastLoginInfo(app, LoginInfoUtils.getLoginInfoFromSDCard(app)).getU());

        LoginInfoUtils.delAccountFromSDCard(app, "bob");
        // Once the list is empty, there is no last login and the lookup returns null.
        assertNull(LoginInfoUtils.getLastLoginInfo(app, LoginInfoUtils.getLoginInfoFromSDCard(app)));
    }

    @Test
    public void addRInfoFindsPackagedResourcesByName() {
        // The two-argument addRInfo takes no context, so the static context is set for it, and the
        // line below checks that it matches the form that takes one.
        TwBaseInfo.gContext = app;
        int layout = TwUtils.addRInfo("layout", "eltator_dialog_login");
        assertTrue(layout > 0);
        assertEquals(layout, TwUtils.addRInfo(app, "layout", "eltator_dialog_login"));
        assertTrue(TwUtils.addRInfo(app, "id", "eltator_account_login_ev") > 0);
        // An unknown name yields 0 rather than an exception.
        assertEquals(0, TwUtils.addRInfo(app, "layout", "eltator_no_such_layout"));
    }
}
