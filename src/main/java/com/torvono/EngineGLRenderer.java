/*
 * Forwards GLSurfaceView lifecycle calls to the native game. It holds back resize events for the
 * first frames, then passes on the last recorded size. Each frame it also turns the window's
 * keep-screen-on flag on or off from the activity's touch counter. If a native render fails, it
 * destroys the game and closes the activity.
 */
package com.torvono;

import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineGLRenderer implements GLSurfaceView.Renderer 
{
	public boolean	m_bFocusPasued=false;

	public int m_nLastResizeW=0;
	public int m_nLastResizeH=0;
	/**
	 * While true, onSurfaceChanged only records the size; onDrawFrame clears it once
	 * m_nDelayResizeCounter runs out.
	 */
	public boolean m_bDelayResizeEvent=true;
	/**
	 * With 2, the first frame only clears the screen and returns, and the second frame forwards
	 * the recorded size.
	 */
	public int m_nDelayResizeCounter=2;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
		ndkGameInit();
    }
	
	 public void onSurfaceChanged(GL10 gl, int w, int h) 
	 {
		 if(m_bDelayResizeEvent==true)
		 {
			 m_nLastResizeW=w;
			 m_nLastResizeH=h;
		 }
		 else
		 {
			 ndkGameResize(w, h);
			 // The activity is told after every forwarded resize, not only the first.
			 if(TorvoNoEngineActivity.static_activity_ref!=null)
			 {
				 TorvoNoEngineActivity.static_activity_ref.OnAfterGameInit();
			 }
		 }
	 }

	 public void onDrawFrame(GL10 gl) 
	 {
	    if(m_bDelayResizeEvent==true)
	    {
	    	gl.glClearColor(0.0f, 0.0f, 0.0f, 255.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    	m_nDelayResizeCounter--;
	    	if(m_nDelayResizeCounter>0)
	    	{
	    		return;
	    	}
	    	m_bDelayResizeEvent=false;
	    	 // If onSurfaceChanged never ran during the delay, both sizes stay 0 and no resize is
	    	 // sent.
	    	 if( (m_nLastResizeW>0) && (m_nLastResizeH>0) )
	    	 {	    
	    		 ndkGameResize(m_nLastResizeW, m_nLastResizeH);
	    		 if(TorvoNoEngineActivity.static_activity_ref!=null)
				 {
				     TorvoNoEngineActivity.static_activity_ref.OnAfterGameInit();
				 }
		     }
	    }
	    if(TorvoNoEngineActivity.static_activity_ref!=null)
	    {
	    	// While the counter is 0 or more it drops by one per frame. After a touch sets it to
	    	// 1800, the flag is added once and then cleared on the frame the counter reaches 0.
	    	// The counter then rests at -1 and this block is skipped until the next touch.
	    	if(TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter>=0)
			{
	    		if( (TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter>0) && 
	    			(TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet==false) )
				{
	    			// Window flags are changed on the UI thread, so m_bScreenOnSet changes only
	    			// when the posted runnable runs.
	    			TorvoNoEngineActivity.static_activity_ref.runOnUiThread(new Runnable() 
	    			{
	    				public void run()
	    				{
	    					if( TorvoNoEngineActivity.static_activity_ref != null )
	    					{
	    						TorvoNoEngineActivity.static_activity_ref.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    						TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet=true;
	    					}
	    				}
	    			});
	    		}
	    		else if( (TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter<=0) && 
	    				 (TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet==true) )
	    		{
	    			TorvoNoEngineActivity.static_activity_ref.runOnUiThread(new Runnable() 
	    			{
	    				public void run()
	    				{
	    					if( TorvoNoEngineActivity.static_activity_ref != null )
	    					{
	    						TorvoNoEngineActivity.static_activity_ref.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    						TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet=false;
	    					}
	    				}
	    			});
	    		}
	    		TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter--;
			}
	    }
		boolean  bResult=ndkGameRender();
		if(bResult==false)
	    {
			// rendering failed: destroy the game and close the activity
			if(TorvoNoEngineActivity.static_activity_ref!=null)
			{
				if(TorvoNoEngineActivity.static_activity_ref.mGLView!=null)
				{
					// This runs on the render thread, so the native game is destroyed directly
					// instead of through queueEvent.
					TorvoNoEngineActivity.static_activity_ref.mGLView.DestroyGameRenderThread();
				}
				TorvoNoEngineActivity.static_activity_ref.runOnUiThread(new Runnable() 
				{
					public void run()
					{
						if( TorvoNoEngineActivity.static_activity_ref != null )
						{
							TorvoNoEngineActivity.static_activity_ref.finish();
							// Clearing the static reference makes every null check in this class
							// skip later activity calls.
							TorvoNoEngineActivity.static_activity_ref=null;
						}
					}
				});
	    	}
	    }
	 }
	 
	 public void SetPaused(boolean bPaused)
	 {
		 m_bFocusPasued=bPaused;
		 if(m_bFocusPasued==true)
		 {
			 ndkGameSetPaused(1);
		 }
		 else
		 {
			 ndkGameSetPaused(0);
		 }
	 }
			
	private static native void ndkGameInit();
	private static native boolean ndkGameRender();
	private static native void ndkGameResize(int w, int h);
	private static native void ndkGameSetPaused(int nGameIsPaused);
}
