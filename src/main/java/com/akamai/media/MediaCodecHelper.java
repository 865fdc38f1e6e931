/*
 * Adapts the player codec interface to a Java MediaEngine: most calls are logged and forwarded to
 * the engine when one exists, and fall back to fixed values when it does not. The engine is built
 * lazily in createStreamingMediaPlayer from the surface stored so far, so setSurface has to come
 * first for video output, and releasePlayer terminates and drops it. The on* methods relay stream
 * events to the registered listener. onVideoPropertiesChange also records the bitrate index, and
 * onError tears the engine down after notifying.
 */
package com.akamai.media;

import android.util.Log;
import android.view.Surface;

import com.akamai.media.decoder.MediaBuffer;
import com.akamai.media.decoder.MediaEngine;
import com.akamai.media.hls.PlayingSegmentInfo;
import com.akamai.media.mute.MuteHelper;

public class MediaCodecHelper implements IPlayerCodecHelper {
    private final String TAG = "MediaCodecHelper";

    /**
     * Null before createStreamingMediaPlayer and after releasePlayer, which is why every
     * forwarding method checks it first.
     */
    private MediaEngine _mediaEngine;
    /**
     * Only read when the engine is constructed and by isAudioOnly/isSurfaceAvailable; setSurface
     * just stores it, so a surface set after the engine exists is never handed to that engine
     * here.
     */
    private Surface _surface;
    private IStreamPropertiesChange mEventsListener;
    private int _lastQualityIndex = 0;

    public void initEventCallbacks() {
        Log.d(TAG, "initEventCallbacks");
        return;
    }

    public boolean initNativeEngine() {
        Log.d(TAG, "initNativeEngine");
        return true;
    }

    public void setOnStreamPropertiesChange(IStreamPropertiesChange listener) {
        Log.d(TAG, "setOnStreamPropertiesChange");
        mEventsListener = listener;
        return;
    }

    public void setSurface(Surface surface) {
        Log.d(TAG, "setSurface");
        _surface = surface;
    }

    public boolean createStreamingMediaPlayer() {
        Log.d(TAG, "createStreamingMediaPlayer");
        // An engine is created only once; repeated calls keep the running engine and still return
        // true.
        if (_mediaEngine == null) {
            _mediaEngine = new MediaEngine(this, _surface);
            _mediaEngine.start();
        }
        return true;
    }

    @Override
    public boolean isResettingTimestamps() {
        return true;
    }

    public int getBufferInQueue() {
        if(_mediaEngine != null){
            return  _mediaEngine.getBufferCount();
        }
        // With no engine the count is Integer.MAX_VALUE rather than 0.
        return Integer.MAX_VALUE;
    }
    public void setPlayingPauseState(boolean playing) {
        Log.d(TAG, "setPlayingPauseState: " + playing);
        if(_mediaEngine!= null){
            _mediaEngine.setMediaState(playing ? MediaEngine.MEDIA_STATE_PLAYING: MediaEngine.MEDIA_STATE_PAUSED);
        }
    }

    public boolean enqueueBuffer(String path, byte[] data, boolean isDiscontinuity, boolean isNewBW,
                                 int bwIndex, boolean isLiveOrVOD, int bufferDuration, int bufferSize) {
        Log.d(TAG, "enqueueBuffer: "+ path);
        if(_mediaEngine != null) {
            // Every buffer is tagged as combined audio-video. Without an engine the data is
            // dropped, yet true is still returned.
            _mediaEngine.enqueueBuffer(new MediaBuffer(data, path, isDiscontinuity, isNewBW, isLiveOrVOD
                    , MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO_VIDEO, bufferDuration, bwIndex, bufferSize));
        }
        return true;
    }

    public long getTimePosition() {
        if(_mediaEngine!=null) {
            // Reads the engine's sample-time field directly; 0 is returned when no engine exists.
            return _mediaEngine.masterSampleTime;
        }
        return 0;
    }

    @Override
    public boolean isLibraryLoaded() {
        return true;
    }

