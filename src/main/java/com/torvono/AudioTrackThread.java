/*
 * Streams 16-bit mono PCM samples from native code to an AudioTrack on a thread of its own. run
 * has no exit: each pass either asks native code to fill the buffer and writes it out, or sleeps
 * 50 ms while paused. SetPaused runs on another thread and shares the two volatile flags with run.
 */
package com.torvono;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioTrackThread implements Runnable 
{
	private AudioTrack mTrack;
	private short [] mBuffer;
	/**
	 * Length of mBuffer in 16-bit samples, not bytes; the constructor replaces this starting
	 * value.
	 */
	private int mBufferSize=2048;
	
	/**
	 * 0 means paused and 2 means writing; run writes only while the value is 2 or more.
	 */
	private volatile int	m_bWriting=0;
	/**
	 * run sets this to 1 on each writing pass and 0 on each idle pass, so SetPaused can tell when
	 * a write is over.
	 */
	private volatile int m_bLastCycleWasWriting=0;
	
	AudioTrackThread()
	{
		int nSampleRate=AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
		// Output is capped at 22050 Hz: a 48000 Hz device still plays at 22050 Hz, and that same
		// rate is then passed to native code.
		if(nSampleRate>22050)
		{
			nSampleRate=22050;
		}
		int nBufSizeBytes=AudioTrack.getMinBufferSize(nSampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT); 
		// getMinBufferSize returns bytes, so halving gives samples, which are then doubled to at
		// least 2048; for example 1600 bytes gives 800, then 1600, then 3200 samples.
		mBufferSize=nBufSizeBytes/2;
		while(mBufferSize<2048)
		{
			mBufferSize*=2;
		}
		mBuffer = new short[mBufferSize];
		
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC,nSampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,mBufferSize*2,AudioTrack.MODE_STREAM);
		ndkGameAudioSetSampleRate(nSampleRate);
	}
	
	public boolean IsPaused()
	{
		if(m_bWriting==0)
		{
			return true;
		}
		return false;
	}
	
	public void SetPaused(boolean bPaused)
	{
		if(bPaused==true)
		{
			m_bWriting=0;
			// Waits until run has passed through its idle branch, so stop() is never called during
			// a write; this can take one write plus a 50 ms sleep.
			while(m_bLastCycleWasWriting==1)
			{
				try 
		    	{
		    		Thread.sleep(1);
		    	} 
		    	catch (InterruptedException e) 
		    	{
		    	}
			}
			try 
			{
				mTrack.stop();
			} 
			catch (IllegalStateException e) 
			{
			}
		}
		else
		{
			m_bWriting+=2;
			if(m_bWriting>=2)
			{
				if(mTrack.getPlayState()!= AudioTrack.PLAYSTATE_PLAYING) 
				{
					try 
					{
						mTrack.play();
					} 
					catch (IllegalStateException e) 
					{
					}
				}
				m_bWriting=2;
			}
		}
	}
	
	public void run()
	{
		boolean bContinue=true;
		
		if(mTrack.getPlayState()!= AudioTrack.PLAYSTATE_PLAYING) 
		{
			try 
			{
				mTrack.play();
			} 
			catch (IllegalStateException e) 
			{
			}
		}
		m_bWriting=2;
		m_bLastCycleWasWriting=1;
		
        while(bContinue==true)
        {
        	if( (m_bWriting>=2) && (mTrack.getPlayState()== AudioTrack.PLAYSTATE_PLAYING) )
        	{
        		m_bLastCycleWasWriting=1;
        		// Native code fills all mBufferSize samples before the buffer is written.
        		ndkGameUpdateAudioTrack(mBuffer,mBufferSize);
                int nNumFramesWritten=mTrack.write(mBuffer, 0, mBufferSize);
        		// A short blocking write is finished in 5 ms steps with the remaining samples. A
        		// negative result, first or on a retry, is an error code and abandons this buffer.
        		while(nNumFramesWritten<mBufferSize)
        		{
                    if(nNumFramesWritten>=0)
                    {
                    	// wait
                    }
                    else
                    {
                    	break;
                    }
        			try 
        			{
        	    		Thread.sleep(5);
        	    	} 
        	    	catch (InterruptedException e) 
        	    	{
        	    	}
        			int nLeft=mBufferSize-nNumFramesWritten;
                    int nFramesJustWritten=mTrack.write(mBuffer, nNumFramesWritten, nLeft);
                    // A zero result adds nothing, and the loop tries again after the next sleep.
                    if(nFramesJustWritten>0)
                    {
                    	nNumFramesWritten+=nFramesJustWritten;
                    }
                    else if(nFramesJustWritten<0)
                    {
                    	break;
                    }
        		}
        	}
        	else
        	{
        		m_bLastCycleWasWriting=0;
        		try {
            		 Thread.sleep(50);
            	 } catch (InterruptedException e) {}
        	}
        }
	}
	
	static private native void ndkGameAudioSetSampleRate(int nSampleRate);
	static private native void ndkGameUpdateAudioTrack(short [] pBuffer,int nBufSizeShorts);
}
