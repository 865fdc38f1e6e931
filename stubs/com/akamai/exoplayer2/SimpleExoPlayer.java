// Stand-in for the relocated ExoPlayer 2.7 fork (com.akamai.exoplayer2): the player. It fetches and decodes nothing.
package com.akamai.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.exoplayer2.metadata.Metadata;
import com.akamai.exoplayer2.metadata.MetadataRenderer;
import com.akamai.exoplayer2.source.MediaSource;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.exoplayer2.text.Cue;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the player's state and position in memory only, unlike ExoPlayer, which loads, decodes and
 * renders the media it is prepared with. Timeline, tracks, position, cues, metadata, video size
 * and errors reach listeners only through the report methods the caller invokes, which the public
 * class does not have.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final String TAG = "SimpleExoPlayer";

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height);
    }

    private interface Event {
        void send(EventListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private TextRenderer.Output textOutput;
    private MetadataRenderer.Output metadataOutput;
    private VideoListener videoListener;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean reportedPlayWhenReady;
    private long positionMs;
    private float volume = 1f;
    private Timeline timeline;
    private TrackGroupArray trackGroups = new TrackGroupArray();

    /** Any argument may be null for the engine's default. */
    public SimpleExoPlayer(DefaultTrackSelector trackSelector, DefaultLoadControl loadControl,
            DefaultDrmSessionManager drmSessionManager) {
        Log.d(TAG, "new player, " + loadControl + ", " + drmSessionManager);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        Log.d(TAG, "setVideoListener " + listener);
        videoListener = listener;
    }

    public void setTextOutput(TextRenderer.Output output) {
        Log.d(TAG, "setTextOutput " + output);
        textOutput = output;
    }

    public void removeTextOutput(TextRenderer.Output output) {
        Log.d(TAG, "removeTextOutput " + output);
        if (textOutput == output) {
            textOutput = null;
        }
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        Log.d(TAG, "setMetadataOutput " + output);
        metadataOutput = output;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        Log.d(TAG, "setVideoSurfaceHolder " + holder);
    }

    /**
     * The surface is only logged and nothing is drawn on it, whereas ExoPlayer renders video
     * frames into it.
     */
    public void setVideoSurface(Surface surface) {
        Log.d(TAG, "setVideoSurface " + surface);
    }

    public void setVolume(float volume) {
        Log.d(TAG, "setVolume " + volume);
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void prepare(MediaSource mediaSource) {
        Log.d(TAG, "prepare " + mediaSource);
        // The source is never loaded: the state goes straight to buffering, then at once to ready
        // when playWhenReady is set, and there is no timeline or tracks until they are reported.
        setState(STATE_BUFFERING);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        Log.d(TAG, "setPlayWhenReady " + playWhenReady);
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        Log.d(TAG, "seekTo " + positionMs);
        this.positionMs = positionMs;
        post(l -> l.onSeekProcessed());
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
        }
    }

    /** The start of a VOD window, the live edge of a dynamic one. */
    public void seekToDefaultPosition() {
        seekTo(timeline != null && timeline.isDynamic ? timeline.durationMs : 0);
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : timeline.durationMs;
    }

    /** Nothing is loaded ahead, so the buffer ends at the position. */
    public int getBufferedPercentage() {
        long duration = getDuration();
        return duration <= 0 ? 0 : (int) Math.min(100, positionMs * 100 / duration);
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    /** Nothing is decoded, so no video format is known. */
    public Format getVideoFormat() {
        return null;
    }

    public void stop() {
        Log.d(TAG, "stop");
        setState(STATE_IDLE);
    }

    public void release() {
        Log.d(TAG, "release");
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    // What loading and rendering would report. Nothing loads or renders here, so the caller tells the player.

    public void reportTimeline(Timeline timeline) {
        this.timeline = timeline;
        post(l -> l.onTimelineChanged(timeline, null, 0));
    }

    public void reportTracks(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        this.trackGroups = trackGroups;
        post(l -> l.onTracksChanged(trackGroups, trackSelections));
    }

    /** Playing up to the end of a VOD timeline ends playback. */
    public void reportPosition(long positionMs) {
        this.positionMs = positionMs;
        if (state == STATE_READY && timeline != null && !timeline.isDynamic && positionMs >= timeline.durationMs) {
            setState(STATE_ENDED);
        }
    }

    public void reportVideoSize(int width, int height) {
        handler.post(() -> {
            if (videoListener != null) {
                videoListener.onVideoSizeChanged(width, height);
            }
        });
    }

    public void reportCues(List<Cue> cues) {
        handler.post(() -> {
            if (textOutput != null) {
                textOutput.onCues(cues);
            }
        });
    }

    public void reportMetadata(Metadata metadata) {
        handler.post(() -> {
            if (metadataOutput != null) {
                metadataOutput.onMetadata(metadata);
            }
        });
    }

    public void reportError(ExoPlaybackException error) {
        post(l -> l.onPlayerError(error));
        setState(STATE_IDLE);
    }

    /** Reported only when the state or playWhenReady changes. */
    private void setState(int newState) {
        boolean ready = playWhenReady;
        if (newState != state || ready != reportedPlayWhenReady) {
            post(l -> l.onPlayerStateChanged(ready, newState));
        }
        state = newState;
        reportedPlayWhenReady = ready;
        if (newState == STATE_BUFFERING && playWhenReady) {
            setState(STATE_READY);
        }
    }

    private void post(Event event) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                event.send(listener);
            }
        });
    }
}
