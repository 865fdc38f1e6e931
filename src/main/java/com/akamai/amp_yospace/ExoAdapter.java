package com.akamai.amp_yospace;

import android.app.Activity;
import android.util.Log;

import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;
import com.yospace.android.hls.analytic.Session;
import com.yospace.hls.player.PlaybackState;
import com.yospace.hls.player.PlayerState;
import com.yospace.util.event.EventSourceImpl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridges VideoPlayerView events into PlayerState notifications for a Session; register it with
 * setVideoPlayerView and link it with setSession.
 */
public class ExoAdapter implements IPlayerEventsListener {

    /** The hosting Activity */
    private final Activity mActivity;

    private static final String TAG = "ExoAdapter";

    private Timer mPlayheadTimer;

    private boolean isBuffering = false;

    private EventSourceImpl<PlayerState> mPlayerStateSource;

    public VideoPlayerView mVideoPlayerView;

    public void setVideoPlayerView(VideoPlayerView player){
        mVideoPlayerView = player;
        // The adapter receives onPlayerEvent only after this registration.
        mVideoPlayerView.addEventsListener(this);
    }

    public ExoAdapter(Activity activity) {
        super();

        mPlayerStateSource = new EventSourceImpl<PlayerState>();

        this.mActivity = activity;
    }

    private void addPlayheadObserver(){

        // Cancels any earlier timer first, so repeated PLAYING events never leave two timers
        // reporting the playhead.
        removePlayheadObserver();

        Log.i(TAG, "ExoAdapter.addPlayheadObserver - called");

        mPlayheadTimer = new Timer();
        // Runs on the Timer's own background thread, not the Activity's UI thread; the first
        // report is immediate and then one follows every 250 ms.
        mPlayheadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mPlayerStateSource.notify(new PlayerState(
                    PlaybackState.PLAYHEAD_UPDATE, (int)mVideoPlayerView.getCurrentStreamPositionMS(), false));
            }
        },0,250);
    }

    private void removePlayheadObserver(){
        if(mPlayheadTimer != null) {
            Log.i(TAG, "ExoAdapter.removePlayheadObserver - called");
            // A cancelled Timer cannot be rescheduled, so addPlayheadObserver always creates a new
            // one.
            mPlayheadTimer.cancel();                    // removes attached observer
            mPlayheadTimer = null;
        }
    }

    // Links the player state source to the session so it can consume state updates
    public void setSession(Session session){
        session.setPlayerStateSource(mPlayerStateSource);
    }

    /*
    * Maps player event codes to PlayerState updates consumed by the session:
    * 5 starts buffering, 6 ends it, 3 starts playback and the 250ms playhead timer,
    * 17 pauses, 18 resumes, and 21 and 23 end the playhead timer.
    */
    @Override
    public boolean onPlayerEvent(int iInEventType) {

        // Read before dispatch so every state sent for this event carries the same position.
        int msec = (int)mVideoPlayerView.getCurrentStreamPositionMS();

        // The flag drops repeated buffering starts; an end is sent even without a matching start.
        if(iInEventType == PLAYER_EVENT_TYPE_START_REBUFFERING && !isBuffering) {
            mPlayerStateSource.notify(new PlayerState(PlaybackState.BUFFERING_START, msec, false));
            isBuffering = true;
        }
        else if(iInEventType == PLAYER_EVENT_TYPE_END_REBUFFERING){
            mPlayerStateSource.notify(new PlayerState(PlaybackState.BUFFERING_END, msec, false));
            isBuffering =false;
        }
        if(iInEventType == PLAYER_EVENT_TYPE_STARTED) {
            // Only event 3 reaches here, so state is always PLAYING and the playhead timer is
            // always (re)started.
            PlaybackState state = iInEventType == PLAYER_EVENT_TYPE_STARTED ?
                    PlaybackState.PLAYING :
                    PlaybackState.PAUSED;
            mPlayerStateSource.notify(new PlayerState(state, msec, false));

            if (state == PlaybackState.PLAYING)
                addPlayheadObserver();
            else
                removePlayheadObserver();
        }
        // Pause and resume notify the session but leave the playhead timer running; a stop or the
        // screen's destruction ends it, and the next event 3 starts it again.
        if(iInEventType == PLAYER_EVENT_APP_SENT_TO_BACKGROUND){
            mPlayerStateSource.notify(new PlayerState(PlaybackState.PAUSED, msec, false));
        }else if(iInEventType == PLAYER_EVENT_APP_SENT_TO_FOREGROUND){
            mPlayerStateSource.notify(new PlayerState(PlaybackState.PLAYING, msec, false));
        }else if(iInEventType == PLAYER_EVENT_TYPE_STOP_PLAYING || iInEventType == PLAYER_EVENT_APP_ON_DESTROY){
            removePlayheadObserver();
        }
        // Every event is reported as handled, including unmapped codes.
        return true;
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventType, int streamIndex, int groupIndex) {
        return true;
    }
}
