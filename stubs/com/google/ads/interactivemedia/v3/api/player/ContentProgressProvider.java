// Stand-in for the Google IMA SDK's ContentProgressProvider: the app's answer to where its content is.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
