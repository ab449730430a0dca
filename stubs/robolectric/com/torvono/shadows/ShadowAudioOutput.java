/*
 * Stand-in for the device's audio output under Robolectric: it reports a real output rate and
 * takes each blocking write whole, pacing it at the track's rate, and counts the writes. A test
 * may set failRetries: each buffer is then half taken, and the write of its rest fails.
 */
package com.torvono.shadows;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioOutput extends ShadowAudioTrack {
    public static final int OUTPUT_SAMPLE_RATE = 44100;

    @RealObject private AudioTrack track;
    public volatile int writes;
    public volatile int lastWriteSize;
    public volatile boolean failRetries;

    @Implementation
    protected static int getNativeOutputSampleRate(int streamType) {
        return OUTPUT_SAMPLE_RATE;
    }

    @Implementation
    protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) throws InterruptedException {
        if (failRetries && offsetInShorts > 0) {
            return AudioTrack.ERROR_INVALID_OPERATION;
        }
        int taken = failRetries ? sizeInShorts / 2 : sizeInShorts;
        Thread.sleep(taken * 1000L / track.getSampleRate());
        lastWriteSize = taken;
        writes++;
        return taken;
    }
}
