package com.akamai.media.mute;

import android.media.MediaPlayer;

import com.akamai.media.VideoPlayerView;
import com.akamai.utils.LogManager;

/**
 * Keeps the one mute state of the process. mute and unmute hand on to an engine's IMuteable (renderer,
 * codec helper), but not to a VideoPlayerView, whose own mute delegates here.
 */
public class MuteHelper {

    private static final String TAG = "MuteHelper";

    public static final float DUCK_VOLUME = 0.2f;

    /**
     * Static, so the state is shared by every player and outlives any single one.
     */
    private static boolean muted = false;

    public static boolean isMuted() {
        return muted;
    }

    public static void mute(IMuteable muteable) {
        muted = true;
        // A VideoPlayerView is skipped because its own mute delegates back here.
        if (muteable != null && !(muteable instanceof VideoPlayerView)) {
            muteable.mute();
        }
        LogManager.log(TAG, "Muted " + muteable);
    }

    public static void unmute(IMuteable muteable) {
        muted = false;
        if (muteable != null && !(muteable instanceof VideoPlayerView)) {
            muteable.unmute();
        }
        LogManager.log(TAG, "Unmuted " + muteable);
    }

    /**
     * Mutes the shared state and the player, which may be null.
     */
    public static void mute(MediaPlayer player) {
        muted = true;
        if (player != null) {
            // Volume 0 on both channels. unmute restores full volume 1, not any earlier level.
            player.setVolume(0f, 0f);
        }
        LogManager.log(TAG, "Muted " + player);
    }

    public static void unmute(MediaPlayer player) {
        muted = false;
        if (player != null) {
            player.setVolume(1f, 1f);
        }
        LogManager.log(TAG, "Unmuted " + player);
    }

    /**
     * The mute state is kept as it is; an IMuteable with no volume of its own is not changed.
     */
    public static void setVolume(IMuteable muteable, float volume) {
        // Only logs; neither the volume nor the mute state changes.
        LogManager.log(TAG, "Volume " + volume + " asked for " + muteable);
    }

    /**
     * With no object (no player yet) only the shared mute state is set.
     */
    public static void setMuteState(IMuteable muteable, boolean isMuted) {
        // With an object given, only the object changes and the shared state stays as it was.
        if (muteable == null) {
            muted = isMuted;
        } else if (isMuted) {
            muteable.mute();
        } else {
            muteable.unmute();
        }
    }

    /**
     * Applies the shared mute state to the object.
     */
    public static void setCurrentMuteState(IMuteable muteable) {
        setMuteState(muteable, muted);
    }
}
