/*
 * Checks the Chartboost and Tapjoy plugins that MiniDashActivity carries, reading the fields of
 * the shared Chartboost and TapjoyConnect instances. Most tests start the game with
 * MiniDashLauncher.launch. Tapjoy tests that must set plugin fields before onCreate build the
 * activity themselves and take the plugin at index 0 of m_Plugins. awaitEngine waits for awards
 * that reach the engine from another thread.
 */
package com.torvono;

import static com.torvono.MiniDashActivityTest.awaitEngine;
import static com.torvono.MiniDashActivityTest.engine;
import static com.torvono.MiniDashLauncher.launch;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.tapjoy.TapjoyConnect;
import com.torvono.ChartBoost.PluginChartBoost;
import com.torvono.MiniDashFreePlus.MiniDashActivity;
import com.torvono.Tapjoy.PluginTapjoy;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    @Test
    public void chartboostStartsASessionAndCachesAnAd() {
        MiniDashActivity activity = launch(0).get();
        Chartboost chartboost = Chartboost.sharedChartboost();
        // Starting the plugin binds the shared instance to this activity and caches an ad, so one
        // is ready right after launch.
        assertSame(activity, chartboost.activity);
        assertEquals("YOUR_CHARTBOOST_APP_SIGNATURE", chartboost.appSignature);
        assertEquals(CBLogging.Level.ALL, chartboost.getPreferences().loggingLevel);
        assertTrue(chartboost.sessionStarted);
        assertTrue(PluginChartBoost.IsAdReady());
    }

    @Test
    public void showAdFromAnotherThreadShowsItOnTheUiThread() throws Exception {
        launch(0);
        // ShowAd runs off the UI thread, so the ad stays ready until the main looper runs the work
        // it posted.
        Thread engineThread = new Thread(PluginChartBoost::ShowAd);
        engineThread.start();
        engineThread.join();
        assertTrue(PluginChartBoost.IsAdReady());
        // Idling the main looper shows the ad, so it is no longer ready.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PluginChartBoost.IsAdReady());

        Field plugin = PluginChartBoost.class.getDeclaredField("m_StaticPluginChartBoost");
        plugin.setAccessible(true);
        Object bound = plugin.get(null);
        // With the static plugin cleared, caching an ad must not mark anything ready; the binding
        // is restored afterwards.
        plugin.set(null, null);
        Chartboost.sharedChartboost().cacheInterstitial();
        assertFalse(PluginChartBoost.IsAdReady());
        plugin.set(null, bound);
    }

    @Test
    public void backClosesAShownAdAndCachesItAgain() {
        MiniDashActivity activity = launch(0).get();
        PluginChartBoost.ShowAd();
        // With an ad shown, the plugin claims back: the activity stays open and a new ad is
        // cached.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(PluginChartBoost.IsAdReady());
    }

    @Test
    public void tapjoyConnectsAndShowsOffers() {
        ActivityController<MiniDashActivity> game = Robolectric.buildActivity(MiniDashActivity.class);
        PluginTapjoy plugin = (PluginTapjoy) game.get().m_Plugins.get(0);
        // Both are set before setup, and by the end of setup the coins to award are back to 0 and
        // no points have been requested.
        plugin.m_nTapjoyCoinsToAward = 5;
        plugin.m_bGameReadyForTapjoy = true;
        MiniDashActivity activity = game.setup().get();
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        assertSame(activity, connect.context);
        assertEquals("YOUR_TAPJOY_APP_ID", connect.appId);
        assertEquals("YOUR_TAPJOY_SECRET_KEY", connect.secretKey);
        assertEquals(0, plugin.m_nTapjoyCoinsToAward);
        assertEquals(0, connect.pointRequests);
        MiniDashActivity.TapjoyShowOffers();
        assertEquals(1, connect.offerWallsShown);
    }

    @Test
    public void gameReadyAsksForPointsOnceThenOnEachResume() {
        ActivityController<MiniDashActivity> game = launch(0);
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        // Called twice, but only the first call asks for points; the next request comes on resume.
        MiniDashActivity.SetGameIsReadyForTapjoy();
        MiniDashActivity.SetGameIsReadyForTapjoy();
        assertEquals(1, connect.pointRequests);
        game.pause();
        assertTrue(connect.paused);
        game.resume();
        assertFalse(connect.paused);
        assertEquals(2, connect.pointRequests);
    }

    @Test
    public void pointsAreSpentThenAwardedOneAwardAtATime() throws InterruptedException {
        ActivityController<MiniDashActivity> game = launch(0);
        PluginTapjoy plugin = (PluginTapjoy) game.get().m_Plugins.get(0);
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        // 40 points are pending before the game is ready, and marking it ready leads to their
        // award on another thread.
        connect.completeOffer(40);
        MiniDashActivity.SetGameIsReadyForTapjoy();
        awaitEngine("ndkTapjoyAwardCurrencyToGame 40");

        connect.completeOffer(10);
        // While coins are still waiting to be awarded, a resume leaves them at 7 and awards
        // nothing new.
        plugin.m_nTapjoyCoinsToAward = 7;
        game.pause().resume();
        assertEquals(7, plugin.m_nTapjoyCoinsToAward);
        plugin.m_nTapjoyCoinsToAward = 0;
        // A direct points update leaves nothing to award; the pending 10 arrive only after the
        // next resume.
        plugin.getUpdatePoints(TapjoyConnect.CURRENCY, 50);
        assertEquals(0, plugin.m_nTapjoyCoinsToAward);
        game.pause().resume();
        awaitEngine("ndkTapjoyAwardCurrencyToGame 10");
        // A further resume awards nothing more, so the list ends with 40 and 10.
        game.pause().resume();
        assertEquals(asList("ndkTapjoyAwardCurrencyToGame 40", "ndkTapjoyAwardCurrencyToGame 10"),
                engine("ndkTapjoyAwardCurrencyToGame"));
    }

    @Test
    public void staticTapjoyEntriesDoNothingOutsideTheActivitysLife() {
        // After destroy, the static entries find no activity and do nothing.
        launch(0).pause().stop().destroy();
        TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
        MiniDashActivity.TapjoyShowOffers();
        MiniDashActivity.SetGameIsReadyForTapjoy();
        // An activity built without setup has not run onCreate, and the static entries still do
        // nothing.
        Robolectric.buildActivity(MiniDashActivity.class);
        MiniDashActivity.TapjoyShowOffers();
        MiniDashActivity.SetGameIsReadyForTapjoy();
        assertEquals(0, connect.offerWallsShown);
        assertEquals(0, connect.pointRequests);
    }
}
