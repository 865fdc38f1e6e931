/*
 * Holds all cast state in static fields and switches playback between the local video container
 * and a cast receiver. The host calls config with the receiver id and expanded controller
 * activity, then init with the activity, container and controls, and forwards its onPause,
 * onResume and dispatchKeyEvent calls. The container callback wires the player and starts local
 * playback once a resource is ready. A session listener moves playing local media to the receiver
 * at its current position on connect, falls back to local on disconnect, and notifies registered
 * ICastEventsListeners. The play button drives a small state machine over PlaybackState and
 * PlaybackLocation.
 */
package com.akamai.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.akamai.cast.activity.CastAmpExpandedControllerActivity;
import com.akamai.cast.utils.CastResources;
import com.akamai.cast.values.PlaybackLocation;
import com.akamai.cast.values.PlaybackState;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.ui.UserInterfacePlugin;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChromecastAmp {
    private static final String TAG = ChromecastAmp.class.getSimpleName();
    /**
     * Set by init and applied to each player when the container reports it was created; null until
     * init runs.
     */
    private static String AMP_LICENSE;

    public final static String VERSION = "6.111.e8";
    static {
        Utils.checkModuleVersion(TAG, VERSION);
    }

    /**
     * Activity started after a remote load reports status, and also named in the cast options;
     * getTargetActivityClass and getTargetActivityClassNamme throw while it is unset.
     */
    private static Class<? extends CastAmpExpandedControllerActivity> targetActivityClass;

    // Cast
    private static CastContext mCastContext;

    /** cast session */
    private static CastSession mCastSession;

    /** Listens to the cast session events */
    private static SessionManagerListener<CastSession> mSessionManagerListener;

    // Listeners
    /** Cast Player Events Listener stack */
    private static List<ICastEventsListener> mListeners = new CopyOnWriteArrayList<>();
    /** Amp Player Events Listener: forwards player events 17 and 18 to onPause() and onResume() */
    private static IPlayerEventsListener eventsListener = new IPlayerEventsListener() {
        @Override
        public boolean onPlayerEvent(int eventId) {
            switch (eventId) {
                case PLAYER_EVENT_APP_SENT_TO_BACKGROUND:
                    // Going to the background pauses local playback and unregisters the session
                    // listener, just as the host's own onPause does; the foreground event
                    // re-registers it and refreshes the location.
                    onPause();
                    break;
                case PLAYER_EVENT_APP_SENT_TO_FOREGROUND:
                    onResume();
                    break;
                default:
                    break;
            }
            // Every listener sees the event anyway; true keeps this one from vetoing it.
            return true;
        }

        @Override
        public boolean onPlayerExtendedEvent(int eventId, int arg1, int arg2) {
            return false;
        }
    };

    // Locations
    /** The current playback location (see PlaybackLocation.java) */
    private static PlaybackLocation mLocation = PlaybackLocation.LOCAL;
    /** Playback State */
    private static PlaybackState mPlaybackState = PlaybackState.IDLE;
    /** The media to be played */
    private static MediaInfo mSelectedMedia;

    // AMP objects
    /** To play the video in local mode */
    private static VideoPlayerContainer mVideoView;
    /** Video Player */
    private static VideoPlayerView videoPlayerView;
    /** Cast Controls (custom video player controls) */
    private static UserInterfacePlugin mPlayerControlsOverlay;

    // Buttons
    private static MenuItem mQueueMenuItem;
    /**
     * Set only by createMediaRouteButton, so it stays null unless the init overload taking a
     * button id has run; setPlayerControls checks it before use.
     */
    private static MediaRouteButton castButton;

    /**
     * Read in onResourceReady: when true, the prepared resource starts playing from startPosition.
     * shouldStartPlayback and togglePlaybackIdle set both fields before calling prepareResource.
     */
    private static boolean shouldStartPlayback = false;
    private static int startPosition = 0;

    /**
     * Set in onCreate by casting the Activity passed to init, so init needs an AppCompatActivity
     * or the cast throws ClassCastException.
     */
    static AppCompatActivity mActivity;
    /**
     * Receiver application id; getAppId throws while it is null or empty.
     */
    private static String applicationId;

    /** This listener will play the videoView once its resource is ready */
    private static VideoPlayerContainer.VideoPlayerContainerCallback ampCallback = new VideoPlayerContainer.VideoPlayerContainerCallback() {
        @Override
        public void onVideoPlayerCreated() {
            // Runs once the container has its player. It registers eventsListener so that
            // background and foreground events reach onPause and onResume, applies the license
            // from init and, if controls were set, binds them to the container.
            videoPlayerView = mVideoView.getVideoPlayer();
            videoPlayerView.addEventsListener(eventsListener);
            videoPlayerView.setLicense(AMP_LICENSE);
            videoPlayerView.setFullScreen(true);
            videoPlayerView.setFullScreenMode(VideoPlayerView.FULLSCREEN_MODE_KEEP_ASPECT_RATIO);
            videoPlayerView.setLogEnabled(true);

            if (mPlayerControlsOverlay != null) mPlayerControlsOverlay.setVideoPlayerContainer(mVideoView);
        }

        @Override @SuppressWarnings("unused")
        public void onResourceReady(MediaResource resource) {
            // The resource is always handed to the player, but it only plays when
            // shouldStartPlayback is set, starting from startPosition; otherwise it waits for a
            // later play-button click.
            if (videoPlayerView != null) videoPlayerView.setMediaResource(resource);
            if (shouldStartPlayback) {
                videoPlayerView.play(resource,startPosition);
            }
        }

        @Override @SuppressWarnings("unused")
        public void onResourceError(ErrorType type, Exception e) {
            LogManager.error(TAG,e);
        }
    };

    private static MediaRouteButton createMediaRouteButton(Activity activity,int mediaRouteButtonId) {
        // Looks the button up in the activity layout by id, lets the cast framework wire it to
        // route selection, and gives it to the controls as well.
        castButton = (MediaRouteButton) activity.findViewById(mediaRouteButtonId);
        CastButtonFactory.setUpMediaRouteButton(activity, castButton);
        if (mPlayerControlsOverlay != null) mPlayerControlsOverlay.setChromecastButton(castButton);
        return castButton;
    }

    public static MenuItem createMenuItem(Context context, Menu menu, int menuResId) {
        // Kept so onResume can show the item only while a session is connected.
        mQueueMenuItem = CastButtonFactory.setUpMediaRouteButton(context, menu, menuResId);
        return mQueueMenuItem;
    }

    /**
     * The session listener object is built first so onPause and onResume have something to add and
     * remove. Then the shared cast context and any already-running session are picked up, so
     * isConnected is correct before the first session callback.
     */
    private static void onCreate(Activity activity) {
        mActivity = (AppCompatActivity) activity;

        setupCastListener(mActivity);

        mCastContext = CastContext.getSharedInstance(activity);
        mCastSession = getCurrentCastSession();
    }

    /**
     * Stores the media and start settings, chooses state and location, then asks the container to
     * prepare the content id; onResourceReady later plays it if shouldStart was true. With
     * shouldStart true the state becomes PLAYING before the resource exists, so the poster is
     * removed. With false the state is IDLE, and a connected session selects REMOTE, which shows
     * the first image as poster. A null selectedMedia throws NullPointerException.
     */
    public static void shouldStartPlayback(MediaInfo selectedMedia, boolean shouldStart,
                                              int startPosition) {
        mSelectedMedia = selectedMedia;
        final String url = mSelectedMedia.getContentId();

        Log.d(TAG, "Setting url of the VideoView to: " + url);

        ChromecastAmp.startPosition = startPosition;
        ChromecastAmp.shouldStartPlayback = shouldStart;

        // Indicates if we can play now
        if (shouldStartPlayback) {
            mPlaybackState = PlaybackState.PLAYING; // We can start playing now
            updatePlaybackLocation(PlaybackLocation.LOCAL); // On local mode
        } else {
            // If we should not start playback, we should start from idle state
            mPlaybackState = PlaybackState.IDLE;
            if (isConnected()) { // If cast session is launched
                updatePlaybackLocation(PlaybackLocation.REMOTE); // On remote mode
            } else {
                updatePlaybackLocation(PlaybackLocation.LOCAL); // On local mode
            }
        }
        mVideoView.prepareResource(url);
    }

    /**
     * Rebuilds the selected media with one text track per caption and does nothing before media
     * has been selected. The rebuild keeps only the content id and type; it uses the buffered
     * stream type and fresh movie-type metadata with no title or images, so other values of the
     * original MediaInfo are not carried over.
     */
    public static void sideloadCaptions(SideloadedCaptionsData... tracks) {
        if (mSelectedMedia == null) return;
        String contentId = mSelectedMedia.getContentId();
        String contentType = mSelectedMedia.getContentType();
        MediaMetadata metadata = getMetadata();
        List<MediaTrack> mediaTracks = createTracks(tracks);

        mSelectedMedia = new MediaInfo.Builder(contentId)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .setMediaTracks(mediaTracks)
                .build();
    }

    private static List<MediaTrack> createTracks(SideloadedCaptionsData[] captions){
        List<MediaTrack> tracks = new ArrayList<>();
        // Each track needs a unique id; the first captions get id=1
        for (int i = 0; i < captions.length; i++) {
            SideloadedCaptionsData track = captions[i];
            // For example, three captions become tracks with ids 1, 2 and 3 in argument order.
            MediaTrack mediaTrack = convert(track,i+1);
            tracks.add(mediaTrack);
        }
        return tracks;
    }

    private static MediaTrack convert(SideloadedCaptionsData track, int id) {
        String name = track.getLanguageName();
        String url = track.getUrl();
        String languageId = track.getLanguageIdentifier();
        // Each caption becomes a subtitle-subtype text track whose content id is the caption URL
        // and whose language is the caption's identifier.
        return new MediaTrack.Builder(id, MediaTrack.TYPE_TEXT)
                .setName(name)
                .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                .setContentId(url)
                .setLanguage(languageId)
                .build();
    }

    private static MediaMetadata getMetadata(){
        return new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    }

    private static void setupCastListener(final AppCompatActivity activity) {
        // Built once per onCreate and active only between onResume and onPause, which add and
        // remove it from the session manager. Session start and resume map to connected, while end
        // and both failure callbacks map to disconnected; the transitional callbacks are ignored.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                LogManager.log(TAG, "onApplicationConnected: " + castSession);
                mCastSession = castSession;

                for (ICastEventsListener listener : mListeners) listener.onCastAppConnected();

                // If local playback is running, it is paused and its position is handed to
                // loadRemoteMedia, which opens the target activity once the receiver reports
                // status; that path returns without refreshing the menu. Otherwise the state
                // becomes IDLE and the location REMOTE, so the poster shows.
                if (null != mSelectedMedia) {
                    if (mPlaybackState == PlaybackState.PLAYING) {
                        mVideoView.pause();
                        final int currentPosition = mVideoView.getCurrentPosition();
                        loadRemoteMedia(currentPosition, true);
                        return;
                    } else {
                        mPlaybackState = PlaybackState.IDLE;
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    }
                }
                activity.invalidateOptionsMenu();
            }

            private void onApplicationDisconnected() {
                LogManager.log(TAG, "onApplicationDisconnected");
                for (ICastEventsListener listener : mListeners) listener.onCastAppDisconnected();
                // The location is switched before the state is reset, so the poster decision uses
                // the state the local player had when the session ended.
                ChromecastAmp.updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlaybackState = PlaybackState.IDLE;
                mLocation = PlaybackLocation.LOCAL;
                activity.invalidateOptionsMenu();
            }
        };
    }

    public static boolean isConnected() {
        // A session that exists but is still connecting counts as not connected.
        final boolean isConnected = mCastSession != null && mCastSession.isConnected();
        LogManager.log(TAG, "isConnected: " + isConnected);
        return isConnected;
    }

    @SuppressWarnings("unused")
    private static boolean isConnectedOrConnecting() {
        return mCastSession != null && (mCastSession.isConnected() || mCastSession.isConnecting());
    }

    /**
     * Records the location and updates the poster. Locally, a playing or buffering state removes
     * the poster and any other state shows the first image of the selected media; remotely, the
     * first image is always requested. For example, LOCAL with PAUSED loads the image at index 0.
     */
    private static void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        LogManager.log(TAG, "updatePlaybackLocation: " + location);
        if (location == PlaybackLocation.LOCAL) {
            if (mPlaybackState == PlaybackState.PLAYING || mPlaybackState == PlaybackState.BUFFERING) {
                setCoverArtStatus(null);
            } else {
                setCoverArtStatus(MediaUtils.getImageUrl(mSelectedMedia, 0));
            }
        } else {
            setCoverArtStatus(MediaUtils.getImageUrl(mSelectedMedia, 0));
        }
    }

    @NonNull
    private static View.OnClickListener onClickListener() {
        // A new listener is created per call and used as the controls' play button action.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        };
    }

    /**
     * Dispatches a play-button click on the current state: PAUSED resumes, PLAYING pauses, IDLE
     * starts playback or shows the queue popup, and BUFFERING does nothing.
     */
    private static void togglePlayback() {
        LogManager.log(TAG, "togglePlayback: " + mPlaybackState);
        switch (mPlaybackState) {
            case PAUSED:
                togglePlaybackPaused();
                break;
            case PLAYING:
                togglePlaybackPlaying();
                break;
            case IDLE:
                togglePlaybackIdle();
                break;
            case BUFFERING:
                default:
                    break;
        }
    }

    /**
     * Locally, this restarts the selected media from position 0 with autostart and marks PLAYING
     * before the resource is ready, so the poster is removed at once and the controls are shown.
     * Remotely, with a live session, it shows the queue popup for the selected media, given the
     * controls' view; without a session the click does nothing.
     */
    private static void togglePlaybackIdle() {
        switch (mLocation) {
            case LOCAL:
                startPosition = 0;
                shouldStartPlayback = true;
                final String url = mSelectedMedia.getContentId();
                mVideoView.prepareResource(url);
                mPlaybackState = PlaybackState.PLAYING;
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlayerControlsOverlay.setControlsVisibility(View.VISIBLE);
                break;
            case REMOTE:
                if (isConnected()) {
                    com.akamai.cast.utils.Utils.showQueuePopup(mActivity, mPlayerControlsOverlay.getView(), mSelectedMedia);
                }
                break;
            default:
                break;
        }
    }

    private static void togglePlaybackPlaying() {
        // Marks PAUSED and pauses the container whatever the location, so the next click goes to
        // togglePlaybackPaused.
        mPlaybackState = PlaybackState.PAUSED;
        mVideoView.pause();
    }

    private static void togglePlaybackPaused() {
        // In REMOTE, resuming loads the media on the receiver from position 0 with autoplay and
        // finishes the hosting activity. The target activity is opened separately by the status
        // listener in loadRemoteMedia.
        switch (mLocation) {
            case LOCAL:
                mVideoView.start();
                Log.d(TAG, "Playing locally...");
                mPlaybackState = PlaybackState.PLAYING;
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                break;
            case REMOTE:
                loadRemoteMedia(0,true);
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    private static void setCoverArtStatus(String url) {
        if (url != null) {
            mVideoView.loadPoster(url);
        } else {
            mVideoView.removePoster();
        }
    }

    /**
     *  Call this method from your Chromecast enabled Activity onPause()
     */
    public static void onPause() {

        // pause the local playback when going to background
        if (mLocation == PlaybackLocation.LOCAL) {
            // The null check allows onPause to run before init has set a container.
            if (mVideoView != null) mVideoView.pause();
            mPlaybackState = PlaybackState.PAUSED;
        }
        // While the listener is removed, session changes are not observed; onResume re-checks
        // isConnected to catch up.
        final SessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Call this method from your Chromecast enabled Activity onResume()
     */
    public static void onResume() {
        // Re-registers the listener removed by onPause, then derives the location from the live
        // session, because the listener was not registered during the pause. The queue menu item
        // is shown only while connected.
        final SessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        if (isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
        if (mQueueMenuItem != null) {
            mQueueMenuItem.setVisible(isConnected());
        }
    }

    private static void handleCastState() {
        // Registers the state listener and applies the current state at once, so the button is
        // correct before the first change arrives.
        mCastContext.addCastStateListener(new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                LogManager.log(TAG, "onCastStateChanged: " + CastState.toString(newState));
                setCastButtonVisibility(newState);
            }
        });
        setCastButtonVisibility(mCastContext.getCastState());
    }

    private static void setCastButtonVisibility(int state) {
        Log.e(TAG, "CastState: " + CastState.toString(state));
        // The button is hidden only when no cast devices are found; every other state, including
        // connected, shows it.
        if (state == CastState.NO_DEVICES_AVAILABLE) {
            castButton.setVisibility(View.GONE);
        } else {
            castButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this method from your Chromecast enabled activity dispatchKeyEvent()
     * @param event [KeyEvent] to forward to volume control.
     * @return [boolean] if consumed by volume control cast key event, returns boolean true.
     */
    public static boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Lets the cast context take volume keys for the receiver; mCastContext must already be
        // set by init or getCastContext.
        return mCastContext.onDispatchVolumeKeyEventBeforeJellyBean(event);
    }

    private static void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer) {
        mVideoView = videoPlayerContainer;
        // Registers ampCallback so player creation and resource readiness flow back into this
        // class.
        mVideoView.addVideoPlayerContainerCallback(ampCallback);
    }

    private static void setPlayerControls(UserInterfacePlugin playerControls) {
        mPlayerControlsOverlay = playerControls;
        // The controls' cast listener joins the listener list so the controls receive connect and
        // disconnect events; a listener already present is not added again on a repeated init.
        addEventsListener(mPlayerControlsOverlay.getCastEventsListener());
        mPlayerControlsOverlay.onCastAppInit();
        mPlayerControlsOverlay.setPlayButtonClickListener(onClickListener());
        // The button may not exist yet on the first init; the overload that takes a button id
        // creates it after this runs and adds the cast state listener, so a later init only
        // applies the current state.
        if (castButton != null) {
            mPlayerControlsOverlay.setChromecastButton(castButton);
            setCastButtonVisibility(mCastContext.getCastState());
        }
    }

    /**
     * Loads the selected media on the cast receiver and opens the target activity once its status updates.
     * @param position Position of the video to pass onto the chromecast
     * @param autoPlay Whether to start the video automatically
     */
    private static void loadRemoteMedia(final int position, final boolean autoPlay) {
        // Without a session or a media client, nothing is loaded and no activity opens.
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Fires once: on the first status update it starts the target activity and removes itself,
        // so later updates open nothing more.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(mActivity, targetActivityClass);
                mActivity.startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        // The load is sent after the listener is attached, so the first status update reaches it.
        remoteMediaClient.load(mSelectedMedia, autoPlay, position);
    }

    @SuppressWarnings("unused")
    public static MediaInfo getSelectedMediaInfo() {
        return mSelectedMedia;
    }

    @SuppressWarnings("unused")
    public static String getSelectedMetadataTitle() {
        // Returns an empty string before any media is selected; otherwise returns the metadata
        // title, which is null when no title was set, as after sideloadCaptions.
        if (mSelectedMedia == null) {
            return "";
        }
        return mSelectedMedia.getMetadata().getString(MediaMetadata.KEY_TITLE);
    }

    public static void addEventsListener(ICastEventsListener listener) {
        // Null is logged and ignored, and duplicates are skipped. The copy-on-write list lets
        // session callbacks iterate while listeners are added or cleared.
        if(listener == null) {
            LogManager.error(TAG, "NULL ICastEventsListener sent to ChromecastAmp.addEventsListener()");
        } else {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public static void clearEventsListener() {
        // This also removes the controls' listener that init added.
        mListeners.clear();
    }

    /**
     * The container callback and controls are set before onCreate, and onCreate sets mCastContext
     * before the cast resources are stored. setPlayerControls reads mCastContext only when
     * castButton already exists from an earlier button-id init, by which point the context is set.
     */
    public static void init(Activity activity, VideoPlayerContainer videoPlayerContainer, UserInterfacePlugin controls, String amp_license, CastResources castResources) {
        AMP_LICENSE = amp_license;
        setVideoPlayerContainer(videoPlayerContainer);
        setPlayerControls(controls);
        onCreate(activity);
        com.akamai.cast.utils.Utils.setCastResources(castResources);
    }

    public static void init(Activity activity, VideoPlayerContainer videoPlayerContainer, UserInterfacePlugin controls, String amp_license, CastResources castResources, int mediaRouteButtonId) {
        init(activity,videoPlayerContainer,controls,amp_license, castResources);
        // The button is created after init, so the controls receive it. It follows the cast state
        // from here on the first init; on later ones the listener added then already follows it,
        // so the new button only takes the current state.
        boolean followed = castButton != null;
        castButton = createMediaRouteButton(activity,mediaRouteButtonId);
        if (followed) {
            setCastButtonVisibility(mCastContext.getCastState());
        } else {
            handleCastState();
        }
    }

    public static void setApplicationId(String appId) {
        ChromecastAmp.applicationId = appId;
        LogManager.log(TAG,"setApplicationId: " + appId);
    }

    /**
     * Throws IllegalStateException if the id was never set or was set to empty, so the options
     * provider fails at once when config has not run.
     */
    public static String getAppId() {
        checkAppId();
        return applicationId;
    }

    private static void checkAppId() {
        if (null == applicationId || applicationId.isEmpty()) {
            throw new IllegalStateException("Set the Chromecast Application ID via ChromecastAmp.setApplicationId(String appId)");
        }
    }

    public static Class<? extends CastAmpExpandedControllerActivity> getTargetActivityClass() {
        checkTargetActivity();
        return targetActivityClass;
    }

    /**
     * Applies the same check as getTargetActivityClass, then returns the fully qualified name from
     * Class.getName and logs it.
     */
    public static String getTargetActivityClassNamme() {
        checkTargetActivity();
        String targetActivityClassName = targetActivityClass.getName();
        LogManager.log(TAG,"targetActivityClassName: " + targetActivityClassName);
        return targetActivityClassName;
    }

    private static void checkTargetActivity() {
        if (null == targetActivityClass) {
            throw new IllegalStateException("Set the target activity Class via ChromecastAmp.setTargetActivityClass(Class<? extends Activity> targetActivityClass)");
        }
    }

    public static void setTargetActivityClass(Class<? extends CastAmpExpandedControllerActivity> targetActivityClass) {
        ChromecastAmp.targetActivityClass = targetActivityClass;
    }

    // Cast config
    public static void config(String appId, Class<? extends CastAmpExpandedControllerActivity> targetActivityClass) {
        // Both values must be set before the cast framework reads its options through the options
        // provider.
        setApplicationId(appId);
        setTargetActivityClass(targetActivityClass);
    }

    /**
     * This also replaces the stored cast context, which session lookups and volume handling then
     * use.
     */
    public static CastContext getCastContext(Context context) {
        mCastContext = CastContext.getSharedInstance(context);
        return mCastContext;
    }

    /**
     * Returns null until a cast context has been obtained, so calls made before init find no
     * session manager and skip listener work.
     */
    private static SessionManager getSessionManager() {
        if (mCastContext == null) {
            return null;
        }
        return mCastContext.getSessionManager();
    }

    private static CastSession getCurrentCastSession() {
        final SessionManager sessionManager = getSessionManager();
        if (sessionManager == null) {
            return null;
        }
        return sessionManager.getCurrentCastSession();
    }

    @SuppressWarnings("unused")
    public static CastSession getCurrentCastSession(Context context) {
        // Refreshes both the stored context and the stored session, so isConnected and
        // loadRemoteMedia then use the session found here.
        mCastContext = CastContext.getSharedInstance(context);
        final SessionManager sessionManager = getSessionManager();
        if (sessionManager == null) {
            return null;
        }
        mCastSession = sessionManager.getCurrentCastSession();
        return mCastSession;
    }

    @SuppressWarnings("unused")
    public static void addSessionManagerListener(Context context,SessionManagerListener<CastSession> listener) {
        // Goes straight to the shared context without storing it in mCastContext.
        CastContext.getSharedInstance(context)
                .getSessionManager()
                .addSessionManagerListener(listener, CastSession.class);
    }

    @SuppressWarnings("unused")
    public static void removeSessionManagerListener(Context context,SessionManagerListener<CastSession> listener) {
        CastContext.getSharedInstance(context)
                .getSessionManager()
                .removeSessionManagerListener(listener, CastSession.class);
    }

    @SuppressWarnings("unused")
    @Nullable
    public static RemoteMediaClient getRemoteMediaClient(Context context) {
        final CastSession castSession = getCurrentCastSession(context);
        return castSession == null ? null : castSession.getRemoteMediaClient();
    }

    @SuppressWarnings("unused")
    @Nullable
    public static RemoteMediaClient getRemoteMediaClientWhenConnected(Context context) {
        final CastSession castSession = getCurrentCastSession(context);
        // A session that is missing, still connecting or disconnected yields null here, unlike
        // getRemoteMediaClient.
        if (castSession == null || !castSession.isConnected()) {
            return null;
        }
        return castSession.getRemoteMediaClient();
    }
}
