package com.torvono;

import android.view.MotionEvent;

import com.torvono.MiniDashFreePlus.MiniDashActivity;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, and plays the render thread's part, which no GL thread draws
 * under Robolectric. Run it with: mvn -B test -Dtest=MiniDashLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class MiniDashLauncher {
    /** A GL10 that does nothing. */
    static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    /** Launches MiniDashActivity, as the launcher does, and plays the render thread's part. */
    static ActivityController<MiniDashActivity> launch(int frames) {
        // Focus is given as the window would get it, so the game starts unpaused.
        ActivityController<MiniDashActivity> game =
                Robolectric.buildActivity(MiniDashActivity.class).setup().windowFocusChanged(true);
        TorvoNoEngineActivity activity = game.get();
        EngineGLRenderer renderer = activity.mGLView.mRenderer;
        // The first frame inits the game and the second sends 800x480, so launch(3) leaves one
        // running frame.
        renderer.onSurfaceCreated(NO_GL, null);
        renderer.onSurfaceChanged(NO_GL, 800, 480);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(NO_GL);
        }
        return game;
    }

    @Test
    public void start() throws InterruptedException {
        // Prints the engine's log lines to the console.
        ShadowLog.stream = System.out;
        ActivityController<MiniDashActivity> game = launch(3);
        EngineGLSurfaceView view = ((TorvoNoEngineActivity) game.get()).mGLView;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 240, 0));
        game.pause().stop().destroy();
        Thread.sleep(500); // the render thread destroys the game
    }
}
