package com.eltator.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltator.example.GameActivity;
import com.eltator.game.sdk.TWSDK;
import com.eltator.stub.server.GameServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Brings up the game-server stand-in and the example game as the README's start does, and records
 * what the game's listener hears.
 */
public final class SdkHarness {

    public final GameServerStandIn server;
    /**
     * Each listener call as one string: "result <code>", "login <result>" or "logout".
     */
    public final List<String> heard = new ArrayList<>();
    public ActivityController<GameActivity> controller;
    public GameActivity activity;

    public SdkHarness() {
        // Cleared first, so nothing set up by an earlier test carries into this one.
        resetSingletons();
        server = GameServerStandIn.start(0);
        // Set before any launch(); close() clears it again.
        System.setProperty("eltator.server", server.url());
    }

    /** Launches the example game; the SDK's init starts from its onCreate. */
    public SdkHarness launch() {
        // Granted before setup(), because the SDK's init runs from onCreate.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The wrapper forwards to the listener already set, so it can only be installed after
        // setup(); anything heard during setup() is not recorded.
        recordListener();
        return this;
    }

    /** Launches the game, accepts the agreement and waits for the SDK's init result. */
    public SdkHarness launchAndAccept() {
        launch();
        click(awaitDialog("TwAgreementDialog"), "eltator_btn_accept");
        // Init reports code 1 once the agreement is accepted.
        await(() -> heard.contains("result 1"));
        return this;
    }

    /**
     * Adds an account, opens the login dialog (the phone view on a fresh install), goes to the
     * account view and signs in with it.
     */
    public SdkHarness login(String uname, String pwd) {
        server.addAccount(uname, pwd, null);
        TWSDK.getInstance().login();
        DialogFragment dialog = awaitDialog("logindialog");
        // Waits for the switch to the account view to exist, since the dialog opens on the phone
        // view.
        await(() -> view(dialog, "eltator_ll_account_login") != null);
        click(dialog, "eltator_ll_account_login");
        accountLogin(dialog, uname, pwd);
        await(() -> heard.stream().anyMatch(s -> s.startsWith("login ")));
        return this;
    }

    /** Fills the account view of the login dialog, ticks the agreement and taps login. */
    public void accountLogin(DialogFragment dialog, String uname, String pwd) {
        ((TextView) view(dialog, "eltator_account_login_ev")).setText(uname);
        ((TextView) view(dialog, "eltator_account_login_ev_pwd")).setText(pwd);
        ((android.widget.CheckBox) view(dialog, "eltator_cb_accept_agreement")).setChecked(true);
        click(dialog, "eltator_phone_login_btn");
    }

    /**
     * Taps the float ball (twice when the first tap only brings a shrunk ball back) and returns
     * the user-centre menu it opens.
     */
    public DialogFragment openMenu() {
        await(() -> com.eltator.gamesdk.floatView.TwFloatView.getInstance().isShowing()
                && fragment("HomeMenuDialogFragment") == null);
        tapBall();
        // A first tap on a shrunk ball only restores it, so a second tap opens the menu.
        if (fragment("HomeMenuDialogFragment") == null) {
            tapBall();
        }
        return awaitDialog("HomeMenuDialogFragment");
    }

