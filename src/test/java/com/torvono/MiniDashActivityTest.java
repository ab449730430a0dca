/*
 * Drives MiniDashActivity under Robolectric and checks what the Java side hands to native code,
 * using the lines logged under the TorvoNoEngine tag. Most tests start the game with
 * MiniDashLauncher.launch, which sets the activity up, gives it focus and plays the surface calls
 * plus a given number of frames; the rest call the renderer directly. engine filters the log by
 * prefix, and awaitEngine polls it for lines logged on other threads. touch and coords build
 * multi-pointer events from flat x, y pairs.
 */
package com.torvono;

import static com.torvono.MiniDashLauncher.NO_GL;
import static com.torvono.MiniDashLauncher.launch;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.tapjoy.TapjoyConnect;
import com.torvono.MiniDashFreePlus.MiniDashActivity;
import com.torvono.shadows.ShadowAudioOutput;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MiniDashActivityTest {
    /** The engine stand-in's log lines that start with prefix. */
    static List<String> engine(String prefix) {
        List<String> found = new ArrayList<>();
        // The log holds every line since the test began, so each result lists all matches in
        // logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TorvoNoEngine")) {
            // This is a prefix match, so a shorter name also returns lines for longer names that
            // start with it.
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Waits for a line that the render thread logs. */
    static void awaitEngine(String line) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, and then asserts, so a missing line
        // fails with that line as its message.
        for (int i = 0; i < 200 && !engine(line).contains(line); i++) {
            Thread.sleep(10);
        }
        assertTrue(line, engine(line).contains(line));
    }

    static MotionEvent touch(int action, float... xy) {
        // Each pair of floats is one pointer, so there are xy.length / 2 pointers and an odd
        // trailing value is dropped.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes: 0, 1, and so on.
            properties[i].id = i;
        }
        // Meta state, button state, device, edge flags, source and flags are all zero and
        // precision is 1; only the action and the pointers vary.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords(xy), 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static MotionEvent.PointerCoords[] coords(float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // Pair i becomes pointer i: for (10, 20, 30, 40), pointer 0 is at (10, 20) and pointer
            // 1 at (30, 40).
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return coords;
    }

    @Test
    public void launchReachesEngineAndConnectsPlugins() {
        // launch(0) draws no frames, so only the launch-time calls have reached the engine.
        MiniDashActivity activity = launch(0).get();
        assertEquals(asList("ndkGameSetActivityName com.torvono.MiniDashFreePlus.MiniDashActivity"),
                engine("ndkGameSetActivityName"));
        assertEquals(asList("ndkGameSetAPKPath " + activity.getApplicationInfo().sourceDir), engine("ndkGameSetAPKPath"));
        assertEquals(asList("ndkGameSetSaveDirPath " + activity.getFilesDir().getAbsolutePath()),
                engine("ndkGameSetSaveDirPath"));
        assertEquals(asList("ndkGameAudioSetSampleRate 22050"), engine("ndkGameAudioSetSampleRate"));
        assertEquals("YOUR_CHARTBOOST_APP_ID", Chartboost.sharedChartboost().appId);
        assertEquals("YOUR_TAPJOY_APP_ID", TapjoyConnect.getTapjoyConnectInstance().appId);
    }

    @Test
    public void renderLoopSendsTheLatestSizeAfterTwoFramesThenAtOnce() {
        // Built without launch, so the surface calls below are the first ones the renderer gets.
        TorvoNoEngineActivity activity = Robolectric.buildActivity(MiniDashActivity.class).setup().get();
        EngineGLRenderer renderer = activity.mGLView.mRenderer;
        // Shown before the first frame so the test can see when the renderer hides it.
        TorvoNoEngineActivity.ShowRestoreDialog();
        renderer.onSurfaceCreated(NO_GL, null);
        renderer.onSurfaceChanged(NO_GL, 640, 360);
        // There are two size changes before any frame, and only the later one, 800 by 480, may
        // reach the engine.
        renderer.onSurfaceChanged(NO_GL, 800, 480);
        // The first frame only initialises the game; the size is held back and the restore dialog
        // stays open.
        renderer.onDrawFrame(NO_GL);
        assertEquals(asList("ndkGameInit"), engine("ndkGameInit"));
        assertEquals(asList(), engine("ndkGameResize"));
        assertTrue(activity.mRestoreDlg.isShowing());
        // The second frame sends the latest size, and OnAfterGameInit then dismisses the dialog.
        renderer.onDrawFrame(NO_GL);
        assertEquals(asList("ndkGameResize 800 480"), engine("ndkGameResize"));
        assertNull(activity.mRestoreDlg);
        // Once the game is running, a size change is sent at once without waiting for a frame.
        renderer.onSurfaceChanged(NO_GL, 1024, 600);
        assertEquals("ndkGameResize 1024 600", engine("ndkGameResize").get(1));

        // A fresh renderer with a 0 by 0 surface sends no resize even after two frames, so the
        // count stays at the two lines above.
        EngineGLRenderer zeroSized = new EngineGLRenderer();
        zeroSized.onSurfaceChanged(NO_GL, 0, 0);
        zeroSized.onDrawFrame(NO_GL);
        zeroSized.onDrawFrame(NO_GL);
        assertEquals(2, engine("ndkGameResize").size());
    }

    @Test
    public void renderFailureDestroysTheGameAndFinishes() throws Exception {
        TorvoNoEngineActivity activity = launch(3).get();
        // ndkGameDestroy is private, so reflection calls it directly. The next frame then ends the
        // game a second time, shown by the second log line, and finishes the activity.
        Method engineDestroy = EngineGLSurfaceView.class.getDeclaredMethod("ndkGameDestroy");
        engineDestroy.setAccessible(true);
        engineDestroy.invoke(null);
        activity.mGLView.mRenderer.onDrawFrame(NO_GL);
        assertEquals(2, engine("ndkGameDestroy").size());
        assertTrue(activity.isFinishing());
        assertNull(TorvoNoEngineActivity.static_activity_ref);
    }

    @Test
    public void touchesReachTheEngineAndKeepTheScreenOn() {
        TorvoNoEngineActivity activity = launch(3).get();
        EngineGLSurfaceView view = activity.mGLView;
        // A non-primary pointer's action carries its index in the bits above
        // ACTION_POINTER_INDEX_SHIFT; 1 << shift selects index 1.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 10, 20, 30, 40));
        MotionEvent move = touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        // addBatch makes (12, 22, 32, 42) current and leaves (11, 21, 31, 41) as history, so the
        // move yields two lines per pointer, history first.
        move.addBatch(10, coords(12, 22, 32, 42), 0);
        view.dispatchTouchEvent(move);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 12, 22, 32, 42));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 23));
        // The last field is the kind: 1 for down, 3 for move, 2 for up. A pointer-up sends only
        // the pointer that left, and cancel is sent as an up.
        assertEquals(asList("ndkGameNotifyPointerEvent 0 10 20 1", "ndkGameNotifyPointerEvent 1 30 40 1",
                "ndkGameNotifyPointerEvent 0 11 21 3", "ndkGameNotifyPointerEvent 1 31 41 3",
                "ndkGameNotifyPointerEvent 0 12 22 3", "ndkGameNotifyPointerEvent 1 32 42 3",
                "ndkGameNotifyPointerEvent 1 32 42 2", "ndkGameNotifyPointerEvent 0 12 22 2",
                "ndkGameNotifyPointerEvent 0 13 23 2"), engine("ndkGameNotifyPointerEvent"));

        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Touches keep the screen-on flag set for 1800 frames after the last touch, and frame 1801
        // clears it.
        for (int frame = 0; frame < 1800; frame++) {
            activity.mGLView.mRenderer.onDrawFrame(NO_GL);
            assertTrue((activity.getWindow().getAttributes().flags & keepScreenOn) != 0);
        }
        activity.mGLView.mRenderer.onDrawFrame(NO_GL);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepScreenOn);
    }

    @Test
    public void ignoredHistoryTouchesSendOnlyTheCurrentMove() {
        TorvoNoEngineActivity activity = launch(0).get();
        // With history ignored, only the current point (12, 22) is sent and the history point (11,
        // 21) is dropped.
        activity.m_bIgnoreHistoryTouches = true;
        MotionEvent move = touch(MotionEvent.ACTION_MOVE, 11, 21);
        move.addBatch(10, coords(12, 22), 0);
        new EngineGLSurfaceView(activity, null).dispatchTouchEvent(move);
        assertEquals(asList("ndkGameNotifyPointerEvent 0 12 22 3"), engine("ndkGameNotifyPointerEvent"));
    }

    @Test
    public void tiltReachesTheEngineOnlyWhileResumed() {
        // The accelerometer is added to the shadow manager before launch so that onResume finds a
        // default sensor to register.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<MiniDashActivity> game = launch(0);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 9.5f}).build());
        assertEquals(asList("ndkGameSetAccelerometer 1 2 9.5"), engine("ndkGameSetAccelerometer"));
        // Pausing unregisters the listener, so no further events can reach the engine.
        game.pause();
        assertFalse(shadowOf(sensors).hasListener(game.get()));
    }

    @Test
    public void focusAndPausePauseTheGameAndAudio() {
        List<String> pluginCalls = new ArrayList<>();
        ActivityController<MiniDashActivity> game = Robolectric.buildActivity(MiniDashActivity.class);
        // Added before setup so the proxy sees onCreate. It records each method name and answers
        // false to onBackPressed and null to the rest.
        game.get().m_Plugins.add((PluginAPI) Proxy.newProxyInstance(PluginAPI.class.getClassLoader(),
                new Class<?>[] {PluginAPI.class}, (proxy, method, args) -> {
                    pluginCalls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        TorvoNoEngineActivity activity = game.setup().get();
        // Losing focus logs a pause of 1, and regaining focus logs 0.
        game.windowFocusChanged(false);
        assertTrue(activity.mAudioRunnable.IsPaused());
        game.windowFocusChanged(true);
        assertFalse(activity.mAudioRunnable.IsPaused());
        assertEquals(asList("ndkGameSetPaused 1", "ndkGameSetPaused 0"), engine("ndkGameSetPaused"));
        game.saveInstanceState(new Bundle());
        activity.onActivityResult(1, 2, null);
        // onPause clears mHasFocus, so pausing pauses again even while the window still has focus,
        // and a third line with 1 appears.
        game.pause();
        assertTrue(activity.mAudioRunnable.IsPaused());
        assertEquals("ndkGameSetPaused 1", engine("ndkGameSetPaused").get(2));
        game.stop().destroy();
        // Focus changes are not plugin callbacks, so only lifecycle calls appear here, in order.
        assertEquals(asList("onCreate", "onStart", "onResume", "onSaveInstanceState", "onActivityResult",
                "onPause", "onStop", "onDestroy"), pluginCalls);
    }

    @Test
    public void backWithNoPluginHandlingItClosesTheApp() {
        TorvoNoEngineActivity activity = launch(0).get();
        // With no ad shown, no plugin claims back, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreDialogShowsOnceAndHides() {
        TorvoNoEngineActivity activity = launch(0).get();
        TorvoNoEngineActivity.ShowRestoreDialog();
        ProgressDialog first = (ProgressDialog) activity.mRestoreDlg;
        // Showing again dismisses the first dialog before opening the second.
        TorvoNoEngineActivity.ShowRestoreDialog();
        ProgressDialog second = (ProgressDialog) activity.mRestoreDlg;
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // The caption comes from MiniDashActivity, and the text is the default mRestoreDlgText.
        assertEquals("Mini Dash Free+", shadowOf(second).getTitle());
        assertEquals("Reloading Assets", shadowOf(second).getMessage());
        TorvoNoEngineActivity.HideRestoreDialog();
        assertFalse(second.isShowing());
        assertNull(activity.mRestoreDlg);
    }

    @Test
    public void purchasesAnswerUnpaidUntilTheSkuIsBought() {
        TorvoNoEngineActivity activity = launch(0).get();
        // onCreate builds billing from the activity's key and debug flag.
        assertEquals(activity.m_sBillingBase64EncodedPublicKey, activity.mBilling.publicKey);
        assertFalse(activity.mBilling.debug);
        // Before the SKU is bought, a purchase reports failure (0) and restoring reports nothing.
        TorvoNoEngineActivity.TryToPurchase("coins_100");
        TorvoNoEngineActivity.TryToRestorePurchases();
        assertEquals(asList("ndkOnBillingFinished 0 coins_100"), engine("ndkOnBillingFinished"));
        // Once the SKU is marked bought, both purchase and restore report success (1).
        activity.mBilling.markBought("coins_100");
        TorvoNoEngineActivity.TryToPurchase("coins_100");
        TorvoNoEngineActivity.TryToRestorePurchases();
        assertEquals(asList("ndkOnBillingFinished 0 coins_100", "ndkOnBillingFinished 1 coins_100",
                "ndkOnBillingFinished 1 coins_100"), engine("ndkOnBillingFinished"));
    }

    @Test
    public void audioFillsWholeBuffersWhilePlayingAndStopsWhenPaused() throws Exception {
        // Set before launch so the track is built with it; the writes are expected to be exactly
        // this size.
        ShadowAudioTrack.setMinBufferSize(3000);
        ActivityController<MiniDashActivity> game = launch(0);
        // mTrack is private, so reflection fetches the track the thread writes to; its shadow
        // counts the writes.
        Field trackField = AudioTrackThread.class.getDeclaredField("mTrack");
        trackField.setAccessible(true);
        TorvoNoEngineActivity activity = game.get();
        ShadowAudioOutput output = Shadow.extract((AudioTrack) trackField.get(activity.mAudioRunnable));
        for (int i = 0; i < 200 && output.writes == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(3000, output.lastWriteSize);
        // With retries failing, writes must keep coming: a failed buffer is abandoned instead of
        // stalling the thread.
        output.failRetries = true;
        int before = output.writes;
        for (int i = 0; i < 200 && output.writes < before + 3; i++) {
            Thread.sleep(10);
        }
        assertTrue("a failed retry abandons its buffer", output.writes >= before + 3);
        // After the pause, the write count must not change over the next 300 ms.
        game.pause();
        int writes = output.writes;
        Thread.sleep(300);
        assertEquals(writes, output.writes);
    }

    @Test
    public void closeDestroysTheGameOnTheRenderThread() throws InterruptedException {
        ActivityController<MiniDashActivity> game = launch(3);
        // The game is destroyed on the render thread, so the test waits for its log line instead
        // of checking at once.
        game.pause().stop().destroy();
        awaitEngine("ndkGameDestroy");
        assertNull(TorvoNoEngineActivity.static_activity_ref);
        // MiniDashActivity and the Chartboost plugin also drop their references to the activity on
        // destroy.
        assertNull(MiniDashActivity.my_static_activity_ref);
        assertNull(Chartboost.sharedChartboost().activity);
    }
}
