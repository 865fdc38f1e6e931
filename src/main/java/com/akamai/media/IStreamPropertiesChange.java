package com.akamai.media;

/**
 * Receives what a decoding engine reports about the stream it plays.
 */
public interface IStreamPropertiesChange {
    int onVideoPropertiesChange(int width, int height, int frameRate, int bitRate);

    int onAudioPropertiesChange(int channels, int sampleRate, int bitRate);

    int onStartBuffering();

    int onEndBuffering();

    int onPlaybackFinished();

    int onError();
}