    private void tapBall() {
        View ball = com.eltator.gamesdk.floatView.TwFloatView.getInstance().getContentView().findViewById(id("img_floatwindows"));
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            // A down and an up at (5, 5), with the main looper run after each, so the ball reacts
            // as to a tap.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, 5, 5, 0);
            ball.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void close() {
        server.stop();
        System.clearProperty("eltator.server");
    }

    public int id(String name) {
        return resId("id", name);
    }

    public int resId(String type, String name) {
        // Gives 0 when the name is unknown.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /** Runs the main looper and waits (at most 10 s) until the condition holds. */
    public void await(BooleanSupplier condition) {
        // Wall-clock limit, not looper time: background threads such as HTTP need real time, hence
        // the 10 ms sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The failure message lists what the listener heard and what the server saw.
            assertTrue("timed out; heard " + heard + ", server saw " + server.requests(),
                    System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the SDK has no request in flight and the answers have run on the main thread, so
     * that no answer to an earlier request arrives after the next step.
     */
    public void awaitAnswers() {
        try {
            Field f = com.eltator.gamesdk.net.http.TwHttpUtils.class.getDeclaredField("executor");
            f.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor http =
                    (java.util.concurrent.ThreadPoolExecutor) f.get(com.eltator.gamesdk.net.http.TwHttpUtils.getInstance());
            // No HTTP task running; then the main looper runs the answers those tasks posted.
            await(() -> http.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper's delayed tasks up to the given time from now. */
    public void advance(long millis) {
        // Moves the shared clock and runs main-looper tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Puts an app (WeChat, Alipay) on the device, as far as the SDK's installed check sees. */
    public void install(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        // Makes the package manager report the package as installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Waits for the SDK to start an activity (a pay page, say) and returns its intent. */
    public android.content.Intent awaitStarted() {
        android.content.Intent[] started = new android.content.Intent[1];
        // getNextStartedActivity consumes the intent, so the one found is kept in the array.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    public DialogFragment awaitDialog(String tag) {
        // Waits until the dialog is showing, not only added to the fragment manager.
        await(() -> fragment(tag) instanceof DialogFragment && ((DialogFragment) fragment(tag)).getDialog() != null
                && ((DialogFragment) fragment(tag)).getDialog().isShowing());
        return (DialogFragment) fragment(tag);
    }

    public View view(DialogFragment dialog, String idName) {
        // Looks in the dialog's own window, not the activity's views.
        return dialog.getDialog().getWindow().getDecorView().findViewById(id(idName));
    }

    public void click(DialogFragment dialog, String idName) {
        View v = view(dialog, idName);
        assertTrue("no view " + idName, v != null);
        v.performClick();
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity activity() {
        return activity;
    }

    private void recordListener() {
        try {
            Field f = TWSDK.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // Keeps the game's own listener; every call is recorded and then passed on to it.
            final TWSDK.SDKListener game = (TWSDK.SDKListener) f.get(TWSDK.getInstance());
            f.set(TWSDK.getInstance(), new TWSDK.SDKListener() {
                @Override
                public void onResult(int code, String msg) {
                    heard.add("result " + code);
                    game.onResult(code, msg);
                }

                @Override
                public void onLoginResult(String result) {
                    heard.add("login " + result);
                    game.onLoginResult(result);
                }

                @Override
                public void onLogout() {
                    heard.add("logout");
                    game.onLogout();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK keeps its state in static singletons, as a game process does for its whole life; each
     * test starts a new "process" by clearing them.
     */
    private static void resetSingletons() {
        try {
            Field worker = TWSDK.class.getDeclaredField("mWorker");
            worker.setAccessible(true);
            Field instance = TWSDK.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object sdk = instance.get(null);
            // The worker is a HandlerThread; quitting it before its reference is nulled stops the
            // last test's retries, which nothing could reach afterwards.
            if (sdk != null && worker.get(sdk) != null) {
                ((android.os.HandlerThread) worker.get(sdk)).quit();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String[] classes = {"com.eltator.game.sdk.TWSDK", "com.eltator.game.sdk.connect.TwConnectSDK",
                "com.eltator.game.sdk.plugin.SDKPlugin", "com.eltator.gamesdk.internal.user.TwLoginControl",
                "com.eltator.gamesdk.internal.user.TwControlCenter", "com.eltator.gamesdk.floatView.TwFloatView",
                "com.eltator.gamesdk.status.TwBaseInfo", "com.eltator.gamesdk.logreport.LogReportUtils",
                "com.eltator.gamesdk.utils.LoginInfoUtils", "com.eltator.gamesdk.worker.TwWorker",
                "com.eltator.gamesdk.base.dialog.TwCommomDialog", "com.eltator.gamesdk.dialog.ShowDefaultDialog",
                "com.eltator.gamesdk.internal.user.BindPhoneSwitchManager", "com.eltator.gamesdk.sql.utils.OrderDbUtils",
                "com.eltator.gamesdk.deeplink.floatlink.TwDeeplinkFloat", "com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy"};
        for (String name : classes) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only static, non-final reference fields are nulled; finals and primitives
                    // keep their values, so those are reset by hand below.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Given a fresh empty session object in place of the null left by the loop.
        com.eltator.gamesdk.status.TwBaseInfo.gSessionObj = new com.eltator.gamesdk.net.model.LoginReturn();
        com.eltator.gamesdk.dialog.TwAntiOauthNoticeDialog.isShowing = false;
        try {
            // With defaultInstance null, getDefault() builds a new bus, dropping the earlier
            // test's subscribers.
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // Final list, so it is cleared in place.
            Field inner = com.eltator.gamesdk.utils.LoginInfoUtils.class.getDeclaredField("sInnerLoginInfo");
            inner.setAccessible(true);
            ((List<?>) inner.get(null)).clear();
            Field clicks = com.eltator.gamesdk.utils.IsFastClickUtils.class.getDeclaredField("LAST_CLICK_TIMES");
            clicks.setAccessible(true);
            ((java.util.Map<?, ?>) clicks.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
