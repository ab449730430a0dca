/*
 * Checks TorvoNoEngineNativeActivity through ExampleNativeGame under Robolectric, reading the
 * engine's log lines with MiniDashActivityTest.engine. launch only runs setup, without the focus
 * change that MiniDashLauncher adds. The tests cover the settings passed at launch, pausing on
 * focus and while the license check holds the game, the keypad device check, opening and fetching
 * URLs, the restore dialog, and process end on destroy.
 */
package com.torvono;

import static com.torvono.MiniDashActivityTest.engine;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityHostTest {
    static ActivityController<ExampleNativeGame> launch() {
        return Robolectric.buildActivity(ExampleNativeGame.class).setup();
    }

    @Test
    public void launchHandsTheGameItsSettings() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1610612736 bytes divided by 1048576 gives the 1536 megabytes asserted below.
        memory.availMem = 1610612736L;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ExampleNativeGame game = launch().get();
        assertEquals(asList("ndkGameSetActivityName com.torvono.ExampleNativeGame"), engine("ndkGameSetActivityName"));
        assertEquals(asList("ndkGameSetAppClassLoader " + ExampleNativeGame.class.getClassLoader()),
                engine("ndkGameSetAppClassLoader"));
        assertEquals(asList("ndkGameSetFreeRAMInMb 1536"), engine("ndkGameSetFreeRAMInMb"));
        assertEquals(asList("ndkGameSetAPKPath " + game.getApplicationInfo().sourceDir), engine("ndkGameSetAPKPath"));
        assertEquals(asList("ndkGameSetSaveDirPath " + game.getFilesDir().getAbsolutePath()), engine("ndkGameSetSaveDirPath"));
        assertEquals(asList("ndkGameSetIsXperiaPlay 0"), engine("ndkGameSetIsXperiaPlay"));
        assertEquals(asList("ndkGameAudioSetSampleRate 22050"), engine("ndkGameAudioSetSampleRate"));
    }

    @Test
    public void focusPausesTheGameUnlessTheLicenseCheckHoldsIt() {
        ActivityController<ExampleNativeGame> controller = launch();
        ExampleNativeGame game = controller.get();
        controller.windowFocusChanged(false);
        assertTrue(game.mAudioRunnable.IsPaused());
        controller.windowFocusChanged(true);
        assertFalse(game.mAudioRunnable.IsPaused());
        // With this flag set, even gaining focus keeps the game and audio paused, which logs a
        // third 1.
        game.m_bPauseGameWhileCheckingLicense = true;
        controller.windowFocusChanged(true);
        assertTrue(game.mAudioRunnable.IsPaused());
        assertEquals(asList("ndkGameSetPaused 1", "ndkGameSetPaused 0", "ndkGameSetPaused 1"),
                engine("ndkGameSetPaused"));
    }

    @Test
    public void xperiaPlayKeypadIsReportedOnlyOnThatDevice() {
        // This manufacturer with this model reports 0; only the second model below reports 1.
        ShadowBuild.setManufacturer("Sony Ericsson");
        ShadowBuild.setModel("X10");
        launch();
        assertEquals(asList("ndkGameSetIsXperiaPlay 0"), engine("ndkGameSetIsXperiaPlay"));
        ShadowBuild.setModel("R800i");
        ExampleNativeGame game = launch().get();
        // A copy of the current configuration, so only navigationHidden changes between calls.
        Configuration config = new Configuration(game.getResources().getConfiguration());
        for (int navigationHidden : new int[] {Configuration.NAVIGATIONHIDDEN_NO,
                Configuration.NAVIGATIONHIDDEN_YES, Configuration.NAVIGATIONHIDDEN_UNDEFINED}) {
            config.navigationHidden = navigationHidden;
            game.onConfigurationChanged(config);
        }
        // Launch logs a keypad value of 0. Then NAVIGATIONHIDDEN_NO reports the keypad shown (1),
        // and YES and UNDEFINED both report 0.
        assertEquals(asList("ndkGameSetIsXperiaPlay 0", "ndkGameSetIsXperiaPlay 1",
                "ndkGameSetIsXperiaPlayKeyPadShown 0", "ndkGameSetIsXperiaPlayKeyPadShown 1",
                "ndkGameSetIsXperiaPlayKeyPadShown 0", "ndkGameSetIsXperiaPlayKeyPadShown 0"),
                engine("ndkGameSetIsXperiaPlay"));
    }

    @Test
    public void openUrlStartsAViewActivity() {
        ExampleNativeGame game = launch().get();
        // The static call reaches the live activity, which starts an ACTION_VIEW intent;
        // Robolectric records it rather than opening anything.
        TorvoNoEngineNativeActivity.android_open_url("https://example.com/more");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/more", started.getDataString());
    }

    @Test
    public void getDataFromUrlFillsTheArrayOnlyWhenItFits() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes the request path, minus
        // its leading slash, as the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is the case for the bare
            // path.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        byte[] array = new byte[8];
        try {
            // The 5 bytes fit the limit of 8, so 5 is returned and the last three array bytes stay
            // zero.
            assertEquals(5, TorvoNoEngineNativeActivity.android_get_data_from_url(url + "level", array, 8));
            assertArrayEquals("level\0\0\0".getBytes(StandardCharsets.UTF_8), array);
            // A limit of 4 is below the 5-byte body, so the result is 0.
            assertEquals(0, TorvoNoEngineNativeActivity.android_get_data_from_url(url + "level", array, 4));
            // A limit of 8 is larger than the 4-byte array, so the result is 0 as well.
            assertEquals(0, TorvoNoEngineNativeActivity.android_get_data_from_url(url + "level", new byte[4], 8));
            // An empty body also gives 0.
            assertEquals(0, TorvoNoEngineNativeActivity.android_get_data_from_url(url, array, 8));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the failed connection gives 0 instead of throwing.
        assertEquals(0, TorvoNoEngineNativeActivity.android_get_data_from_url(url + "level", array, 8));
    }

    @Test
    public void restoreDialogShowsAndHides() {
        ExampleNativeGame game = launch().get();
        TorvoNoEngineNativeActivity.ShowRestoreDialog();
        assertTrue(game.mRestoreDlg.isShowing());
        // The base activity's default caption and text are used because ExampleNativeGame sets
        // neither.
        assertEquals("Restoring Game", shadowOf(game.mRestoreDlg).getTitle());
        assertEquals("Reloading Assets", shadowOf(game.mRestoreDlg).getMessage());
        TorvoNoEngineNativeActivity.HideRestoreDialog();
        assertNull(game.mRestoreDlg);
    }

    @Test
    public void destroyEndsTheProcess() {
        launch().pause().stop().destroy();
        assertNull(TorvoNoEngineNativeActivity.static_activity_ref);
        // Destroy ends the process; ShadowProcess records the kill instead of performing it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
