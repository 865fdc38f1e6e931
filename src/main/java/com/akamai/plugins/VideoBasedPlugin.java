package com.akamai.plugins;

/**
 * A plug-in that plays its own video over the content (an ads player), so that the controls can
 * pause and resume it.
 */
public interface VideoBasedPlugin {
    /**
     * @return true while the plug-in's video is on screen
     */
    boolean isPluginActive();

    boolean isPluginPlaying();

    void pausePluginContent();

    void resumePluginContent();

    boolean isAdPlaying();

    void clearEventsListener();
}
