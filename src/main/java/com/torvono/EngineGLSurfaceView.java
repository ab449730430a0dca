package com.torvono;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * GL view that sets up the EGL config and native file paths, then forwards touch pointers to
 * native code as POINTER_* codes.
 */
class EngineGLSurfaceView extends GLSurfaceView 
{
    /**
     * These codes are passed to ndkGameNotifyPointerEvent as nAction, so their values must match
     * what native code expects.
     */
    static final int POINTER_NO_EVENT=0;
    static final int POINTER_DOWN=1;
    static final int POINTER_UP=2;
    static final int POINTER_MOVE=3;
    
	TorvoNoEngineActivity mActivity;
	EngineGLRenderer mRenderer;
	MyEGLConfigChooser1 m_configChooser;
	
	private boolean m_bIgnoreHistoryTouches=false;
	
	public EngineGLSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		
        mActivity = (TorvoNoEngineActivity) context;
        
        if(mActivity.m_bWantGLES_2_0==true)
        {
            setEGLContextClientVersion(2);  
        }
        
        // The custom config chooser is used only when both a Z buffer and a precise Z buffer are
        // requested. Otherwise the boolean overload picks the depth size.
        if( (mActivity.m_bWantZBuffer==true) && (mActivity.m_bWantZBufferPrecise==true) )
        {
            m_configChooser = new MyEGLConfigChooser1();
            setEGLConfigChooser( m_configChooser );
        }
        else
        {
        	setEGLConfigChooser(mActivity.m_bWantZBuffer);
        }
        
        String apk_path="";
        try  
        {
	        String p_name = context.getPackageName();
	        PackageManager pm = context.getPackageManager();
	        ApplicationInfo a_info = pm.getPackageInfo(p_name, 0).applicationInfo;
	        apk_path=a_info.sourceDir;
	        // If the package lookup fails, native code still receives a path, which is then an
	        // empty string.
	        ndkGameSetAPKPath(apk_path);
	     } catch(PackageManager.NameNotFoundException e) 
	     {
	    	 ndkGameSetAPKPath(apk_path);
	     }
         File f_file=context.getFilesDir();
         String f_name=f_file.getAbsolutePath();
         ndkGameSetSaveDirPath(f_name);
         
        mRenderer = new EngineGLRenderer();
        setRenderer(mRenderer);
        
        m_bIgnoreHistoryTouches=mActivity.m_bIgnoreHistoryTouches;
        
