/*
 * A started and bound service that keeps playback going through a PlayerManager it reaches only by
 * weak reference. setPlayerManagerReference must run before each start: onStartCommand stops any
 * current playback, reads the serialized state from the intent, has the player manager prepare it
 * and gives the notification manager the player and its media session. Player events then switch
 * isRunning and start the notification on STARTED while running. Removing the task or destroying
 * the service stops the notification, stops and destroys the player and drops the reference.
 */
package com.akamai.uifn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;

import java.lang.ref.WeakReference;

/**
 * Android Service that keeps the playback alive during Activity lifecycle changes
 */
public class BackgroundPlaybackService extends Service implements IPlayerEventsListener {

    private final IBinder iBinder = new LocalBinder();

    /**
     * Weak so the service does not keep the player manager alive; stopPreviousPlayback,
     * destroyPlaybackInService and registerAsEventListener check both the reference and its target
     * before use.
     */
    private WeakReference<PlayerManager> playerManagerWeakReference;

    private MediaNotificationManager mediaNotificationManager;

    /*holds the last playback data */
    private WeakReference<AMPPlaybackState> playbackStateWeakReference;

    /**
     * True from onStartCommand until a FINISHED event or destroyPlaybackInService; it decides
     * whether a STARTED event brings up the notification.
     */
    public boolean isRunning = false;


    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stopped here as well as in destroyPlaybackInService because that method returns early,
        // without touching the notification, when no player manager is held.
        stopNotification();
        destroyPlaybackInService();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it exists before any onStartCommand or player event needs it.
        mediaNotificationManager = new MediaNotificationManager(this);
    }

    public void setPlayerManagerReference(PlayerManager playerManager) {
        playerManagerWeakReference = new WeakReference<>(playerManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only stops when a player manager and its video view both exist, so a first start with an
        // unprepared player skips it.
        stopPreviousPlayback();

        // The state is held here until the player manager keeps it; the weak reference alone could
        // be cleared before it is used.
        AMPPlaybackState playbackState = (AMPPlaybackState) intent.getSerializableExtra("playbackState");
        playbackStateWeakReference = new WeakReference<>(playbackState);
        // Requires setPlayerManagerReference to have run first; with no reference or a cleared one
        // this throws.
        playerManagerWeakReference.get().preparePlaybackWithState(playbackState);
        // Both arguments come from the same player manager, so the notification and its media
        // session follow the player just prepared.
        mediaNotificationManager.setPlayerManager(playerManagerWeakReference.get(), playerManagerWeakReference.get().getMediaSession());

        isRunning = true;
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it, which the unguarded getSerializableExtra call above depends on.
        return START_NOT_STICKY;
    }

    private void stopPreviousPlayback() {

        if (null == playerManagerWeakReference)
            return;
        if (null == playerManagerWeakReference.get())
            return;
        if (null == playerManagerWeakReference.get().getVideoPlayerView())
            return;

        playerManagerWeakReference.get().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyPlaybackInService();
    }

    public void destroyPlaybackInService() {
        if (null == playerManagerWeakReference)
            return;

        if (null == playerManagerWeakReference.get())
            return;

        stopNotification();
        playerManagerWeakReference.get().stop();
        playerManagerWeakReference.get().onDestroy();
        // The reference is cleared and then set to null, so later calls return at the first check
        // and repeated teardowns do nothing.
        playerManagerWeakReference.clear();
        playerManagerWeakReference = null;
        isRunning = false;
    }

    public void registerAsEventListener() {
        if (null == playerManagerWeakReference)
            return;

        PlayerManager playerManager = playerManagerWeakReference.get();

        if (null == playerManager)
            return;

        VideoPlayerView videoPlayerView = playerManager.getVideoPlayerView();

        if (null == videoPlayerView)
            return;

        // After this, STARTED and FINISHED events from the view reach onPlayerEvent and drive
        // isRunning and the notification.
        videoPlayerView.addEventsListener(this);
    }

    private void stopNotification() {
        if (null != mediaNotificationManager) {
            mediaNotificationManager.stopNotification();
        }
    }

    @Override
    public boolean onPlayerEvent(int iInEventType) {
        // FINISHED marks playback stopped, STARTED shows the notification only while isRunning is
        // true, and every other event is ignored; true is returned in all cases.
        switch (iInEventType) {
            case PLAYER_EVENT_TYPE_FINISHED:
                isRunning = false;
                break;
            case PLAYER_EVENT_TYPE_STARTED:
                if (isRunning) {
                    mediaNotificationManager.startNotification();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPlayerExtendedEvent(int iInEventType, int iparam1, int iparam2) {

        return true;
    }

    public class LocalBinder extends Binder {
        BackgroundPlaybackService getService() {
            return BackgroundPlaybackService.this;
        }

        AMPPlaybackState getLastPlaybackState() {
            // Asks the player manager for a new snapshot and replaces the stored one; throws if no
            // player manager reference is held.
            playbackStateWeakReference = new WeakReference<>(playerManagerWeakReference.get().savePlaybackState());
            return playbackStateWeakReference.get();

        }

        boolean isServiceRunning() {
            return isRunning;
        }
    }

}
