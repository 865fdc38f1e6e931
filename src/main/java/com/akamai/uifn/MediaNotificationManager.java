/*
 * Shows and keeps updated a single media-style notification for a service, driven by a media
 * session's controller. setPlayerManager must run first: it stores the session, builds the
 * controller through updateSessionToken and clears the app's existing notifications.
 * startNotification then reads the playback state, registers the controller callback, registers
 * this object as a broadcast receiver for the notification's action intents, and posts the
 * notification. Controller callbacks rebuild the notification on playing or paused and tear it
 * down on stopped, while received action broadcasts are forwarded to the session's transport
 * controls. mStarted records whether the receiver and callback are registered.
 */
package com.akamai.uifn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.akamai.amp_ui_fn.R;

public class MediaNotificationManager extends BroadcastReceiver {
    private Service mService;

    public static final String TAG="MNM";

    //Objects
    private NotificationManager mNotificationManager;
    private MediaSessionCompat mSession;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls transportControls;
    private PlaybackStateCompat mPlaybackState;
    /**
     * Set only after startNotification has registered the receiver and posted the notification,
     * and cleared by stopNotification, so unregisterReceiver runs only after a matching
     * registerReceiver.
     */
    private boolean mStarted;
    private PlaybackInfo info;

    //Constants
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREV = "action_prev";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_STOP = "action_stop";

    /**
     * One id is used to post, update and cancel, so each notify replaces the single notification
     * instead of adding another; it is also the request code of the delete intent.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * Shared by the content and action PendingIntents; Play and Pause intents differ by action, so
     * they stay distinct PendingIntents despite the shared code.
     */
    private static final int REQUEST_CODE = 100;

    //playerManager
    private PlayerManager mPlayerManager;


    /**
     * Only the service is stored here; the session, controller and notification manager stay null
     * until setPlayerManager runs.
     */
    public MediaNotificationManager(Service context){
        mService = context;
    }

