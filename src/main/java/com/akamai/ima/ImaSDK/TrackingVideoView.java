/*
 * Wraps Android's VideoView for IMA ad playback. It listens to its own MediaPlayer's prepared,
 * completion and error events and tracks a STOPPED, PAUSED or PLAYING state so that start and
 * pause report the right IMA events. setVideoPath resets that state and the cached size. start
 * turns STOPPED into onPlay and PAUSED into onResume, while pause fires onPause only from PLAYING.
 * Completion and error drop back to STOPPED before notifying both the IMA callbacks and the single
 * TrackingVideoCallback.
 */
package com.akamai.ima.ImaSDK;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.akamai.utils.LogManager;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad video: tells IMA when the ad plays, pauses, resumes, ends or fails, and its
 * TrackingVideoCallback when the video is prepared, complete or failed.
 */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "TrackingVideoView";

    public interface TrackingVideoCallback {
        void onComplete();

        void onVideoPrepared();

        void onVideoError();
    }

    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

    /**
     * A copy-on-write list lets IMA add or remove callbacks while an event loop is going over
     * them.
     */
    private final List<VideoAdPlayerCallback> mAdCallbacks = new CopyOnWriteArrayList<VideoAdPlayerCallback>();
    private TrackingVideoCallback mCompleteCallback;
    private PlaybackState mPlaybackState = PlaybackState.STOPPED;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public TrackingVideoView(Context context) {
        super(context);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /**
     * Does nothing while STOPPED, so toggling cannot start an ad that has not begun or has already
     * ended.
     */
    public void togglePlayback() {
        if (mPlaybackState == PlaybackState.PLAYING) {
            pause();
        } else if (mPlaybackState == PlaybackState.PAUSED) {
            start();
        }
    }

    @Override
    public void setVideoPath(String path) {
        // Resetting to STOPPED makes the next start report onPlay rather than onResume for the new
        // ad, and the size reads 0 until onPrepared runs.
        mPlaybackState = PlaybackState.STOPPED;
        mVideoWidth = 0;
        mVideoHeight = 0;
        super.setVideoPath(path);
    }

    /**
     * The first start of a video is its play, a start after a pause its resume.
     */
    @Override
    public void start() {
        super.start();
        // The old state is read before being overwritten. Calling start while already PLAYING
        // fires no callback.
        PlaybackState previous = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        for (VideoAdPlayerCallback callback : mAdCallbacks) {
            if (previous == PlaybackState.STOPPED) {
                callback.onPlay();
            } else if (previous == PlaybackState.PAUSED) {
                callback.onResume();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        // super.pause always runs, but IMA hears onPause only on a real change from PLAYING to
        // PAUSED, so repeated pauses send it once.
        if (mPlaybackState != PlaybackState.PLAYING) {
            return;
        }
        mPlaybackState = PlaybackState.PAUSED;
        for (VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // No IMA event is sent on stop, and a later start counts as a new play.
        mPlaybackState = PlaybackState.STOPPED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        LogManager.log(TAG, "prepared: " + mVideoWidth + "x" + mVideoHeight);
        if (mCompleteCallback != null) {
            mCompleteCallback.onVideoPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlaybackState = PlaybackState.STOPPED;
        for (VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onEnded();
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogManager.error(TAG, "error " + what + "/" + extra);
        mPlaybackState = PlaybackState.STOPPED;
        for (VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onError();
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onVideoError();
        }
        // Returning true marks the error as handled, so the MediaPlayer does not also fire the
        // completion listener and send onEnded after onError.
        return true;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void addCallback(VideoAdPlayerCallback callback) {
        mAdCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayerCallback callback) {
        mAdCallbacks.remove(callback);
    }

    public void setmCompleteCallback(TrackingVideoCallback callback) {
        mCompleteCallback = callback;
    }
}
