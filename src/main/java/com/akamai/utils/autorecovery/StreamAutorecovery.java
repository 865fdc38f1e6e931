/*
 * Watches the player view inside a VideoPlayerContainer for HTTP playback errors and brings the
 * stream back once it answers again. On an error it shows the poster, then polls the stream URL
 * every intervalMillis through DoGetTask until an HTTP 200 arrives, at which point it asks the
 * container to recover. The events listener is attached right away if the view already exists, and
 * again through the container callback each time a player is created. The single mRunnable is
 * shared by scheduling, re-posting and cancelling, so at most one poll is pending at a time.
 */
package com.akamai.utils.autorecovery;

import android.os.Handler;

import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.tracker.DoGetTask;
import com.akamai.tracker.OnTaskCompleted;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * This class provides stream recovery handling. When the player reports an HTTP error the poster
 * is shown and the stream url is polled (http query) until it answers with HTTP 200, then the
 * container is asked to recover the stream.
 */

public class StreamAutorecovery {
    private static final String TAG = StreamAutorecovery.class.getSimpleName();

    private VideoPlayerContainer videoPlayerContainer;
    private String posterUrl;
    /**
     * The constructor always overwrites this default with the value passed in.
     */
    private long intervalMillis = 1000; // 1000 millis(1 sec) default

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that ran the
     * constructor; that thread must have one.
     */
    private Handler mHandler;
    /**
     * The poll that is pending or being re-posted; null means polling has stopped.
     */
    private Runnable mRunnable;

    public StreamAutorecovery(VideoPlayerContainer videoPlayerContainer, String posterUrl, long intervalMillis) {
        setVideoPlayerContainer(videoPlayerContainer);
        setPosterUrl(posterUrl);
        setIntervalMillis(intervalMillis);

        mHandler = new Handler();
    }

    public void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer) {
        this.videoPlayerContainer = Utils.requireNonNull(videoPlayerContainer);
        // Covers views created later; the lines below cover a view that already exists.
        registerContainerCallback();

        VideoPlayerViewExo exo = getExo();
        if (null == exo) return;
        exo.addEventsListener(playerEventsListener);
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /**
     * Set interval for http get request to determine the stream online/offline state
     *
     * @param intervalMillis interval for http get request in millis
     */
    private void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    private void processEvent(int eventId) {
        // Event 4 starts recovery only when the view reports a positive, non-200 HTTP code; 0 or a
        // negative code is ignored. Event 1 removes the poster that recovery put up. Event 23 (the
        // view is destroyed) ends the polling.
        if (IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR == eventId) {

            VideoPlayerViewExo exo = getExo();
            if (null == exo) return;

            int lastHttpErrorCode = exo.getLastHttpErrorCode();
            // For example, 404 or 503 counts as an HTTP error, while 200 or 0 does not.
            boolean httpError = lastHttpErrorCode != 200 && lastHttpErrorCode > 0;

            if (httpError) {
                LogManager.log(TAG, "HTTP error: " + lastHttpErrorCode);

                // Each qualifying error reloads the poster and restarts the poll timer.
                onFirstHttpError();
                scheduleWork();
            }
        } else if (IPlayerEventsListener.PLAYER_EVENT_TYPE_START_PLAYING == eventId) {
            LogManager.log(TAG, "removePoster");

            videoPlayerContainer.removePoster();
        } else if (IPlayerEventsListener.PLAYER_EVENT_APP_ON_DESTROY == eventId) {
            destroyRunnable();
        }
    }

    private void onFirstHttpError() {
        LogManager.log(TAG,"onFirstHttpError: loadPoster: " + posterUrl);

        videoPlayerContainer.loadPoster(posterUrl);
    }

    private void scheduleWork() {
        // Cancels any poll still pending, so repeated errors replace the timer instead of stacking
        // extra polls.
        destroyRunnable();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                doHttpQuery();
            }
        };

        // The first query runs one interval after the error, for example 1000 ms later.
        mHandler.postDelayed(mRunnable, intervalMillis);
    }

    private void doHttpQuery() {
        String streamUrl = getStreamUrl();
        // With no stream URL nothing is sent and no re-post happens, so polling stops until the
        // next error.
        if (null == streamUrl) return;

        // The status code comes back through httpResultListener, which decides whether to poll
        // again.
        new DoGetTask(TAG, httpResultListener).execute(streamUrl, "autorecovery");
    }

    private final OnTaskCompleted httpResultListener = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Integer code) {
            LogManager.log(TAG, "onTaskCompleted: HTTP code " + code);

            // A null code is treated the same as a non-200 answer, so a failed request keeps the
            // polling going.
            boolean error = code == null || code != HttpURLConnection.HTTP_OK;

            if (error) {
                onStreamOffline();
            } else {
                onStreamOnline();
            }
        }
    };

    private void onStreamOnline() {
        LogManager.log(TAG, "onStreamOnline " + new Date());

        String streamUrl = getStreamUrl();
        if (null == streamUrl) return;

        // Polling ends here because only the offline path re-posts mRunnable.
        videoPlayerContainer.doAutoRecovery();
    }

    private void onStreamOffline() {
        LogManager.log(TAG, "onStreamOffline " + new Date());

        // Re-posts the runnable made by scheduleWork, unless destroyRunnable has cleared it since.
        if (null == mRunnable) return;
        mHandler.postDelayed(mRunnable, intervalMillis);
    }

    private String getStreamUrl() {
        VideoPlayerViewExo exo = getExo();
        if (null == exo) return null;

        return exo.getStreamUrl();
    }

    /**
     * Returns null when there is no container, no view, or a view of another type; every caller
     * stops on null.
     */
    private VideoPlayerViewExo getExo() {
        if (null == videoPlayerContainer) return null;

        VideoPlayerView videoPlayerView = videoPlayerContainer.getVideoPlayer();
        if (null == videoPlayerView) return null;

        if (videoPlayerView instanceof VideoPlayerViewExo) {
            return (VideoPlayerViewExo) videoPlayerView;
        }

        return null;
    }

    private final IPlayerEventsListener playerEventsListener = new IPlayerEventsListener() {
        @Override
        public boolean onPlayerEvent(int event) {
            processEvent(event);
            return true;
        }

        @Override
        public boolean onPlayerExtendedEvent(int event, int arg1, int arg2) {
            return false;
        }
    };

    private void destroyRunnable() {
        // Guards against a call made before the constructor has created the Handler.
        if (null == mHandler) return;
        if (null == mRunnable) return;

        mHandler.removeCallbacks(mRunnable);
        // Clearing the field also stops a query that is already in flight from re-posting when its
        // result arrives offline.
        mRunnable = null;
    }

    private void registerContainerCallback() {
        videoPlayerContainer.addVideoPlayerContainerCallback(exoCreatedCallback);
    }

    private final VideoPlayerContainer.VideoPlayerContainerCallback exoCreatedCallback = new VideoPlayerContainer.VideoPlayerContainerCallback() {
        @Override
        public void onVideoPlayerCreated() {
            // The listener is attached to each newly created view, so recovery follows the player
            // when the container rebuilds it.
            VideoPlayerViewExo exo = getExo();
            if (null == exo) return;

            exo.addEventsListener(playerEventsListener);
        }

        @Override
        public void onResourceReady(MediaResource mediaResource) {}

        @Override
        public void onResourceError(ErrorType errorType, Exception e) {}
    };

}
