/*
 * Connects the Chartboost interstitial-ad SDK to the engine activity's plugin lifecycle. The
 * constructor stores the activity and this instance in static fields. onCreate obtains the shared
 * Chartboost object and registers the delegate, and onStart starts a session and begins caching an
 * interstitial. The static ShowAd and IsAdReady entry points reach the SDK through the static
 * instance pointer. The delegate approves every request and display, and caches a new interstitial
 * each time one is dismissed. onCreate must run before onStart, onStop, onDestroy, onBackPressed,
 * ShowAd or IsAdReady, since each of them dereferences m_ChartBoost, which stays null until then.
 */
package com.torvono.ChartBoost;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.torvono.TorvoNoEngineActivity;
import com.torvono.PluginAPIBase;

public class PluginChartBoost extends PluginAPIBase
{
	/**
	 * Shared with the static entry points and the delegate. Each constructor call overwrites it,
	 * so only the most recently constructed plugin is reached.
	 */
	static TorvoNoEngineActivity m_StaticActivity = null;
	static PluginChartBoost m_StaticPluginChartBoost = null; //self static pointer

	/**
	 * Static credentials passed to Chartboost.onCreate; a second construction replaces them before
	 * that call.
	 */
	public static String m_AppID = "";
	public static String m_AppSignature = "";
	
	private Chartboost m_ChartBoost;
    /**
     * Handed to the SDK in onCreate. The boolean callbacks answer yes to every request and display
     * question except the age-gate pause, and the void callbacks ignore every event except
     * dismissal.
     */
    private ChartboostDelegate m_ChartBoostDelegate = new ChartboostDelegate()
    {
    	//Whether an interstitial should be requested
        public boolean shouldRequestInterstitial(String location)
        {
            return true;
        }

        //Whether an interstitial should be requested in the first session
        public boolean shouldRequestInterstitialsInFirstSession()
        {
            return true;
        }

        public boolean shouldRequestMoreApps()
        {
            return true;
        }

        public void didCacheInterstitial(String location)
        {
        }

        public void didCacheMoreApps()
        {
        }

        public void didClickInterstitial(String location)
        {
        }

        public void didClickMoreApps()
        {
        }

        public void didCloseInterstitial(String location)
        {
        }

        public void didCloseMoreApps()
        {
        }

        public void didDismissInterstitial(String location)
        {
        	//need to cache another interstitial at this point, so it starts getting loaded:
        	if (m_StaticActivity != null)
        	if (m_StaticPluginChartBoost != null)
        	{
        		// Caches again under the same location string, so the next interstitial for that
        		// location starts loading as soon as the current one closes.
        		m_StaticPluginChartBoost.m_ChartBoost.cacheInterstitial(location);
        	}
        }

        public void didDismissMoreApps()
        {
        }

        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
        }

        public void didFailToLoadMoreApps(CBError.CBImpressionError error)
        {
        }

        public void didFailToRecordClick(String uri, CBError.CBClickError error)
        {
        }

        public void didShowInterstitial(String location)
        {
        }

        public void didShowMoreApps()
        {
        }
        
        // should the loading view be shown when trying to load MoreApps
        public boolean shouldDisplayLoadingViewForMoreApps()
        {
            return true;
        }

        // should the interstitial be displayed or cached
        public boolean shouldDisplayInterstitial(String location)
        {
            return true;
        }

        public boolean shouldDisplayMoreApps()
        {
            return true;
        }

        public boolean shouldPauseClickForConfirmation(final Chartboost.CBAgeGateConfirmation callback)
        {
            // False lets a click go ahead without waiting for an age-gate confirmation, so the
            // callback is never invoked here.
            return false;
        }
    };

	/**
	 * Only records the bindings; no SDK call happens until onCreate.
	 */
	public PluginChartBoost(TorvoNoEngineActivity binding, String theAppID, String theSignature)
	{
		m_StaticActivity = binding;
		m_StaticPluginChartBoost = this; //self static pointer
		
		m_AppID = theAppID;
		m_AppSignature = theSignature;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 	//obtain Chartboost object
	        m_ChartBoost = Chartboost.sharedChartboost();
	        
	        //inform ChartBoost to get ready
	        m_ChartBoost.onCreate(m_StaticActivity, m_AppID, m_AppSignature, m_ChartBoostDelegate);
	        
	        //set logging level
	        m_ChartBoost.getPreferences().setLoggingLevel(CBLogging.Level.ALL);
	}
	
	@Override
	public void onDestroy()
	{
		// Needs onCreate to have run first, because m_ChartBoost is only assigned there.
		m_ChartBoost.onDestroy(m_StaticActivity); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}
	
	@Override
	public void onStart()
	{
		m_ChartBoost.onStart(m_StaticActivity);
		
		/*
	     * If ChartBoost shouldn't show any ads, comment out the following two lines.
	     */
		m_ChartBoost.startSession();
		// Caches an interstitial for the default location, so IsAdReady can turn true once it has
		// loaded.
		m_ChartBoost.cacheInterstitial();
		
	}
	
	@Override
	public void onStop()
	{
		m_ChartBoost.onStop(m_StaticActivity);
	}

	/**
	 * Passes on the SDK's answer so the caller knows whether Chartboost consumed the back press.
	 */
	@Override
	public boolean onBackPressed()
	{
		//handle back button:
		return m_ChartBoost.onBackPressed();
	}	
	
	/**
	 * Posts the show to the UI thread. The statics are checked again inside the Runnable because
	 * they may change between posting and running.
	 */
	public static void ShowAd()
	{
		if (m_StaticActivity != null)
		if (m_StaticPluginChartBoost != null)
		{
			m_StaticActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (m_StaticActivity != null)
					if (m_StaticPluginChartBoost != null)
					{
						m_StaticPluginChartBoost.m_ChartBoost.showInterstitial();				
					}
				}
			});
		}
	}

	/**
	 * Runs on the calling thread without posting. It returns false when either static is still
	 * null.
	 */
	public static boolean IsAdReady()
	{
		boolean bCachedInterstitial = false;
		
		if (m_StaticActivity != null)
		if (m_StaticPluginChartBoost != null)
		{
			bCachedInterstitial = m_StaticPluginChartBoost.m_ChartBoost.hasCachedInterstitial();
		}
		
		return bCachedInterstitial;
	}
}