    /**
     * Reads the token from the media session and recreates the controller when the token changed.
     */
    private void updateSessionToken(){
        Log.e(TAG, "updating media session token");
        MediaSessionCompat.Token freshToken = mSession.getSessionToken();
        // On the first call mSessionToken is null, so a controller is always created; afterwards
        // it is rebuilt only when the session reports a different token.
        if(mSessionToken == null || !mSessionToken.equals(freshToken)){
            // Detaches the callback from the old controller so it stops delivering events once
            // replaced.
            if(mController != null) mController.unregisterCallback(mControllerCallback);
            mSessionToken = freshToken;
            try {
                mController = new MediaControllerCompat(mService, mSessionToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            transportControls = mController.getTransportControls();
            // Re-registers only while started, so a token change keeps callbacks reaching the new
            // controller; before start, startNotification does the registration.
            if(mStarted) mController.registerCallback(mControllerCallback);
        }
    }

    public void setPlayerManager(final PlayerManager playerManager, MediaSessionCompat session){
        mPlayerManager = playerManager;
        // Captured once; createNotification reads this field, so title and icons come from the
        // info returned at this point.
        info = playerManager.getPlaybackInfo();
        mSession = session;
        updateSessionToken();
        mNotificationManager = (NotificationManager) mService
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notifications this app already posted so a stale one is not left showing.
        mNotificationManager.cancelAll();
    }

    @RequiresApi(26)
    private void createNotificationChannel(){
        // The channel is created only once; IMPORTANCE_LOW posts it without sound.
        if(mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "amp_channel_id", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("channel id for amp");
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The channel and the builder must use the same id, or the notification is not shown on API 26
     * and later.
     */
    private static final String CHANNEL_ID = "com.akamai.uifn.MUSIC_CHANNEL_ID";
    public Notification createNotification(){
        // Channels exist only from Android O; older versions ignore the builder's channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Compact view index 0 is the single play/pause action added by addPlayPauseAction; with
        // null info the launcher icon and empty strings are used.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(0)
                                .setMediaSession(mSessionToken)
                ).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(false)
                .setContentIntent(createContentIntent())
                .setLargeIcon(info!=null?info.getLargeIcon():null)
                .setSmallIcon(info!=null?info.getSmallIcon():R.mipmap.ic_launcher)
                .setContentTitle(info!=null?info.getTitle():"")
                .setDeleteIntent(createDeleteIntent())
                .setShowWhen(false)
                .setContentText(info!=null?info.getSubTitle():"");
        // Must run after mPlaybackState is current, since both the ongoing flag and the button are
        // derived from it.
        setNotificationPlaybackState(notificationBuilder);
        addPlayPauseAction(notificationBuilder);
        return notificationBuilder.build();
    }

    /**
     * A second call while started does nothing.
     */
    public void startNotification(){
        if(!mStarted){
            // Seeds the state so the first notification is right, e.g. STATE_PLAYING gives a Pause
            // button and an ongoing notification.
            mPlaybackState = mController.getPlaybackState();

            mController.registerCallback(mControllerCallback);

            Notification notification = createNotification();
            if(notification != null){
                final IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PREV);

                // Registered before notify so taps on the action are received as soon as it
                // appears.
                mService.registerReceiver(this, filter);

                mNotificationManager.notify(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }


    /**
     * Opens the class of the player container's context; SINGLE_TOP reuses an existing top
     * instance instead of stacking a new one.
     */
    private PendingIntent createContentIntent(){
        Intent openUI = new Intent(mService,
                mPlayerManager.getPlayerContainer().getContext().getClass());

        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT drops the previous PendingIntent with this code, so each rebuild
        // issues a fresh one.
        return PendingIntent.getActivity(mService, REQUEST_CODE,
                openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Swiping the notification away sends an explicit broadcast to DeleteNotificationReceiver.
     */
    private PendingIntent createDeleteIntent(){
        return PendingIntent.getBroadcast(
                mService.getApplicationContext(),
                NOTIFICATION_ID,
                new Intent(mService,
                        DeleteNotificationReceiver.class),
                0);
    }

    /**
     * Adds exactly one action; a null state or any state other than playing (paused, stopped,
     * buffering) shows Play.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        if(mPlaybackState != null && mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING){
            builder.addAction(generateAction(IconsProvider.getPauseIcon(),
                    "Pause", ACTION_PAUSE));
        } else {
            builder.addAction(generateAction(IconsProvider.getPlayIcon(),
                    "Play", ACTION_PLAY));
        }
    }

    /**
     * Works before startNotification or twice: the receiver is unregistered only when started, and
     * the null checks cover a manager never set up.
     */
    public void stopNotification(){
        if(mStarted) {
            mService.unregisterReceiver(this);
        }
        if(mController != null) mController.unregisterCallback(mControllerCallback);
        if(mNotificationManager != null) mNotificationManager.cancel(NOTIFICATION_ID);
        mStarted = false;
    }

    /**
     * When the state is unknown the ongoing flag keeps the builder default.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        if(mPlaybackState != null) {
            builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(
                mService.getApplicationContext(),
                BackgroundPlaybackService.class);
        intent.setAction(intentAction);
        String packageName = mService.getPackageName();
        // Broadcasts the bare action restricted to this app's package, which the receiver filter
        // registered in startNotification matches.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(intentAction).setPackage(packageName),
                PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Each action maps to one transport control call; the resulting state change later
        // refreshes the notification through mControllerCallback.
        switch (action){
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                transportControls.skipToPrevious();
                break;
            default:
                Log.e(TAG, "unknown action found");
                break;
        }
    }

    private final MediaControllerCompat.Callback mControllerCallback
            = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Log.e(TAG, "session was destroyed and resetting the session token");
            // Re-reads the token from mSession; if it is unchanged nothing is replaced.
            updateSessionToken();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // Stored before rebuilding because createNotification reads it for the ongoing flag
            // and the button.
            mPlaybackState = state;
            switch (state.getState()){
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_PAUSED:{
                    // E.g. PLAYING to PAUSED re-posts under the same id with a Play button and no
                    // ongoing flag.
                    Notification notification = createNotification();
                    if (notification != null) {
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
                break;
                case PlaybackStateCompat.STATE_STOPPED: {
                    // Unregisters the receiver and callback and cancels; startNotification must
                    // run again to show it, while other states leave the notification unchanged.
                    stopNotification();
                }
                break;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }
    };
}
