// Stand-in for the media analytics plugin's PluginCallBacks: the player values the plugin reads from the app.
package com.akamai.android.analytics;

public interface PluginCallBacks
{
    String viewSize();

    String videoSize();

    String streamURL();

    float streamLength();

    float streamHeadPosition();

    String serverIP();

    float playBackRate();

    boolean isLive();

    float getFps();

    int droppedFrames();

    long bytesLoaded();

    boolean isPlaying();
}
