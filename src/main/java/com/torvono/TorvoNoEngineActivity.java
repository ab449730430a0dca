/*
 * Hosts the engine in a GLSurfaceView activity. onCreate publishes this instance through
 * static_activity_ref, then sets up the native side, audio and view, and creates a sensor manager
 * and a billing client only when their flags are already set by the time it reads them. Lifecycle
 * callbacks call super first and then the plugins in list order. onDestroy runs the plugins first,
 * then destroys the game and clears the static reference. Focus drives one paused value shared by
 * the audio runnable and the view. The static purchase and restore-dialog entry points reach the
 * live instance through static_activity_ref and do nothing once it is null.
 */
package com.torvono;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.android.vending.billing.PlayBilling;

import java.util.ArrayList;

/**
 * GLSurfaceView host: the twin of TorvoNoEngineNativeActivity. It passes the class loader and free
 * RAM to native code, runs the audio thread and the GL view, and forwards each activity callback
 * to every plugin in m_Plugins.
 */
public class TorvoNoEngineActivity extends Activity implements SensorEventListener, PlayBilling.Listener
{
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction; MyEGLConfigChooser1 and the static entry points read it.
     */
    public static TorvoNoEngineActivity static_activity_ref=null;
    public boolean mHasFocus;
    private Thread		mAudioThread;
    public AudioTrackThread mAudioRunnable;
    EngineGLSurfaceView mGLView;
    
    /**
     * Read by MyEGLConfigChooser1 when it is built, to pick the GLES 2 renderable type over GLES
     * 1.
     */
    public boolean m_bWantGLES_2_0=false;
    public boolean m_bWantZBuffer=false;
    public boolean m_bWantZBufferPrecise=false;
    /**
     * When true, a move sends only its current position and drops its batched history points.
     */
    public boolean m_bIgnoreHistoryTouches=false;
    public boolean m_bNeedAccelerometer=false;
    private SensorManager mSensorManager;
    
    public String mRestoreDlgCaption="Restoring Game";
    public String mRestoreDlgText="Reloading Assets";
    ProgressDialog mRestoreDlg;
    
    public boolean m_bUsingGooglePlayBilling=false;
    public String m_sBillingBase64EncodedPublicKey="";
    public boolean m_bBillingDebug=false;
    public PlayBilling mBilling;
    
    public ArrayList<PluginAPI> m_Plugins=new ArrayList<PluginAPI>();
    
    // Set by the view on each touch and counted down by the renderer, which keeps the screen on
    // while it is positive.
    public int m_nLastTouchEvenCounter=0;
    public boolean m_bScreenOnSet=false;
    
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		mHasFocus=true;
		super.onCreate(savedInstanceState);
		
		// Set before anything below runs, so code reached from here can already find this activity
		// through the static field.
		static_activity_ref = this;
		ClassLoader cl=TorvoNoEngineActivity.class.getClassLoader();
        ndkGameSetAppClassLoader(cl);
        
        mAudioRunnable=new AudioTrackThread();
        mAudioThread = new Thread(mAudioRunnable);
        mAudioThread.start();
        
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo= new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and integer division truncates to whole megabytes: 1610612736 /
        // 1048576 = 1536.
        int nFreeRAM=(int)(memoryInfo.availMem/ (1024 * 1024) );
        ndkGameSetFreeRAMInMb(nFreeRAM);
        
        // The view hands the APK and save paths to native code.
        mGLView = new EngineGLSurfaceView(this, null);
        setContentView(mGLView);
        
