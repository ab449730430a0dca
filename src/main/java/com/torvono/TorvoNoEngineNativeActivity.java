/*
 * A NativeActivity that hands the native game its setup data during onCreate: activity name, class
 * loader, free RAM, APK path, save directory and a device flag. It also starts the audio thread.
 * Window focus and a license-check flag together pause or resume both the audio and the native
 * game. Static helpers reach the live instance through static_activity_ref: they open URLs, show
 * or hide a restore dialog, and download URL contents into a byte array. Destroying the activity
 * ends the whole process.
 */
package com.torvono;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class TorvoNoEngineNativeActivity extends NativeActivity 
{
    /**
     * Set in onCreate and cleared in onDestroy; the static helpers act on the activity through it.
     */
    public static TorvoNoEngineNativeActivity static_activity_ref=null;
    public boolean mHasFocus;
    /**
     * While true, UpdateFocusOnChanged keeps audio and game paused even when the window has focus.
     */
    public boolean m_bPauseGameWhileCheckingLicense;
    private Thread		mAudioThread;
    public AudioTrackThread mAudioRunnable;
    
    /**
     * Caption and message used for the next dialog that ShowRestoreDialog opens.
     */
    public String mRestoreDlgCaption="Restoring Game";
    public String mRestoreDlgText="Reloading Assets";
    ProgressDialog mRestoreDlg;
    
		
	@Override public void onCreate(Bundle savedInstanceState) 
	{		
		String FullActivityName= getClass().getCanonicalName();
		// Sent before super.onCreate, which starts the native activity, so native code has the
		// name from its start.
		ndkGameSetActivityName(FullActivityName);
		
		mHasFocus=true;
		m_bPauseGameWhileCheckingLicense=false;
		super.onCreate(savedInstanceState);
		
		static_activity_ref = this;
		ClassLoader cl=TorvoNoEngineNativeActivity.class.getClassLoader();
        ndkGameSetAppClassLoader(cl);
        
        mAudioRunnable=new AudioTrackThread();
        mAudioThread = new Thread(mAudioRunnable);
        mAudioThread.start();
        
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo= new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and integer division truncates to whole megabytes; for example
        // 1,610,612,736 bytes gives 1536.
        int nFreeRAM=(int)(memoryInfo.availMem/ (1024 * 1024) );
        ndkGameSetFreeRAMInMb(nFreeRAM);
         
        String apk_path="";
        try  
        {
	        String p_name = getPackageName();
	        PackageManager pm = getPackageManager();
	        ApplicationInfo a_info = pm.getPackageInfo(p_name, 0).applicationInfo;
	        apk_path=a_info.sourceDir;
	        ndkGameSetAPKPath(apk_path);
	     } catch(PackageManager.NameNotFoundException e) 
	     {
	    	 // If the package lookup fails, native code still receives a path, the empty initial
	    	 // value.
	    	 ndkGameSetAPKPath(apk_path);
	     }
         File f_file=getFilesDir();
         String f_name=f_file.getAbsolutePath();
         ndkGameSetSaveDirPath(f_name);
         boolean xperia_play=IsDeviceXPeriaPLAY();
         ndkGameSetIsXperiaPlay((xperia_play)? 1 : 0);
        
        Configuration config=getResources().getConfiguration();
        // Sends the starting keypad state; onConfigurationChanged sends later changes.
        CheckXperiaPLAYConfig(config);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
          super.onWindowFocusChanged(hasFocus);
          mHasFocus=hasFocus;
          UpdateFocusOnChanged();
    }
	
	public void UpdateFocusOnChanged()
    {
        // Audio and game run only with window focus and no license check in progress; any other
        // combination pauses both.
        if( (mHasFocus==true) && (m_bPauseGameWhileCheckingLicense==false) )
        {
            mAudioRunnable.SetPaused(false);
            ndkGameSetPaused(0);
        }
        else
        {
            mAudioRunnable.SetPaused(true);
            ndkGameSetPaused(1);
        }
    }
	
	@Override protected void onDestroy() 
	{
		 static_activity_ref=null;
		 super.onDestroy();
		 // Killing the process after super.onDestroy ends the audio thread and all native state
		 // along with the activity.
		 android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		CheckXperiaPLAYConfig(newConfig);
	}
	
	public void CheckXperiaPLAYConfig(Configuration newConfig)
	{
		if(IsDeviceXPeriaPLAY()==true)
		{
			boolean keypadAvailable=false;
	        // NO means shown, YES and UNDEFINED mean hidden, and any other value counts as shown.
	        switch( newConfig.navigationHidden )
	        {
	           case Configuration.NAVIGATIONHIDDEN_YES:		keypadAvailable=false; break;
	           case Configuration.NAVIGATIONHIDDEN_NO:			keypadAvailable=true; break;
	           case Configuration.NAVIGATIONHIDDEN_UNDEFINED:	keypadAvailable=false; break;
	           default:										keypadAvailable=true; break;
	        }
	        ndkGameSetIsXperiaPlayKeyPadShown((keypadAvailable)? 1 : 0);
		}
	}
	
	public  boolean IsDeviceXPeriaPLAY()
	{
		// Matches a substring of Build.MANUFACTURER plus either of two substrings of Build.MODEL.
		if( (Build.MANUFACTURER.contains("Sony Ericsson")) && ( (Build.MODEL.contains("R800")) || (Build.MODEL.contains("Z1i")) ) )
		{ 
			return true;
		}
		return false;
	}
	
	public static void android_open_url(String url)
	{
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    static_activity_ref.startActivity(intent);
	}
		
	static public void TryToPurchase(String Android_SKU)
	{
	}
	
	static public void TryToRestorePurchases()
	{
	}
	
	private static native void ndkGameSetAPKPath(String apkPath);
	private static native void ndkGameSetSaveDirPath(String saveDirPath);
	public static native void ndkGameSetFreeRAMInMb(int nFreeRAMInMb);
	public static native void ndkGameSetActivityName(String the_name);
    private static native void ndkGameSetAppClassLoader(Object the_object);
	private static native void ndkGameSetPaused(int nGameIsPaused);
	private static native void ndkGameSetIsXperiaPlay(int nisXperiaPlay);
    private static native void ndkGameSetIsXperiaPlayKeyPadShown(int nisKeyPadShown);
    public static native void ndkOnBillingFinished(int nIsSuccess, String AndroidSKU);

	/**
	 * Posts to the UI thread, where any open dialog is dismissed before a new indeterminate one is
	 * shown, so only one is tracked. The reference is checked again because the activity may be
	 * destroyed before the runnable runs.
	 */
	public static void ShowRestoreDialog()
	{
		if(static_activity_ref!=null)
		{
			static_activity_ref.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if( static_activity_ref != null )
					{
						if(static_activity_ref.mRestoreDlg!=null)
						{
							static_activity_ref.mRestoreDlg.dismiss();
							static_activity_ref.mRestoreDlg = null;
				  	     }
						static_activity_ref.mRestoreDlg=ProgressDialog.show(static_activity_ref,
	  		   		     static_activity_ref.mRestoreDlgCaption,static_activity_ref.mRestoreDlgText,true);		    	    		 
				   	  }
				}
			});	
			
		}
	}
	
	public static void HideRestoreDialog()
	{
		if(static_activity_ref!=null)
		{
			static_activity_ref.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if( static_activity_ref != null )
					{
						if(static_activity_ref.mRestoreDlg!=null)
						{
							   static_activity_ref.mRestoreDlg.dismiss();
							   static_activity_ref.mRestoreDlg = null;
				    	}
				   	}
				}
			});	
			
		}
	}
	
	/**
	 * Reads the response byte by byte, up to min(max_array_len, the_array.length) bytes. It
	 * returns the byte count, or 0 on failure or overflow. With a limit of 4, a 4-byte body
	 * returns 4; with a 5-byte body the fifth read finds the array full and returns 0.
	 */
	public static int android_get_data_from_url(final String the_url,byte [] the_array,int max_array_len)
	{
		int nReadBytes=0;
		try  
        {
			// A null array throws here; the catch turns that into 0, like any other exception.
			int nMaxBytes=Math.min(max_array_len, the_array.length);
			URL updateURL = new URL(the_url);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();	
			BufferedInputStream bis = new BufferedInputStream(is);
			//Read bytes to the Buffer until there is nothing more to read(-1).
			for(;;)
			{
				int current = bis.read();
				if(current==-1)
				{
					break;
				}
				else if(nReadBytes>=nMaxBytes)
				{
				  bis.close();
				  return 0;
				}
				else
				{
				  the_array[nReadBytes]=(byte) current;
				  nReadBytes++;
				}
			}
			bis.close();
			return nReadBytes;
        }
        catch(Exception e)
        {
        	return 0;
        }
	}
}
