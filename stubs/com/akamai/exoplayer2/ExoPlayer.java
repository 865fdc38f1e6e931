// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the player's states and listener.
package com.akamai.exoplayer2;

import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Declares no player methods here; ExoPlayer's interface also carries the playback controls.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
