/*
 * Stand-in for the device's audio output under Robolectric: it reports a real output rate and
 * takes each blocking write whole, pacing it at the track's rate, and counts the writes.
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

    @Implementation
    protected static int getNativeOutputSampleRate(int streamType) {
        return OUTPUT_SAMPLE_RATE;
    }

    @Implementation
    protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) throws InterruptedException {
        Thread.sleep(sizeInShorts * 1000L / track.getSampleRate());
        lastWriteSize = sizeInShorts;
        writes++;
        return sizeInShorts;
    }
}
