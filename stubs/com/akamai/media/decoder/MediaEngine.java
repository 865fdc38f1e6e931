// Stand-in for the MediaCodec decoding engine that MediaCodecHelper drives. It decodes and shows
// nothing: buffers are queued and kept until cleared, the first one queued being the segment in
// play. While it plays with a buffer queued, its clock runs on from that segment's position, so
// masterSampleTime tells how far it has played, in ms. It calls none of the helper's callbacks.
package com.akamai.media.decoder;

import android.util.Log;
import android.view.Surface;

import com.akamai.media.MediaCodecHelper;
import com.akamai.media.mute.IMuteable;

import java.util.LinkedList;

public class MediaEngine implements IMuteable {
    private static final String TAG = "MediaEngine";
    private static final int CLOCK_PERIOD = 20;

    public static final int MEDIA_STATE_PLAYING = 1;
    public static final int MEDIA_STATE_PAUSED = 2;

    public volatile long masterSampleTime;

    private final LinkedList<MediaBuffer> mBuffers = new LinkedList<MediaBuffer>();
    private int mState = MEDIA_STATE_PAUSED;
    private long mLastTick;
    private volatile boolean mRunning;

    public MediaEngine(MediaCodecHelper helper, Surface surface) {
        Log.i(TAG, "MediaEngine(" + helper + ", " + surface + ")");
    }

    public void start() {
        Log.i(TAG, "start()");
        mRunning = true;
        mLastTick = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    tick();
                    try {
                        Thread.sleep(CLOCK_PERIOD);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG).start();
    }

    public void terminate() {
        Log.i(TAG, "terminate()");
        mRunning = false;
    }

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        if (mState == MEDIA_STATE_PLAYING && !mBuffers.isEmpty()) {
            masterSampleTime += now - mLastTick;
        }
        mLastTick = now;
    }

    public synchronized int getBufferCount() {
        Log.v(TAG, "getBufferCount()");
        return mBuffers.size();
    }

    public synchronized void setMediaState(int state) {
        Log.i(TAG, "setMediaState(" + state + ")");
        mState = state;
    }

    public synchronized void enqueueBuffer(MediaBuffer buffer) {
        Log.i(TAG, "enqueueBuffer(" + buffer.getSegmentUrl() + ")");
        if (mBuffers.isEmpty()) {
            masterSampleTime = buffer.getSegmentPosition() * 1000L;
        }
        mBuffers.add(buffer);
    }

    public synchronized void clearBuffers() {
        Log.i(TAG, "clearBuffers()");
        mBuffers.clear();
    }

    /**
     * @return true while it plays with nothing queued
     */
    public synchronized boolean isRebuffering() {
        Log.v(TAG, "isRebuffering()");
        return mState == MEDIA_STATE_PLAYING && mBuffers.isEmpty();
    }

    public synchronized String getCurrentSegmentURL() {
        Log.v(TAG, "getCurrentSegmentURL()");
        return mBuffers.isEmpty() ? null : mBuffers.getFirst().getSegmentUrl();
    }

    @Override
    public void mute() {
        Log.i(TAG, "mute()");
    }

    @Override
    public void unmute() {
        Log.i(TAG, "unmute()");
    }

    @Override
    public void setVolume(float volume) {
        Log.i(TAG, "setVolume(" + volume + ")");
    }
}