    @Override
    public void clearBuffer() {
        Log.d(TAG, "clearBuffer");
        if(_mediaEngine != null) {
            // Paused first, then emptied, so the engine is left paused after a clear until
            // setPlayingPauseState(true) is called.
            _mediaEngine.setMediaState(MediaEngine.MEDIA_STATE_PAUSED);
            _mediaEngine.clearBuffers();
        }
    }

    /**
     * Returns the last bitrate index seen by onVideoPropertiesChange, not a bitrate. It stays 0
     * until the first video change.
     */
    public int getBitrateOfLastSegmentPushed() {
        return _lastQualityIndex;
    }

    public boolean isRebuffering() {
        Log.d(TAG, "isRebuffering");
        if(_mediaEngine!=null){
            return _mediaEngine.isRebuffering();
        }
        return false;
    }

    @Override
    public void mute() {
        // The engine is passed as is, including when it is null.
        MuteHelper.mute(_mediaEngine);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(_mediaEngine);
    }

    @Override
    public void setVolume(float gain) {

    }

    public int getCurrentPosition(PlayingSegmentInfo segInfo) {
        if(_mediaEngine!=null) {
                // The path is only overwritten when an engine exists; otherwise segInfo keeps
                // whatever path the caller set. With no engine and a null path the result is -1.
                segInfo.path = _mediaEngine.getCurrentSegmentURL();
        }
        segInfo.offset = 0;
        if(segInfo.path != null)
            return 0;

        return -1;
    }


    public boolean isAudioOnly() {
        Log.d(TAG, "isAudioOnly");
        // Audio-only is inferred purely from the absence of a surface.
        return (_surface == null);
    }

    public boolean isSurfaceAvailable() {
        Log.d(TAG, "isSurfaceAvailable");
        return (_surface != null);
    }

    public void releasePlayer() {
        Log.d(TAG, "releasePlayer");
        if(_mediaEngine!= null){
            _mediaEngine.terminate();
            // Dropping the reference lets the next createStreamingMediaPlayer build a fresh
            // engine.
            _mediaEngine = null;
        }
    }

    public void shutdownNativeMediaEngine() {
        Log.d(TAG, "shutdownNativeMediaEngine");
    }

    public void close() {
        Log.d(TAG, "close");
        // Only the listener is dropped; the engine keeps running until releasePlayer.
        mEventsListener = null;
    }

    public int onVideoPropertiesChange(int width, int height, int frameRatePerSecond,
                                       int bitrateIndex) {
        Log.d(TAG, "onVideoPropertiesChange");
        if (mEventsListener != null) {
            mEventsListener.onVideoPropertiesChange(width, height,
                    frameRatePerSecond, bitrateIndex);
        }
        // Stored after the listener call, so a listener reading getBitrateOfLastSegmentPushed
        // during the callback still sees the previous index.
        _lastQualityIndex = bitrateIndex;
        return 0;
    }

    public int onAudioPropertiesChange(int channels, int sampleRate,
                                       int bitRate) {
        Log.d(TAG, "onAudioPropertiesChange");
        if (mEventsListener != null) {
            mEventsListener.onAudioPropertiesChange(channels, sampleRate,
                    bitRate);
        }
        return 0;
    }

    public int onStartBuffering() {
        Log.d(TAG, "onStartBuffering");
        if (mEventsListener != null) {
            mEventsListener.onStartBuffering();
        }
        return 0;
    }

    public int onEndBuffering() {
        Log.d(TAG, "onEndBuffering");
        if (mEventsListener != null) {
            mEventsListener.onEndBuffering();
        }
        return 0;
    }

    public int onPlaybackFinished() {
        Log.d(TAG, "onPlaybackFinished");
        if (mEventsListener != null) {
            mEventsListener.onPlaybackFinished();
        }
        return 0;
    }

    public int onError(){
        Log.d(TAG, "onError");
        if(mEventsListener != null){
            mEventsListener.onError();
        }
        // Order is notify, pause and clear, then terminate; afterwards a new
        // createStreamingMediaPlayer call is needed before buffers are accepted again.
        this.clearBuffer();
        this.releasePlayer();
        return 0;
    }
}
