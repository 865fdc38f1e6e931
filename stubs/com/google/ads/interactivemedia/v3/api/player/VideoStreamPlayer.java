// Stand-in for the Google IMA SDK's VideoStreamPlayer: the app's player of a stream with inserted ads.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.List;

public interface VideoStreamPlayer {
    void loadUrl(String url, List subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    VideoProgressUpdate getContentProgress();

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
