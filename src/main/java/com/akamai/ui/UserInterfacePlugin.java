package com.akamai.ui;

import android.view.View;

import com.akamai.cast.ICastEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.plugins.VideoBasedPlugin;

/**
 * Player controls that other plug-ins (casting, ads) can drive.
 */
public interface UserInterfacePlugin {
    View getView();

    ICastEventsListener getCastEventsListener();

    void setVideoPlayerContainer(VideoPlayerContainer videoContainer);

    /**
     * @deprecated use {@link #setVideoPlayerContainer(VideoPlayerContainer)} instead.
     */
    @Deprecated
    default void setVideoPlayerView(VideoPlayerContainer videoContainer) {
        // The old name forwards here, so implementers override only setVideoPlayerContainer.
        setVideoPlayerContainer(videoContainer);
    }

    void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin);

    void setControlsVisibility(int visibility);

    /**
     * The cast button; the controls show it while casting.
     */
    void setChromecastButton(View button);

    /**
     * Replaces what the play/pause button does.
     */
    void setPlayButtonClickListener(View.OnClickListener listener);

    /**
     * The cast application has started: show the controls that work while casting.
     */
    void onCastAppInit();
}
