package com.akamai.uitv;

import android.app.Activity;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/**
 * This class is the bridge between the MediaSession and the MediaPlayer.
 */



public class MediaSessionManager {

    /**
     * Public and mutable; getSession only creates it lazily and does no locking, so use it from
     * one thread.
     */
    public static MediaSessionManager mediaSessionManager;
    private MediaSession mediaSession;
    private int sessionState;

    /***********************************************
     * PUBLIC MEHODS
     **********************************************/

    /**
     * Use this method to get a instance
     * @return The current MediaSessionManager Instance
     */
    public static MediaSessionManager getSession(){
        if(mediaSessionManager == null){
            mediaSessionManager = new MediaSessionManager();
        }
        return mediaSessionManager;
    }

    /**
     * Initialize the MediaSession
     * @param context activity context
     */
    public void init(Activity context){
        // Must be called before setSessionActive, releseSession, setSessionMedadata or
        // updatePlaybackState, which use mediaSession without a null check.
        mediaSession = new MediaSession(context, "ControlbarModule");
        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS );
    }

    /**
     * Callback for actions received by Media Controllers
     */
    private static class MediaSessionCallback extends MediaSession.Callback {
    }


    /**
     * Set media session active or desactive
     * @param sessionActive set true to activate or false to desactive
     */
    public void setSessionActive(boolean sessionActive){
        mediaSession.setActive(sessionActive);
    }

    public boolean isSessionActive(){
        // The only method here that tolerates a call before init.
        if(mediaSession == null ){
            return false;
        }
        return mediaSession.isActive();
    }

    /**
     * Get media session current state
     * i.e PlaybackState.STATE_NONE, PlaybackState.STATE_PLAYING, etc
     * @return
     */
    public int getSessionState(){
        return sessionState;
    }

    /**
     * Set media session state
     * @param _sessionState
     */
    public void setSessionState(int _sessionState){
        // Stored only; controllers see it after the next updatePlaybackState.
        sessionState = _sessionState;
    }

    /**
     * Release the MediaSession for all Media Controllers
     */
    public void releseSession(){
        mediaSession.release();
    }

    /**
     * Configure media session's metadata in order to views it on media controllers
     */
    public void setSessionMedadata(MediaMetadata _metadata){
        mediaSession.setMetadata(_metadata);
    }

    /**
     * Update media session state
     * @param position
     */
    public void updatePlaybackState(int position) {
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder().setActions(getAvailableActions());
        // A speed of 1 means normal forward playback; position is passed through as given.
        stateBuilder.setState(sessionState,position,1);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Specifies which actions are available on the MediaSession (multi media controllers)
     * @return
     */
    private long getAvailableActions(){
        // These three are always offered, whatever the state.
        long actions = PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH;
        if (sessionState == PlaybackState.STATE_PLAYING) {
            actions |= PlaybackState.ACTION_PAUSE;
        } else if(sessionState == PlaybackState.STATE_PAUSED){
            actions |= PlaybackState.ACTION_PLAY;

        }
        else {
            actions |= PlaybackState.ACTION_STOP;
        }
        return actions;
    }

}
