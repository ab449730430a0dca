/*
 * Game activity for the native library loaded in its static initializer. The constructor sets
 * engine flags: no GLES 2.0, no z-buffer, accelerometer on. It also turns on Google Play billing
 * with a public key, and builds the Tapjoy and Chartboost plugins and adds them to the inherited
 * m_Plugins list. onCreate passes the class name to native code before the base onCreate, then
 * publishes the static self reference that the static Tapjoy forwarders use. onDestroy clears that
 * reference.
 */
package com.torvono.MiniDashFreePlus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;

import com.android.app.Activity.Viewloge;
import com.torvono.ChartBoost.PluginChartBoost;
import com.torvono.TorvoNoEngineActivity;
import com.torvono.Tapjoy.PluginTapjoy;
import com.savegame.SavesRestoring;

public class MiniDashActivity extends TorvoNoEngineActivity
{
  static
  {
      // Loaded when the class is first initialized, before any instance exists, so native calls
      // made from onCreate can resolve.
      System.loadLibrary("_mini_dash_ndk");
  }

  public MiniDashActivity()
  {
	this.m_bWantGLES_2_0 = false;
	this.m_bWantZBuffer = false;
	  
    this.m_bNeedAccelerometer = true;

    this.mRestoreDlgCaption = "Mini Dash Free+";
    this.mRestoreDlgText = "Reloading Assets"; 
          
    this.m_bUsingGooglePlayBilling = true;
    // Base64 public key handed to the inherited billing setup.
    this.m_sBillingBase64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAotJ5D/J3UTDB4452RXyJW+IHqTvJkkwXIeC9oRry0iciKSflIV2LwxWjoQ9qLKK497y+BbO3OV3j9jwGYZlO3E2ucv/xqz1CwnarpTMlUHVCTGm3zZMkv6VJlFFz7fu4ppkZmdHSdM2ZgnDAK9+RbYlDjosmjlzNhJAiTOHPnq8KtRB/UfzSxgkFbubAJ36Sf4iy7Mn9fb9XZPiXExgvzv+yq8/ZIQ0zZS+2mOFsdAeb5Sllm+H77vSpHIJENWw9JUIBw9uCLLz7fkczIOAMygVLsnF2Z22FExs0F6bz83KbaP4GtOsVcCa1D0uEOx5bzAooeyd41u0i2jDS2SRYUQIDAQAB";
    this.m_bBillingDebug = false;

	   //init custom plugins:
		
    this.m_PluginTapjoy = new PluginTapjoy(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
	this.m_Plugins.add(m_PluginTapjoy);
	
	// Built in the constructor, so both plugins are in m_Plugins before onCreate runs. Each plugin
	// constructor overwrites its class's static activity and self pointers.
	this.m_PluginChartBoost = new PluginChartBoost(this, 
		"YOUR_CHARTBOOST_APP_ID",                            //Chartboost AppId 
		"YOUR_CHARTBOOST_APP_SIGNATURE");                    //Chartboost AppSignature
	this.m_Plugins.add(m_PluginChartBoost);
	   
  }


	LinearLayout adMobLayout;

	private SharedPreferences mPrefs;

	// TAPJOY GLOBALS:
	PluginTapjoy m_PluginTapjoy;

	// static self pointer which provides this activity class,
	// so that all non-static members of this class can be accessed from the
	// static callbacks
	public static MiniDashActivity my_static_activity_ref = null;

	PluginChartBoost m_PluginChartBoost;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	  SavesRestoring.DoSmth(this);
			
	  // Runtime class name, for example com.torvono.MiniDashFreePlus.MiniDashActivity, sent to
	  // native code before super.onCreate.
	  String FullActivityName = this.getClass().getCanonicalName();
	  ndkGameSetActivityName(FullActivityName);	
			
	  super.onCreate(savedInstanceState);

	  // Set only after super.onCreate returns, so until then the static forwarders do nothing.
	  my_static_activity_ref = this;

	  Viewloge.c(this, 19644);
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
	  // Returning false keeps the options menu from being shown.
	  return false;
	}

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	  return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);
	}
				
	@Override
	public void onResume() 
	{
	  super.onResume();  
	}
	
	
	
	@Override
	public void onDestroy()
	{
	  super.onDestroy();

	  // Cleared after super.onDestroy, so later calls to the static forwarders do nothing.
	  my_static_activity_ref = null;
	}
	
	
	/**
	 * Runs on the caller's thread. PluginTapjoy.TapjoyShowOffers itself posts the offer wall to
	 * the UI thread.
	 */
	public static void TapjoyShowOffers()
	{
	  if (my_static_activity_ref != null)
	  if (my_static_activity_ref.m_PluginTapjoy != null)
	  {
	    my_static_activity_ref.m_PluginTapjoy.TapjoyShowOffers();    
	  }
	}
	
	public static void SetGameIsReadyForTapjoy()
	{
		// Logged before the null checks, so the message appears even when nothing is forwarded.
		Log.i("Tapjoy", "SetGameIsReadyForTapjoy");

	  if (my_static_activity_ref != null)
	  if (my_static_activity_ref.m_PluginTapjoy != null)
	  {
	    my_static_activity_ref.m_PluginTapjoy.SetGameIsReadyForTapjoy();    
	  }
	}
}
