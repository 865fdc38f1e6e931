/*
 * A process-wide singleton that starts, binds, unbinds and stops BackgroundPlaybackService and
 * passes the player manager and playback state to it. setBindingContext must come first, because
 * binding, starting and stopping log an error without a context and isServiceActive reads it
 * directly. bindAudioService is asynchronous: audioBinder, audioService and mBound are filled only
 * when mConnection's onServiceConnected runs, which also calls the listener. Until then
 * setPlayerToService only logs, registerServiceAsEventListener returns, isServiceRunning is false
 * and getLastPlaybackStateFromService is null. unbindAudioService stops playback and the service
 * before releasing the binding.
 */
package com.akamai.uifn;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.akamai.utils.LogManager;

public class AudioServiceManager {
    /**
     * Created on the first getAudioServiceManager call and then shared, so its context, binder and
     * flags are common to all callers.
     */
    private static AudioServiceManager instance;
    public Context context;
    private BackgroundPlaybackService.LocalBinder audioBinder;
    private BackgroundPlaybackService audioService;
    /**
     * Set true only in onServiceConnected, not when bindService is called, and cleared by
     * unbindAudioService or onServiceDisconnected.
     */
    private boolean mBound = false;
    /**
     * Only changed through its setter; DeleteNotificationReceiver reads it to decide whether to
     * unbind when its broadcast arrives.
     */
    private boolean isPlayerInstanceDestroyed = false;
    private AudioServiceListener audioServiceListener;

    public static AudioServiceManager getAudioServiceManager() {
        if (instance == null) {
            instance = new AudioServiceManager();
        }
        return instance;
    }

    public boolean isServiceBound(){
        return mBound;
    }

    public boolean isServiceActive() {
        // Precondition: context must be set, because it is dereferenced here without a check.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against every running service the system reports, so it finds the
        // service whether it was started, bound or both.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundPlaybackService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setBindingContext(Context context) {
        this.context = context;
    }

    public void setAudioServiceListener(AudioServiceListener audioServiceListener) {
        this.audioServiceListener = audioServiceListener;
    }

    /**
     * Binds to the background playback service. If the binding succeeds, the listener is informed.
     */
    public void bindAudioService(){
        // The guard uses mBound, which becomes true only after the connection arrives, so it stops
        // a second bind only once the first one has connected.
        if (null != context && !isServiceBound()) {
            Intent intent = new Intent(context, BackgroundPlaybackService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the outcome arrives later
            // through mConnection, not as a result here.
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }else {
            LogManager.error("AUDIO SERVICE-AMP", "App context not available or there is a service already bounded" );
        }
    }

    /**
     * Unbinds the background service if it's active.
     */
    public void unbindAudioService() {
        // Stops playback before unbinding, and clears mBound before unbindService, because
        // onServiceDisconnected is not delivered for an unbind that the app asks for. A service
        // that was only started is stopped; unbindService is asked only for a bound connection.
        if (null != context && isServiceActive()) {
            stopAudioService();
            if (mBound) {
                mBound = false;
                context.unbindService(mConnection);
            }
        }else {
            LogManager.error("AUDIO SERVICE-AMP", "App context not available, the service can't be unbound" );
        }
    }

    /**
     * Stops the background playback service
     */
    public void stopAudioService(){
        if(null != context) {
            // Before onServiceConnected there is no service to ask; stopService alone ends it.
            if (null != audioService) {
                audioService.destroyPlaybackInService();
            }
            Intent intent = new Intent(context, BackgroundPlaybackService.class);
            // stopService ends the started state; a service that is still bound stays alive until
            // the binding is released.
            context.stopService(intent);
        }else {
            LogManager.error("AUDIO SERVICE-AMP", "App context not available, the service can't be unbound" );
        }
    }

    /**
     * Casting to LocalBinder works because the service returns its in-process LocalBinder from
     * onBind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioBinder = (BackgroundPlaybackService.LocalBinder) iBinder;
            audioService = audioBinder.getService();
            mBound = true;

            // setAudioServiceListener must run before the connection arrives, because the listener
            // is called here without a null check.
            audioServiceListener.playerConnectedToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // audioService is left as it was; only the binder is dropped, so isServiceRunning
            // returns false and getLastPlaybackStateFromService returns null after this.
            mBound = false;
            audioBinder = null;

            audioServiceListener.playerDisconnectedFromService();
        }
    };


    public boolean isPlayerInstanceDestroyed() {
        return isPlayerInstanceDestroyed;
    }

    public void setPlayerInstanceDestroyed(boolean playerInstanceDestroyed) {
        isPlayerInstanceDestroyed = playerInstanceDestroyed;
    }

    /**
     * False until connected or after a disconnect; otherwise it reports the service's isRunning
     * flag.
     */
    public boolean isServiceRunning() {
        if (null == audioBinder) {
            return false;
        }
        return audioBinder.isServiceRunning();
    }

    /**
     * Only takes effect after onServiceConnected; called earlier it just logs and the service
     * keeps no player manager.
     */
    public void setPlayerToService(PlayerManager playerManager) {
        if (null != audioService) {
            audioService.setPlayerManagerReference(playerManager);
        }else {
            LogManager.error("AUDIO SERVICE-AMP", "Audio service is null, perhaps the service could't be bound");
        }
    }

    /**
     * Does nothing before the connection; afterwards the service subscribes to the player view's
     * events if the player manager and view exist.
     */
    public void registerServiceAsEventListener() {
        if (null == audioService)
            return;

        audioService.registerAsEventListener();
    }

    /**
     * The state travels serialized under the "playbackState" key, which onStartCommand reads back;
     * startService triggers that onStartCommand even if the service is already running.
     */
    public void startBackgroundPlayback(AMPPlaybackState currentPlaybackState) {
        if (context != null) {
            Intent intent = new Intent(context, BackgroundPlaybackService.class);
            intent.putExtra("playbackState", currentPlaybackState);
            context.startService(intent);
        } else {
            LogManager.error("AUDIO SERVICE-AMP", "App context not available, the service can't be started" );
        }
    }

    /**
     * Null without a binder; otherwise the service asks its player manager for a fresh snapshot,
     * so the result reflects the current position, not the state last sent in.
     */
    public AMPPlaybackState getLastPlaybackStateFromService() {
        if (audioBinder == null) {
            return null;
        }
        return audioBinder.getLastPlaybackState();
    }

    public interface AudioServiceListener {
        void playerConnectedToService();
        void playerDisconnectedFromService();
    }
}
