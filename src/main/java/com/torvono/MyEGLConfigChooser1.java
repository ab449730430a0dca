/*
 * Chooses the EGL config for the GL view by asking EGL for one with at least 24 depth bits, then
 * at least 16, of the GLES version the activity wants; it throws if neither request matches.
 */
package com.torvono;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the most precise depth buffer the display offers: 24 bits, else 16. The config is for
 * GLES 2 when the activity wants it.
 */
class MyEGLConfigChooser1 implements GLSurfaceView.EGLConfigChooser 
{
	/**
	 * Read once, when the chooser is built, so the activity's flag must already be set by then; it
	 * is false when no activity exists.
	 */
	private boolean m_bGLES_2_0=(TorvoNoEngineActivity.static_activity_ref!=null) && TorvoNoEngineActivity.static_activity_ref.m_bWantGLES_2_0;
	
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
	{
		int nRenderableType=(m_bGLES_2_0)? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;
		int [] nDepthSizes={24,16};
		for(int nDepthSize : nDepthSizes)
		{
			int [] attribs={EGL10.EGL_DEPTH_SIZE, nDepthSize, EGL10.EGL_RENDERABLE_TYPE, nRenderableType, EGL10.EGL_NONE};
			EGLConfig [] configs=new EGLConfig[1];
			int [] nNumConfigs=new int[1];
			// eglChooseConfig returns false on error and a count of 0 when nothing matches; either
			// case moves on to the next depth.
			if( (egl.eglChooseConfig(display, attribs, configs, 1, nNumConfigs)) && (nNumConfigs[0]>0) )
			{
				return configs[0];
			}
		}
		throw new IllegalArgumentException("No EGL config with a depth buffer");
	}
}
