/*
 * Runs one Robolectric test with native graphics on a fixed 411 by 891 dp xhdpi screen and drives
 * the SDK through SdkHarness step by step: accept the agreement dialog, log in with an account
 * added on the harness server, then open payment. After each step shoot lists every window root
 * held by WindowManagerGlobal, names it through windowName and writes a PNG of it under
 * target/screens. The harness is closed in finally, so it is released even when a step throws.
 */
package com.eltator.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.testsupport.SdkHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start (README): brings up the game-server stand-in, launches the example game, and walks a
 * player through the agreement, login, the float ball and the cashier. At each step it prints the
 * SDK windows that show and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ExampleLauncher {

    /**
     * A relative path, so the PNGs land under the working directory of the test run.
     */
    private final File screens = new File("target/screens");
    private SdkHarness sdk;

    @Test
    public void start() throws Exception {
        // Creates the output folder and any missing parents before the first shot.
        screens.mkdirs();
        sdk = new SdkHarness();
        System.out.println("game server stand-in at " + sdk.server.url());
        try {
            sdk.launch();
            // Waits for the agreement dialog before shooting it; the dialog is looked up again for
            // the click.
            sdk.awaitDialog("TwAgreementDialog");
            shoot("1-agreement");
            sdk.click(sdk.awaitDialog("TwAgreementDialog"), "eltator_btn_accept");
            // Goes on only once the harness has heard "result 1" from the game's callbacks after
            // the accept.
            sdk.await(() -> sdk.heard.contains("result 1"));

            // Registers the account on sdk.server so the login below can succeed.
            sdk.server.addAccount("player01", "secret1", "13800138000");
            TWSDK.getInstance().login();
            sdk.awaitDialog("logindialog");
            // Lets 500 ms pass on the harness before the shot.
            sdk.advance(500);
            shoot("2-login");
            // Clicks the view named eltator_ll_account_login to switch to the account form, which
            // the next call fills and submits.
            sdk.click(sdk.awaitDialog("logindialog"), "eltator_ll_account_login");
            sdk.accountLogin(sdk.awaitDialog("logindialog"), "player01", "secret1");
            // Any heard message starting with "login " marks the login as reported to the game.
            sdk.await(() -> sdk.heard.stream().anyMatch(s -> s.startsWith("login ")));
            sdk.advance(1000);
            shoot("3-signed-in");

            TWPayParams params = new TWPayParams();
            // The time-based order id gives each run a distinct order.
            params.setOrderID("example" + System.currentTimeMillis());
            params.setPrice(6f);
            params.setProductName("60 diamonds");
            params.setRoleName("hero");
            params.setServerName("S1");
            TWSDK.getInstance().pay(params);
            // The cashier is the fragment tagged twPayDialog; the wait ends once it is present.
            sdk.await(() -> sdk.fragment("twPayDialog") != null);
            sdk.advance(1000);
            shoot("4-cashier");
            System.out.println("the game heard: " + sdk.heard);
        } finally {
            sdk.close();
        }
    }

    /** Prints each window that shows and writes a PNG of it. */
    private void shoot(String step) throws Exception {
        // Each window root gets a PNG numbered in list order, e.g. 2-login-0.png and
        // 2-login-1.png.
        List<View> roots = windows();
        int i = 0;
        for (View root : roots) {
            String title = windowName(root);
            File png = new File(screens, step + "-" + (i++) + ".png");
            System.out.println(step + ": window " + title + " " + root.getWidth() + "x" + root.getHeight() + " -> " + png);
            // A root that is not laid out has zero size, which createBitmap rejects, so it is only
            // printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // Filled black first so transparent parts of a window come out black in the PNG.
                bitmap.eraseColor(Color.BLACK);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
    }

    /** The SDK dialog that owns the window (by its tag and class), else the window's title. */
    private String windowName(View root) throws Exception {
        // Reads the private mAdded list of the framework FragmentManagerImpl by reflection to
        // reach every fragment added to the activity; it depends on that field name.
        Field added = android.app.FragmentManager.class.getClassLoader()
                .loadClass("android.app.FragmentManagerImpl").getDeclaredField("mAdded");
        added.setAccessible(true);
        for (Object f : (List<?>) added.get(sdk.activity.getFragmentManager())) {
            if (f instanceof android.app.DialogFragment) {
                android.app.Dialog d = ((android.app.DialogFragment) f).getDialog();
                // A DialogFragment owns this root when its dialog's decor view is the same object.
                if (d != null && d.getWindow() != null && d.getWindow().getDecorView() == root) {
                    return ((android.app.Fragment) f).getTag() + " (" + f.getClass().getSimpleName() + ")";
                }
            }
        }
        // Next checks the float ball, whose content view sits under this root.
        View ball = TwFloatView.getInstance().getContentView();
        if (ball != null && ball.getRootView() == root) {
            return "float ball (TwFloatView)";
        }
        // Otherwise uses the title from the root's window layout params, which this cast expects
        // to be WindowManager.LayoutParams.
        return String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // WindowManagerGlobal is the process-wide holder of added window roots; its private mViews
        // list is read by reflection and returned as is, not copied.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(instance);
    }
}
