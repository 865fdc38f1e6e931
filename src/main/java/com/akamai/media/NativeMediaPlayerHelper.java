package com.akamai.media;

import android.util.Log;
import android.view.Surface;

import com.akamai.media.hls.PlayingSegmentInfo;
import com.akamai.utils.NativeLibraryLoader;

/**
 * This class contains native method that is used to enqueue
 * buffer, check time and check the media state
 */
class NativeMediaPlayerHelper implements IPlayerCodecHelper {

    /**
     * Native methods are bound from the androidsdk-native library. If it failed to load, calls
     * throw UnsatisfiedLinkError, so check isLibraryLoaded first.
     */
    public native void setSurface(Surface surface);
    public native boolean initNativeEngine();
    public native boolean createStreamingMediaPlayer();
    public native void setPlayingPauseState(boolean playing);
    public native void shutdownNativeMediaEngine();
    public native void releasePlayer();

    // Native method signatures.
    private native boolean enqueueBuffer(String path, byte[] data, boolean isDiscontinuity, boolean isNewBW,
                                         int height, boolean isLiveOrVOD, int duration);

    public native long getTimePosition();

    public native int getBufferInQueue();

    public native void clearBuffer();

    public native void initEventCallbacks();

    public native int getBitrateOfLastSegmentPushed();

    public native boolean isRebuffering();

    public native int getCurrentPosition(PlayingSegmentInfo segInfo);

    public native boolean isAudioOnly();

    public native boolean isSurfaceAvailable();

    private static final String TAG = "NativeMediaPlayerHelper";
    private IStreamPropertiesChange mEventsListener;
    private boolean IS_LOADED = false;

    /**
     * Load result is kept per instance and read back by isLibraryLoaded.
     */
    public NativeMediaPlayerHelper() {
        IS_LOADED = NativeLibraryLoader.load("androidsdk-native", "NativeMediaPlayerHelper");
    }

    /**
     * Set the events listener
     *
     * @param listener
     */
    public void setOnStreamPropertiesChange(IStreamPropertiesChange listener) {
        mEventsListener = listener;
    }

    /**
     * Enqueue buffer into the native buffer queue for playing.
     * The last argument is not passed to the native side.
     */
    public boolean enqueueBuffer(String absoluteURL, byte[] data, boolean discontinuity, boolean isNewBW, int bwIndex,
                                 boolean isLiveOrVOD, int bufferDuration, int arrayBufferSize) {
        // arrayBufferSize is dropped. bwIndex fills the native parameter named height.
        return enqueueBuffer(absoluteURL, data, discontinuity, isNewBW, bwIndex, isLiveOrVOD, bufferDuration);
    }

    /**
     * Native callback that forwards new video properties to the listener.
     * @param width
     * @param height
     * @param frameRatePerSecond
     * @param bits_per_sample
     * @return always 0
     */
    public int onVideoPropertiesChange(int width, int height,
                                       int frameRatePerSecond, int bits_per_sample) {

        if (mEventsListener != null)
            mEventsListener.onVideoPropertiesChange(width, height,
                    frameRatePerSecond, bits_per_sample);
        return 0;
    }

    /**
     * Native callback that forwards new audio properties to the listener.
     * @param samplingRate
     * @param channelCount
     * @param bits_per_sample
     * @return always 0
     */

    public int onAudioPropertiesChange(int samplingRate, int channelCount,
                                       int bits_per_sample) {

        if (mEventsListener != null) {
            mEventsListener.onAudioPropertiesChange(samplingRate,
                    channelCount, bits_per_sample);
        }
        return 0;
    }

    public int onStartBuffering() {
        if (mEventsListener != null) {
            mEventsListener.onStartBuffering();
        }
        return 0;
    }

    public int onEndBuffering() {
        if (mEventsListener != null) {
            mEventsListener.onEndBuffering();
        }
        return 0;
    }

    public int onPlaybackFinished() {
        if (mEventsListener != null) {
            mEventsListener.onPlaybackFinished();
        }
        return 0;
    }

    public void close() {
        mEventsListener = null;
    }

    /**
     * The native engine keeps stream timestamps, unlike MediaCodecHelper, which returns true.
     */
    @Override
    public boolean isResettingTimestamps() {
        return false;
    }

    @Override
    public boolean isLibraryLoaded() {
        return IS_LOADED;
    }

    /**
     * Muting and volume are unsupported for this helper. The calls only log an error and change
     * nothing.
     */
    @Override
    public void mute() {
        Log.e(TAG, "mute() method not implemented in " + this.getClass().getCanonicalName());
    }

    @Override
    public void unmute() {
        Log.e(TAG, "unmute() method not implemented in " + this.getClass().getCanonicalName());
    }

    @Override
    public void setVolume(float gain) {
        Log.e(TAG, "setVolume() method not implemented in " + this.getClass().getCanonicalName());
    }
}
