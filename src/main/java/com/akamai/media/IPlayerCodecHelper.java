package com.akamai.media;

import android.view.Surface;

import com.akamai.media.hls.PlayingSegmentInfo;
import com.akamai.media.mute.IMuteable;

/**
 * A decoding module of VideoPlayerViewHardwareAdvanced: it takes the segments the HLS client
 * downloads and plays them on a surface.
 */
public interface IPlayerCodecHelper extends IMuteable {
    void initEventCallbacks();

    boolean initNativeEngine();

    void setOnStreamPropertiesChange(IStreamPropertiesChange listener);

    void setSurface(Surface surface);

    boolean createStreamingMediaPlayer();

    boolean isResettingTimestamps();

    int getBufferInQueue();

    void setPlayingPauseState(boolean playing);

    boolean enqueueBuffer(String path, byte[] data, boolean isDiscontinuity, boolean isNewBW, int bwIndex,
                          boolean isLiveOrVOD, int bufferDuration, int bufferSize);

    /**
     * @return the time of the sample in play, in ms
     */
    long getTimePosition();

    boolean isLibraryLoaded();

    void clearBuffer();

    int getBitrateOfLastSegmentPushed();

    /**
     * Fills segInfo with the segment in play and the offset in it.
     *
     * @return 0 when it is known
     */
    int getCurrentPosition(PlayingSegmentInfo segInfo);

    void releasePlayer();

    void shutdownNativeMediaEngine();

    void close();
}
