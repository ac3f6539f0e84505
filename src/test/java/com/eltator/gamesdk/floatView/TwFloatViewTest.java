/*
 * Tests the float ball that login shows through the TwFloatView singleton. It covers the ball's
 * window position, dragging and edge snapping, shrinking and tap handling, hiding around the menu
 * and pause, the mixSdk web page, showBuoy, flip-to-hide and removal on logout. The ball view and
 * its WindowManager params are read through the singleton's content view. Touches are dispatched
 * straight to that view, and the main looper is idled after each touch so posted work runs.
 * Changes to uiConfig and stored preferences must happen before start(), because login reads them
 * when it shows the ball. setUp clears the flip helper's singleton state by reflection before each
 * test.
 */
package com.eltator.gamesdk.floatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Map;

/** The float ball as login starts it: position, drag, shrink, taps, hiding, flip-to-hide, logout. */
@RunWith(RobolectricTestRunner.class)
public class TwFloatViewTest {

    private final SdkHarness sdk = new SdkHarness();

    @Before
    public void setUp() throws Exception {
        // the flip helper is a process-wide singleton: a new "process" starts without its sensor
        for (String name : new String[]{"mSensorManager", "mGsensor", "mContext", "mScreenOnReceiver", "mSensorCallback"}) {
            Field f = TurnHideSensorUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(TurnHideSensorUtils.getInstance(), null);
        }
        // mReverseDownFlg and the hide value are set back as well, so state left by an earlier
        // test's flips cannot carry over.
        TurnHideSensorUtils.getInstance().mReverseDownFlg = -1;
        TurnHideSensorUtils.getInstance().setHideValue(false);
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void loginShowsTheBallWhereTheMetaDataSaysAndLogoutRemovesIt() {
        start();
        // example meta-data FLOATVIEWSTATE=left: left edge, two thirds down
        assertEquals(0, params().x);
        // Two thirds down with integer division done first. For example, a height of 800 gives 800
        // / 3 = 266, then 266 * 2 = 532, not 533.
        assertEquals(sdk.activity.getResources().getDisplayMetrics().heightPixels / 3 * 2, params().y);
        assertEquals(View.VISIBLE, ball().getVisibility());

        TWSDK.getInstance().logout();
        // Logout removes the ball asynchronously, so the test waits until it is no longer showing.
        sdk.await(() -> !TwFloatView.getInstance().isShowing());
        assertTrue(sdk.heard.contains("logout"));
    }

    @Test
    public void draggedBallFollowsTheFingerAndSnapsToTheNearestEdge() {
        start();
        int y = params().y;
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        // Pressed at (10, 300) and moved to (100, 200), the offset is (+90, -100). From x 0 the
        // ball goes to 90 and y drops by 100.
        assertEquals(90, params().x);
        assertEquals(y - 100, params().y);
        touch(MotionEvent.ACTION_UP, 100, 200);
        // On release the ball returns to x 0, the nearer edge, while keeping the dragged y.
        assertEquals(0, params().x);
        assertEquals(y - 100, params().y);
        // A drag that ends in ACTION_UP must not count as a tap that opens the menu.
        assertNull(sdk.fragment("HomeMenuDialogFragment"));
    }

    @Test
    public void ballShrinksAfterItsDelayAndATapBringsItBackThenOpensTheMenu() {
        start();
        // The drawable's constant state identifies the background. A different one after the delay
        // means the ball has shrunk.
        Object normal = ball().getBackground().getConstantState();
        sdk.await(() -> ball().getBackground().getConstantState() != normal);
        tap();
        // The first tap on a shrunk ball only restores the normal background and opens nothing;
        // the second tap opens the menu.
        assertEquals(normal, ball().getBackground().getConstantState());
        assertNull(sdk.fragment("HomeMenuDialogFragment"));
        tap();
        sdk.awaitDialog("HomeMenuDialogFragment");
    }

    @Test
    public void cancelledTouchOnTheShrunkBallLeavesTheNextTapOpeningTheMenu() {
        start();
        Object normal = ball().getBackground().getConstantState();
        sdk.await(() -> ball().getBackground().getConstantState() != normal);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // A cancelled press on the shrunk ball must not leave state that swallows the following
        // tap.
        touch(MotionEvent.ACTION_CANCEL, 5, 5);
        tap();
        sdk.awaitDialog("HomeMenuDialogFragment");
    }

    @Test
    public void ballHidesWhileTheMenuShowsAndOnPauseAndComesBack() {
        start();
        openMenu();
        assertEquals(View.INVISIBLE, ball().getVisibility());
        sdk.click(sdk.awaitDialog("HomeMenuDialogFragment"), "eltator_iv_close");
        sdk.await(() -> sdk.fragment("HomeMenuDialogFragment") == null);
        assertEquals(View.VISIBLE, ball().getVisibility());

        sdk.controller.pause();
        // Pausing the activity hides the ball and resuming shows it again.
        assertEquals(View.INVISIBLE, ball().getVisibility());
        sdk.controller.resume();
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void mixSdkConfigSendsTheTapToItsWebPage() {
        Map<String, Object> ui = uiConfig();
        // Put into the init data before start(), since login reads uiConfig when it sets up the
        // ball.
        ui.put("useMixSdk", 1);
        ui.put("mixSdkUrl", sdk.server.url() + "/mix.html");
        start();
        tap();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        if (shadowOf(sdk.activity).peekNextStartedActivity() == null) {
            tap(); // the first tap only brings a shrunk ball back
        }
        Intent page = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(sdk.server.url() + "/mix.html", page.getStringExtra("url"));
        assertNull(sdk.fragment("HomeMenuDialogFragment"));
    }

    @Test
    public void showBuoyOffKeepsTheBallHiddenAfterTheMenu() {
        uiConfig().put("showBuoy", 0);
        start();
        // With showBuoy 0 the ball starts invisible and stays so after the menu closes, after
        // pause and resume, and after flips.
        assertEquals(View.INVISIBLE, ball().getVisibility());
        openMenu();
        sdk.click(sdk.awaitDialog("HomeMenuDialogFragment"), "eltator_iv_close");
        sdk.await(() -> sdk.fragment("HomeMenuDialogFragment") == null);
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    @Test
    public void flippingThePhoneHidesAndShowsTheBallOnceThePlayerTurnedItOn() {
        // The accelerometer is added before start() so the flip helper can find a sensor when
        // login sets it up.
        ShadowSensorManager shadowSensors = accelerometer();
        start();
        flip(shadowSensors);
        assertEquals("not turned on: flipping changes nothing", View.VISIBLE, ball().getVisibility());

        openMenu();
        android.app.DialogFragment menu = sdk.awaitDialog("HomeMenuDialogFragment");
        // These menu clicks turn flip-to-hide on; closing the menu then leaves the ball hidden.
        sdk.click(menu, "eltator_rl_hide_float_view");
        sdk.click(menu, "eltator_btn_start_hide");
        sdk.click(menu, "eltator_iv_close");
        sdk.await(() -> sdk.fragment("HomeMenuDialogFragment") == null);
        assertEquals("turning it on hides the ball", View.INVISIBLE, ball().getVisibility());
        flip(shadowSensors);
        // Once it is on, each flip toggles the ball: the first shows it, the next hides it again.
        assertEquals(View.VISIBLE, ball().getVisibility());
        flip(shadowSensors);
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    @Test
    public void showBuoyOffKeepsTheBallHiddenAfterPauseAndResume() {
        uiConfig().put("showBuoy", 0);
        start();
        sdk.controller.pause().resume();
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    @Test
    public void showBuoyOffKeepsTheBallHiddenWhenAFlipWouldShowIt() {
        ShadowSensorManager shadowSensors = accelerometer();
        // flip-to-hide was turned on in an earlier run
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), SPUtils.SUPPORTSENSOR, true);
        uiConfig().put("showBuoy", 0);
        start();
        flip(shadowSensors);
        flip(shadowSensors);
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    /** Puts an accelerometer on the device, as the flip-to-hide feature needs. */
    private ShadowSensorManager accelerometer() {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return shadowSensors;
    }

    private void start() {
        sdk.launchAndAccept().login("player01", "secret1");
        sdk.await(() -> TwFloatView.getInstance().isShowing());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> uiConfig() {
        return (Map<String, Object>) sdk.server.initData.get("uiConfig");
    }

    private View ball() {
        return TwFloatView.getInstance().getContentView().findViewById(sdk.id("img_floatwindows"));
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) TwFloatView.getInstance().getContentView().getRootView().getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are given straight to obtain, and the event is dispatched to the ball view
        // alone. It is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        ball().dispatchTouchEvent(e);
        e.recycle();
        // Idling the main looper runs anything the touch posted, so the asserts that follow see
        // its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
    }

    private void openMenu() {
        tap();
        if (sdk.fragment("HomeMenuDialogFragment") == null) {
            tap(); // the first tap only brings a shrunk ball back
        }
        sdk.awaitDialog("HomeMenuDialogFragment");
    }

    /** Face down, then face up again within the flip time. */
    private void flip(ShadowSensorManager sensors) {
        sensors.sendSensorEventToListeners(event(-9.9f));
        // Both events are sent with no time passing between them, so they fall within the flip
        // time.
        sensors.sendSensorEventToListeners(event(9.9f));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private SensorEvent event(float z) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, z}).build();
    }
}