        // Only then is a sensor manager kept; onResume and onPause use it only when it is
        // non-null, so with the flag false the accelerometer is never registered.
        if(m_bNeedAccelerometer==true)
        {
        	mSensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
        }
        // Without this, mBilling stays null and TryToPurchase and TryToRestorePurchases do
        // nothing.
        if(m_bUsingGooglePlayBilling==true)
        {
        	mBilling=new PlayBilling(m_sBillingBase64EncodedPublicKey, m_bBillingDebug, this);
        }
        // Only plugins already in m_Plugins at this point receive onCreate, so they must be added
        // before the activity is created.
        for(PluginAPI plugin : m_Plugins)
        {
        	plugin.onCreate(savedInstanceState);
        }
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onStart();
		}
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		if(mSensorManager!=null)
		{
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onResume();
		}
	}
	
	@Override protected void onPause()
	{
		super.onPause();
		// A paused activity has lost focus: the game and audio pause until focus returns.
		mHasFocus=false;
		UpdateFocusOnChanged();
		mGLView.onPause();
		if(mSensorManager!=null)
		{
			// Unregistering on each pause means tilt reaches the engine only between onResume and
			// onPause.
			mSensorManager.unregisterListener(this);
		}
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onPause();
		}
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onStop();
		}
	}
	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onSaveInstanceState(outState);
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override public void onBackPressed()
	{
		// Every plugin is asked, even after one has handled back, because the loop never breaks.
		boolean bHandled=false;
		for(PluginAPI plugin : m_Plugins)
		{
			if(plugin.onBackPressed()==true)
			{
				bHandled=true;
			}
		}
		// No plugin handled back, so the app closes.
		if(bHandled==false)
		{
			finish();
		}
	}
	
	@Override protected void onDestroy() 
	{
		// Plugins are torn down before the game. The static reference is cleared before
		// super.onDestroy, so later static calls do nothing.
		for(PluginAPI plugin : m_Plugins)
		{
			plugin.onDestroy();
		}
		mGLView.DestroyGame();
		static_activity_ref=null;
		super.onDestroy();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
          super.onWindowFocusChanged(hasFocus);
          // Focus can change without onResume or onPause, so this both pauses and unpauses.
          mHasFocus=hasFocus;
          UpdateFocusOnChanged();
    }
	
	public void UpdateFocusOnChanged()
    {
        // The value is negated: without focus, both audio and game are paused.
        mAudioRunnable.SetPaused(!mHasFocus);
        mGLView.SetPaused(!mHasFocus);
    }
	
	public void onSensorChanged(SensorEvent event)
	{
		// The three axes pass through unchanged: values {1, 2, 9.5} arrive as x=1, y=2, z=9.5.
		ndkGameSetAccelerometer(event.values[0], event.values[1], event.values[2]);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Called by the renderer once the game has its size: the game is ready, so a restore dialog
	 * still open is dismissed.
	 */
	public void OnAfterGameInit()
	{
		HideRestoreDialog();
	}
	
	/**
	 * Runs r on the view's render thread rather than on the caller's thread.
	 */
	public void queueEventRender(Runnable r)
	{
		mGLView.queueEvent(r);
	}
	
	static public void TryToPurchase(String Android_SKU)
	{
		// Does nothing when no activity is live or billing was not enabled in onCreate.
		if( (static_activity_ref!=null) && (static_activity_ref.mBilling!=null) )
		{
			static_activity_ref.mBilling.purchase(Android_SKU);
		}
	}
	
	static public void TryToRestorePurchases()
	{
		if( (static_activity_ref!=null) && (static_activity_ref.mBilling!=null) )
		{
			static_activity_ref.mBilling.restorePurchases();
		}
	}
	
	public void onBillingFinished(boolean bSuccess, String AndroidSKU)
	{
		// Native code takes an int: true becomes 1 and false becomes 0.
		ndkOnBillingFinished((bSuccess)? 1 : 0, AndroidSKU);
	}
	
	public static void ShowRestoreDialog()
	{
		UpdateRestoreDialog(true);
	}
	
	public static void HideRestoreDialog()
	{
		UpdateRestoreDialog(false);
	}
	
	private static void UpdateRestoreDialog(final boolean bShow)
	{
		if(static_activity_ref!=null)
		{
			// The dialog is changed on the UI thread, so callers on any thread may use this.
			static_activity_ref.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					// Checked again because the activity can be destroyed between posting this
					// runnable and running it.
					if( static_activity_ref != null )
					{
						// Any open dialog is dismissed first. Showing twice therefore leaves only
						// the newer dialog open, and hiding clears the field.
						if(static_activity_ref.mRestoreDlg!=null)
						{
							static_activity_ref.mRestoreDlg.dismiss();
							static_activity_ref.mRestoreDlg = null;
						}
						if(bShow==true)
						{
							// Caption and text are read from the instance when the dialog is
							// shown, so changing them beforehand takes effect. The final true
							// makes the progress indeterminate.
							static_activity_ref.mRestoreDlg=ProgressDialog.show(static_activity_ref,
							 static_activity_ref.mRestoreDlgCaption,static_activity_ref.mRestoreDlgText,true);
						}
					}
				}
			});
		}
	}
	
	public static native void ndkGameSetActivityName(String the_name);
	private static native void ndkGameSetAppClassLoader(Object the_object);
	private static native void ndkGameSetFreeRAMInMb(int nFreeRAMInMb);
	private static native void ndkGameSetAccelerometer(float x, float y, float z);
	public static native void ndkOnBillingFinished(int nIsSuccess, String AndroidSKU);
}