        // Following lines are to hide the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        { 
         	SetWindowStyles();
     		// Keeping the EGL context across pause avoids recreating GL resources on API 11 and
     		// above.
     		setPreserveEGLContextOnPause(true);
     	}
	}
	
	public void SetWindowStyles()
	{
		int currentapiVersion = Build.VERSION.SDK_INT;
        if(currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
        {
           if(currentapiVersion >= Build.VERSION_CODES.KITKAT)
           {
             setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
           }
           else if(currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           {
        	 setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
           }
           else
           {
        	 setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
           }
        }
	}
	
	public void SetPaused(boolean bPaused)
	{
		mRenderer.SetPaused(bPaused);
	}
	
	@Override public boolean onTouchEvent(final MotionEvent event) 
    {
		/*
	    The first pointer down has an action value of ACTION_DOWN or ACTION_POINTER_DOWN. The pointer index in getActionIndex() specifies the pointer that is now down.
        Each subsequent pointer down/up has an action value of ACTION_POINTER_DOWN/ACTION_POINTER_UP. The pointer index in getActionIndex() specifies the pointer that is now down/up.
        The action value of events between a pointer down/up and the subsequent pointer down/up is ACTION_MOVE.
        The last pointer up has an action value of ACTION_UP or ACTION_POINTER_UP. The pointer index in getActionIndex() specifies the pointer that is now up.
        The pointer indices that getPointerId( pointerIndex ) returns may change with successive events as old pointers go up and new pointers go down. The number of pointers may also decrease from event to event (likewise for increase).
        The pointer index in getActionIndex() for a pointer up/down event may change between its down/up event and the events immediately preceding/following it.
        For instance, UP1, MOVE2, UP3 may change to UP1, MOVE2, UP2 if p1 goes up while p2 and p3 are still down. The position in getActionIndex() for UP3 changes from 2 to 1.
	     */
		int action=event.getAction();
		int nEventCode=action & MotionEvent.ACTION_MASK;
	    // For POINTER_DOWN and POINTER_UP the index comes from the action bits. DOWN, UP and
	    // CANCEL always report pointer index 0.
	    int nPointerIndex=( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT; 
	    switch( nEventCode )
	    {
		case MotionEvent.ACTION_DOWN:
			{ 
				int n_pointer_id=event.getPointerId(0);
				int x=(int)event.getX(0);
                int y=(int)event.getY(0);
                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_DOWN);
			}
		break;
		case MotionEvent.ACTION_POINTER_DOWN:
			{ 
				int n_pointer_id=event.getPointerId(nPointerIndex);
				int x=(int)event.getX(nPointerIndex);
                int y=(int)event.getY(nPointerIndex);
                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_DOWN);
			}
		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			{
				int n_pointer_id=event.getPointerId(0);
				int x=(int)event.getX(0);
                int y=(int)event.getY(0);
                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_UP);
			}
		break;
		case MotionEvent.ACTION_POINTER_UP:
			{ 
				int n_pointer_id=event.getPointerId(nPointerIndex);
				int x=(int)event.getX(nPointerIndex);
                int y=(int)event.getY(nPointerIndex);
                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_UP);
			}
		break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_OUTSIDE:
			{
				int nPointersMoved=event.getPointerCount();
                // Batched historical samples are sent oldest first, every pointer per sample,
                // before the current positions. This keeps the move order native code sees.
                if(m_bIgnoreHistoryTouches==false)
                {
                	int nNumOfHistoryTouches=event.getHistorySize();
                	for(int nHistoryIndex=0;(nHistoryIndex<nNumOfHistoryTouches);nHistoryIndex++)
                	{
                		for(int n_pointersMovedIndex=0;n_pointersMovedIndex<nPointersMoved;n_pointersMovedIndex++)
                		{
			                int n_pointer_id=event.getPointerId(n_pointersMovedIndex);
			                int x=(int)event.getHistoricalX(n_pointersMovedIndex,nHistoryIndex);
			                int y=(int)event.getHistoricalY(n_pointersMovedIndex,nHistoryIndex);
			                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_MOVE);
                		}
                	}
                }
                for(int n_pointersMovedIndex=0;n_pointersMovedIndex<nPointersMoved;n_pointersMovedIndex++)
        		{
	                int n_pointer_id=event.getPointerId(n_pointersMovedIndex);
	                int x=(int)event.getX(n_pointersMovedIndex);
	                int y=(int)event.getY(n_pointersMovedIndex);
	                ndkGameNotifyPointerEvent(n_pointer_id, x, y, POINTER_MOVE);
        		}
                
				try 
				{
		    		// Sleeping 32 ms on each move event throttles how fast move events are
		    		// delivered.
		    		Thread.sleep(32);
		    	} 
		    	catch (InterruptedException e) 
		    	{
		    	}
			}
		break;
	    default: 
	    break;
        }
	    if(mActivity!=null)
	    {
	    	// The renderer counts this down once per frame, so 1800 frames is about 30 seconds at
	    	// 60 fps.
	    	mActivity.m_nLastTouchEvenCounter=30*60; // keep the screen on for the next 30 secs
	    }
        return true;
    }
	
	/**
	 * Calls native destroy right away, so it must be called on the GL thread. DestroyGame queues
	 * the same call onto that thread instead.
	 */
	public void DestroyGameRenderThread()
    {
		mActivity=null;
		ndkGameDestroy();
    }
	
	public void DestroyGame()
	{
		mActivity=null;
		Runnable r=new Runnable() 
		{
		  public void run() 
		  {
			  ndkGameDestroy();
		  }
		};
		queueEvent(r);
	}
		
    private static native void ndkGameSetAPKPath(String apkPath);
    private static native void ndkGameSetSaveDirPath(String saveDirPath);
    private static native void ndkGameDestroy();
    private static native void ndkGameNotifyPointerEvent(int nPointerId, int x, int y, int nAction);
}
