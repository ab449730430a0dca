package com.torvono.Tapjoy;

import android.os.Bundle;

import com.torvono.TorvoNoEngineActivity;
import com.torvono.PluginAPIBase;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

/**
 * Connects Tapjoy to the engine's plugin lifecycle. Points redeemed in Tapjoy are spent first and
 * then awarded to the native game.
 */
public class PluginTapjoy extends PluginAPIBase implements TapjoyEarnedPointsNotifier, TapjoyNotifier, TapjoySpendPointsNotifier
{
	static TorvoNoEngineActivity m_StaticActivity = null;
	static PluginTapjoy m_StaticPluginTapjoy = null; //self static pointer

	public static String m_AppID = "";
	public static String m_SecretKey = "";

	public static final boolean m_DEBUG = false;

	/**
	 * Stays false until the game signals readiness. Until then, onResume does not query points.
	 */
	public boolean m_bGameReadyForTapjoy = false;

	public int m_nTapjoyCoinsToAward = 0;
	
	
	public PluginTapjoy(TorvoNoEngineActivity binding, String theAppID, String theSecretKey) 
	{
		m_StaticActivity = binding;
		m_StaticPluginTapjoy = this; //self static pointer
		
	    m_AppID = theAppID;
	    m_SecretKey = theSecretKey;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// State is reset on every onCreate, so no award carries over from an earlier creation.
		m_bGameReadyForTapjoy = false;
		m_nTapjoyCoinsToAward = 0;
		
		TapjoyConnect.requestTapjoyConnect(m_StaticActivity, m_AppID, m_SecretKey);
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
	}
	
	@Override
	public void onPause()
	{
		TapjoyConnect.getTapjoyConnectInstance().appPause(); // record when the game session was paused
	}
	
	@Override
	public void onResume()
	{
		// The points query on resume happens only after SetGameIsReadyForTapjoy has run once.
		TapjoyConnect.getTapjoyConnectInstance().appResume(); // to help with analytics, resume
		// the game session
		if (m_bGameReadyForTapjoy)
	    	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this); // Check how many points the user has redeemed in the Tap Store
	}
	
	
	public static void TapjoyShowOffers()
	{
		if (m_StaticActivity != null)
			m_StaticActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	TapjoyConnect.getTapjoyConnectInstance().showOffers(); // Show Tap Offerwall 			  	        	
	        }
	    });
	}
	

	public static void SetGameIsReadyForTapjoy()
	{
		// The flag is set before the query is posted, so repeated calls never post a second query.
		if (m_StaticActivity != null)
		if (!m_StaticPluginTapjoy.m_bGameReadyForTapjoy)
		{
			// mark the fact, that the game is ready for Tapjoy:
			m_StaticPluginTapjoy.m_bGameReadyForTapjoy = true;

			m_StaticActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// get the amount of Tapjoy points that wait to be awarded!
					TapjoyConnect.getTapjoyConnectInstance().getTapPoints(m_StaticPluginTapjoy);
				}
			});
		}
	}
	
	
	
	// Tapjoy callback -- user has redeemed any points since the last time getTapPoints() was called.
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		// Only one award may be outstanding at a time. While m_nTapjoyCoinsToAward is nonzero, new
		// totals are ignored until the spend succeeds or fails and resets it to 0. A total of 0 or
		// less is always ignored.
		if (pointTotal > 0)
		if (m_nTapjoyCoinsToAward == 0) //at a time, only allow one outstanding Tapjoy awarding process
		{
			m_nTapjoyCoinsToAward = pointTotal;

			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, m_StaticPluginTapjoy);
				//successful response will be caught by callback	
		}
	}
	
	// Tapjoy call-back
	public void getUpdatePointsFailed(String error)
	{
	}

	/**
	* Callback method received when the number of Tap Points have been updated.
	* @param amount The number of Tap Points the user just earned.
	*/
	public void earnedTapPoints(int amount)
	{


	}
	
	/**
	* Callback method received when the spent Tap Points have been confirmed.
	* @param pointTotal The number of spent Tap Points 
	*/
	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
		//check for error response:
		if (m_nTapjoyCoinsToAward > 0)
		{
			//copy away the amount to award: [pointTotal can be different]
			final int pointTotalFinal = m_nTapjoyCoinsToAward;
			// The pending amount is cleared before the award is posted, so the next
			// getUpdatePoints can start a new award. The amount awarded is the one requested, not
			// the pointTotal reported in the response.
			m_nTapjoyCoinsToAward = 0;

			if (m_StaticActivity != null)
				m_StaticActivity.queueEventRender(new Runnable() {
				public void run()
				{
					PluginTapjoy.ndkTapjoyAwardCurrencyToGame(pointTotalFinal);
				}
			   });
		}
	}
		
	/**
	 * Callback method received when spending Tap Points has failed.
	 */
	public void getSpendPointsResponseFailed(String error)
	{			
		//don't award the coins here, as for those the spendPoints operation has failed:
		m_nTapjoyCoinsToAward = 0;
	}	
	

	// Call on the NDK:
	public static native void ndkTapjoyAwardCurrencyToGame(int points); // thank thru JNI to Game
	
}
