// Stand-in for the MediaCodec decoding engine that MediaCodecHelper drives. It decodes and shows
// nothing: buffers are queued, the first one being the segment in play. While it plays with a
// buffer queued, its clock (SystemClock.uptimeMillis) runs on from that segment's position, so
// masterSampleTime tells how far it has played, in ms. A buffer has played once the clock reaches
// the next one's position. The buffer in play with nothing after it plays as long as the one before
// it (if one played): at its end the clock waits for the next buffer, or, the last of a VOD, the
// helper is told (onPlaybackFinished); a paused engine finishes nothing. When a buffer of another
// bitrate than the one before begins to play, the helper is told its bitrate index
// (onVideoPropertiesChange; no size or frame rate, as nothing is decoded). It makes no other
// callbacks.
package com.akamai.media.decoder;

import android.os.SystemClock;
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

    private final MediaCodecHelper mHelper;
    private final LinkedList<MediaBuffer> mBuffers = new LinkedList<MediaBuffer>();
    private int mState = MEDIA_STATE_PAUSED;
    private long mLastTick;
    // How long the last buffer that played lasted, in ms.
    private long mLength;
    // The bitrate index of the buffer in play, -1 before the first.
    private int mBitrate = -1;
    private volatile boolean mRunning;

    public MediaEngine(MediaCodecHelper helper, Surface surface) {
        Log.i(TAG, "MediaEngine(" + helper + ", " + surface + ")");
        mHelper = helper;
    }

    public void start() {
        Log.i(TAG, "start()");
        mRunning = true;
        mLastTick = SystemClock.uptimeMillis();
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

    private void tick() {
        boolean finished;
        int bitrate;
        synchronized (this) {
            long now = SystemClock.uptimeMillis();
            if (mState == MEDIA_STATE_PLAYING && !mBuffers.isEmpty()) {
                masterSampleTime += now - mLastTick;
            }
            mLastTick = now;
            while (mBuffers.size() > 1 && masterSampleTime >= mBuffers.get(1).getSegmentPosition() * 1000L) {
                mLength = (mBuffers.get(1).getSegmentPosition() - mBuffers.removeFirst().getSegmentPosition()) * 1000L;
            }
            if (mLength > 0 && mBuffers.size() == 1 && !mBuffers.getFirst().isLastSegment()) {
                masterSampleTime = Math.min(masterSampleTime, mBuffers.getFirst().getSegmentPosition() * 1000L + mLength);
            }
            bitrate = bitrateChange();
            finished = mState == MEDIA_STATE_PLAYING && mBuffers.size() == 1 && mBuffers.getFirst().isLastSegment()
                    && masterSampleTime >= mBuffers.getFirst().getSegmentPosition() * 1000L + mLength;
            if (finished) {
                mBuffers.clear();
            }
        }
        report(bitrate);
        if (finished) {
            mHelper.onPlaybackFinished();
        }
    }

    /**
     * @return the bitrate index of the buffer in play when it differs from the one before, else -1
     */
    private int bitrateChange() {
        if (mState != MEDIA_STATE_PLAYING || mBuffers.isEmpty() || mBuffers.getFirst().getBitrateIndex() == mBitrate) {
            return -1;
        }
        mBitrate = mBuffers.getFirst().getBitrateIndex();
        return mBitrate;
    }

    private void report(int bitrate) {
        if (bitrate != -1) {
            mHelper.onVideoPropertiesChange(0, 0, 0, bitrate);
        }
    }

    public synchronized int getBufferCount() {
        Log.v(TAG, "getBufferCount()");
        return mBuffers.size();
    }

    public void setMediaState(int state) {
        Log.i(TAG, "setMediaState(" + state + ")");
        int bitrate;
        synchronized (this) {
            mState = state;
            bitrate = bitrateChange();
        }
        report(bitrate);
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
