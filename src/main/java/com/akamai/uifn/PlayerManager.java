/*
 * Sits between an app and a VideoPlayerContainer: the constructor registers a container callback,
 * and when the container creates its player that callback sets up the view, attaches listeners,
 * wires ad plugins and analytics trackers, then hands control to the caller's own callback.
 * Playback starts through the preparePlayback variants or is replayed from a saved
 * AMPPlaybackState, whose position, pause and mute values are applied once the resource is ready.
 * Player events pass through managedEvents, which reports errors and mirrors play, pause and
 * finish into the static media session. Session transport controls drive the player back and
 * rebroadcast skip events. Ads, trackers and the provided listener reach the player only if they
 * are set before it is created.
 */
package com.akamai.uifn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.akamai.ads.IAdsComponentListener;
import com.akamai.ads.IAdsPlugin;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.errors.ErrorsFromVideoPlayer;
import com.akamai.media.errors.IErrorsReporter;
import com.akamai.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.media.mute.MuteHelper;
import com.akamai.uifn.errors.IErrorCallback;

public class PlayerManager {


    private PlaybackInfo info;

    /**
     * Action of the broadcast sent by firePlayerEventToBroadcast; the event id travels in the
     * "playerEvent" extra.
     */
    public static final String BACKGROUND_PLAYBACK_ACTION =
            "com.akamai.uifn.BackgroundPlaybackService.BACKGROUND_PLAYBACK_ACTION";

    /**
     * Passed to each newly created VideoPlayerView in onVideoPlayerCreated.
     */
    private String license;

    /**
     * The session is static and shared. Each constructor call releases and replaces it, and
     * MediaReceiver always forwards to whichever session was assigned last.
     */
    public static MediaSessionCompat mSession;

    /**
     * Stays null until the container reports a created player; updatePlaybackState and the session
     * callbacks expect it to be set.
     */
    private VideoPlayerView videoPlayerView;

    private VideoPlayerContainer playerContainer;

    /**
     * The caller's callback, invoked only after this class has done its own handling of each
     * container event.
     */
    private VideoPlayerContainer.VideoPlayerContainerCallback playerCallback;

    /**
     * When null, doOnError reports nothing.
     */
    private IErrorCallback errorCallback;

    private IAdsPlugin[] ads;

    private AnalyticsTracker[] trackers;

    /**
     * Carries start position, mute and pause flags, content type, auth suffix, playback type and
     * resources; savePlaybackState writes it and onResourceReady reads it.
     */
    private AMPPlaybackState playbackState = new AMPPlaybackState();

    /**
     * Rebound to the created view in onVideoPlayerCreated through setVideoPlayerView.
     */
    private ErrorsFromVideoPlayer errorsReporter = new ErrorsFromVideoPlayer(videoPlayerView);

    /**
     * Added to the player on creation and also called directly for skip-next and skip-previous
     * from the media session.
     */
    private IPlayerEventsListener providedPlayerEventsListener;

    public MediaSessionCompat getMediaSession() {
        return mSession;
    }

    /**
     * Internal listener attached to every player this manager configures.
     */
    private final IPlayerEventsListener managedEvents = new IPlayerEventsListener() {

        public boolean onPlayerEvent(int eventId) {
            switch (eventId) {
                // Every listener sees every event anyway; a false would veto a load (event 14),
                // so every event returns true.
                case PLAYER_EVENT_TYPE_ERROR:
                    doOnError();
                    return true;
                case PLAYER_EVENT_TYPE_FINISHED:
                case PLAYER_EVENT_TYPE_LOAD_REQUESTED:
                case PLAYER_EVENT_APP_ON_DESTROY:
                    //reset the stored exception
                    AMPPlayer.nullifyLatestException();
                // Cases 2, 14 and 23 fall through on purpose, so after clearing the stored
                // exception they still reach updatePlaybackState.
                default:
                    updatePlaybackState(eventId);
                    return true;
            }
        }

        @Override
        public boolean onPlayerExtendedEvent(int eventId, int arg1, int arg2) {
            // No extended event is handled here.
            return false;
        }

        // Maps the player's last error code to an ErrorType and passes it on with the last
        // exception, unless there is no callback or AMPPlayer reports that exception as already
        // thrown.
        private void doOnError() {
            if (errorCallback == null) return;

            int code = videoPlayerView.getLastErrorCode();
            ErrorType type = ErrorType.fromPlayerCode(code);

            Exception x = videoPlayerView.getLastException();
            //skip an exception that was already reported
            if (AMPPlayer.alreadyThrown(x)) return;

            errorCallback.onError(type, x);
        }

    };

    /**
     * Only finish, resume, pause and play requests map to a session state; for example a pause
     * request at playhead p publishes STATE_PAUSED at p with speed 1.0 and the four advertised
     * actions.
     */
    private void updatePlaybackState(int e) {
        long position = getVideoPlayerView().getPlayheadPosition();
        int state = 0;
        switch (e) {
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_PLAY_REQUESTED:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
        }
        // Any other event leaves state at 0, so the session keeps its previous playback state.
        if (state != 0) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(
                            PlaybackStateCompat.ACTION_PLAY |
                                    PlaybackStateCompat.ACTION_PAUSE |
                                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

            stateBuilder.setState(state, position, 1.0f);
            getMediaSession().setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * Turns session transport controls, including media buttons routed by MediaReceiver, into
     * player calls.
     */
    final class MediaSessionCallBack extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            super.onPlay();
            Log.e("MediaPlayerService", "onPlay");
            getVideoPlayerView().resumeAndRequestAudioFocus();
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.e("MediaPlayerService", "onPause");
            getVideoPlayerView().pause();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Only logs; the player is not stopped here.
            Log.e("MediaPlayerService", "onStop");
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Log.e("MediaPlayerService", "onSkipToNext");
            // Skip requests are only announced, once by broadcast and once to the provided
            // listener.
            firePlayerEventToBroadcast(IPlayerEventsListener.PLAYER_EVENT_NEXT);
            if (providedPlayerEventsListener != null) {
                providedPlayerEventsListener.onPlayerEvent(IPlayerEventsListener.PLAYER_EVENT_NEXT);
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Log.e("MediaPlayerService", "onSkipToPrevious");
            firePlayerEventToBroadcast(IPlayerEventsListener.PLAYER_EVENT_PREV);
            if (providedPlayerEventsListener != null) {
                providedPlayerEventsListener.onPlayerEvent(IPlayerEventsListener.PLAYER_EVENT_PREV);
            }
        }
    }


    public PlayerManager(String license,
                         VideoPlayerContainer playerContainer,
                         VideoPlayerContainer.VideoPlayerContainerCallback callback) {
        this.license = license;
        this.playerContainer = playerContainer;
        this.playerCallback = callback;
        // Registered before anything else so the container can report player creation to this
        // manager.
        this.playerContainer.addVideoPlayerContainerCallback(getVideoPlayerContainerCallback());
        this.videoPlayerView = null;
        if (mSession != null) {
            // The previous manager's session is released first; that manager now reads the new
            // session through getMediaSession.
            mSession.release();
        }
        this.mSession = new MediaSessionCompat(playerContainer.getContext(), "MusicService");
        // Needed for the session to receive media buttons and transport controls.
        this.mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        this.mSession.setCallback(new MediaSessionCallBack());
        this.mSession.setActive(true);
    }

    public VideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    public VideoPlayerContainer getPlayerContainer() {
        return playerContainer;
    }

    public AMPPlaybackState getPlaybackState() {
        return playbackState;
    }

    public IAdsPlugin[] getAds() {
        return ads;
    }


    /**
     * Every plugin of the previous array is destroyed before the new array is stored; calling with
     * no arguments stores an empty array, which makes getPreparePlaybackAds throw.
     */
    public void setAds(IAdsPlugin... ads) {
        if (this.ads != null)
            for (IAdsPlugin ad : this.ads)
                ad.onDestroy();
        this.ads = ads;
    }

    public void setPlaybackState(AMPPlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public AnalyticsTracker[] getTrackers() {
        return trackers;
    }

    public void setTrackers(AnalyticsTracker[] trackers) {
        this.trackers = trackers;
    }

    /**
     * The background flag is cleared either way; the player is resumed only when background
     * playback is off, because only then did onPause pause it.
     */
    public void onResume(boolean backgroundPlaybackEnabled) {
        VideoPlayerContainer.isAppInBackground = false;
        if (!backgroundPlaybackEnabled) {
            VideoPlayerView player = getVideoPlayerView();
            if (player == null) return;
            player.onResume();
        }
    }

    /**
     * With background playback the player keeps running and the app is not marked as backgrounded;
     * otherwise the flag is set and the player paused.
     */
    public void onPause(boolean backgroundPlaybackEnabled) {
        if (backgroundPlaybackEnabled) {
            VideoPlayerContainer.isAppInBackground = false;
        } else {
            VideoPlayerContainer.isAppInBackground = true;
            VideoPlayerView player = getVideoPlayerView();
            if (player == null) return;
            player.onPause();
        }

    }

    /**
     * The session is deactivated even when no player exists yet.
     */
    public void stop() {
        if (getMediaSession() != null)
            getMediaSession().setActive(false);
        VideoPlayerView player = getVideoPlayerView();
        if (player == null) return;
        player.stop();
    }

    public void abort() {
        playerContainer.abortPlayback(true);
    }

    public void onDestroy() {
        VideoPlayerView player = getVideoPlayerView();
        if (player == null) return;
        player.onDestroy();
    }


    /**
     * Ignored before the player exists, which is why onVideoPlayerCreated adds the provided
     * listener again.
     */
    public void addEventListener(final IPlayerEventsListener callback) {
        if (callback == null) return;
        VideoPlayerView player = getVideoPlayerView();
        if (player == null) return;
        player.addEventsListener(callback);
    }

    private VideoPlayerContainer.VideoPlayerContainerCallback getVideoPlayerContainerCallback() {
        return new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
                // The view must be stored first, because addEventListener and configurePlugins
                // read it; the caller's callback runs last and sees a fully configured player.
                setVideoPlayerView(getPlayerContainer().getVideoPlayer());
                videoPlayerView.setLicense(license);
                errorsReporter.setVideoPlayerView(videoPlayerView);
                videoPlayerView.setFullScreen(true);/** Turns full screen on by default **/
                addEventListener(providedPlayerEventsListener);
                videoPlayerView.setFullScreenMode(VideoPlayerView.FULLSCREEN_MODE_KEEP_ASPECT_RATIO);
                videoPlayerView.setLogEnabled(true);/** Turns on the logging **/
                videoPlayerView.enableDVRfeatures(true);
                videoPlayerView.addEventsListener(managedEvents);
                configurePlugins();
                playerCallback.onVideoPlayerCreated();
            }

            @Override
            public void onResourceReady(MediaResource mediaResource) {
                // A resource that arrives before any player exists is reported as a container
                // error instead of played.
                if (videoPlayerView == null) {
                    onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, null);
                    return;
                }

                if (playbackState.getVideoContentType() != null)
                    mediaResource.setVideoContentType(playbackState.getVideoContentType());

                // Both branches start at the saved position; checkPause then pauses right away if
                // the saved state was paused.
                if (!playbackState.isMuted())
                    videoPlayerView.play(mediaResource, playbackState.getStartPosition());
                else {
                    videoPlayerView.playMuted(mediaResource, playbackState.getStartPosition());
                }
                checkPause();

                // Re-read from the player so the stored mute flag matches what actually happened.
                playbackState.setMuted(videoPlayerView.isMuted());
                playerCallback.onResourceReady(mediaResource);
            }

            @Override
            public void onResourceError(ErrorType errorType, Exception e) {
                // Without an exception, the pending HttpDownloader exception is taken and cleared,
                // so setErrorCallback will not report it a second time.
                if (e == null) e = HttpDownloader.fetchLatestExceptionAndNullify();
                playerCallback.onResourceError(errorType, e);
            }
        };
    }

    public void setProvidedPlayerEventsListener(IPlayerEventsListener providedPlayerEventsListener) {
        this.providedPlayerEventsListener = providedPlayerEventsListener;
    }

    private void checkPause() {
        if (this.playbackState.isShouldPause())
            this.getVideoPlayerView().pause();
    }

    /**
     * goes through ads and tracker and configures them
     */
    private void configurePlugins() {
        // Each non-null ad plugin gets the view, the container and the player's content timeline;
        // each non-null tracker is then registered on every non-null ad, so 2 ads and 3 trackers
        // give 6 registrations.
        if (videoPlayerView == null) return;
        if (this.ads != null) {
            for (IAdsPlugin ad : this.ads) {
                if (ad != null) {
                    videoPlayerView.setTimelineListener(ad);
                    videoPlayerView.useContentTimeline(true);
                    ad.setVideoPlayerView(videoPlayerView);
                    if (playerContainer != null)
                        ad.setVideoPlayerContainer(playerContainer);
                }
            }
        }
        if (this.trackers == null) return;
        for (final AnalyticsTracker tracker : this.trackers) {
            if (tracker != null) {
                tracker.setVideoPlayerView(videoPlayerView);
                tracker.getData().setVideoPlayerView(videoPlayerView);
                if (this.ads != null) {
                    for (IAdsPlugin ad : this.ads) {
                        if (ad != null)
                            ad.addEventsListener(tracker);
                    }
                }

            }
        }
    }

    /**
     * Stored first so the next onResourceReady plays with this mute state, then applied to the
     * current view.
     */
    public void setMuteState(boolean muteState) {
        this.playbackState.setMuted(muteState);
        MuteHelper.setMuteState(this.videoPlayerView, muteState);
    }

    /**
     * The outcome arrives later through onResourceReady or onResourceError of the container
     * callback.
     */
    public void preparePlayback(String resource, String mimeType) {
        VideoPlayerContainer c = getPlayerContainer();
        if (c == null) return;
        c.prepareResource(resource, mimeType);
    }

    public void preparePlayback(String resource) {
        VideoPlayerContainer c = getPlayerContainer();
        if (c == null) return;
        c.prepareResource(resource);
    }

    //returns the first plugin able to prepare playback, or throws if ads are set but none can
    private IAdsPlugin getPreparePlaybackAds() {
        if (this.ads == null) return null;
        for (IAdsPlugin plugin : this.ads) {
            if (plugin.canPreparePlayback())
                return plugin;
        }
        throw new IllegalStateException("None of the provided IAdsPlugins can prepare playback");
    }

    /**
     * Does nothing without ads or a container; otherwise the chosen plugin gets origin 1 and the
     * container before it starts the stream.
     */
    public void prepareDAIPlayback(String assetKey) {
        IAdsPlugin ads = getPreparePlaybackAds();
        if (ads == null) return;
        ads.setAdsOrigin(1);
        VideoPlayerContainer c = getPlayerContainer();
        if (c == null) return;
        ads.setVideoPlayerContainer(c);
        ads.playWithServerAds(assetKey);
    }

    /**
     * Same as the live variant but passes a content source id and a video id.
     */
    public void prepareDAIPlayback(String vodContentSourcedId, String videoId) {
        IAdsPlugin ads = getPreparePlaybackAds();
        if (ads == null) return;
        ads.setAdsOrigin(1);
        VideoPlayerContainer c = getPlayerContainer();
        if (c == null) return;
        ads.setVideoPlayerContainer(c);
        ads.playWithServerAds(vodContentSourcedId, videoId);
    }


    /**
     * The plugin gets the container, origin 0 and the ad URL before the content itself is
     * prepared.
     */
    public void prepareStreamWithClientAds(String resource, String adURL) {
        IAdsPlugin adsPlugin = getPreparePlaybackAds();
        if (adsPlugin == null) return;
        VideoPlayerContainer c = getPlayerContainer();
        if (c == null) return;
        adsPlugin.setVideoPlayerContainer(c);
        adsPlugin.setAdsOrigin(0);
        adsPlugin.setAdsUrl(adURL);
        preparePlayback(resource);
    }

    public void setManifestSuffix(String suffix) {
        // Runs before the suffix is stored, so when ads are set but none can prepare playback the
        // call throws and the state keeps its old auth.
        IAdsPlugin ads = getPreparePlaybackAds();
        this.playbackState.setAuth(suffix);
        if (ads == null) return;
        ads.setURLSuffix(suffix);
    }

    /**
     * Without a player the state is returned unchanged; otherwise, paused and muted at position s
     * gives startPosition s, shouldPause true and muted true, which onResourceReady later
     * restores.
     */
    public AMPPlaybackState savePlaybackState() {
        if (getVideoPlayerView() != null) {
            this.playbackState.setStartPosition(getVideoPlayerView().getCurrentStreamPosition());
            this.playbackState.setShouldPause(getVideoPlayerView().isPaused());
            this.playbackState.setMuted(getVideoPlayerView().isMuted());
        }
        return this.playbackState;
    }

    //playback types: 0 no ads, 1 server side ads, 2 server side VOD ads, 3 client side ads
    public void preparePlaybackWithState(AMPPlaybackState ampPlaybackState) {
        // The state is replaced first so setManifestSuffix writes the auth into the new state; DAI
        // VOD reads two resources, the others only the first, and client-ads playback with no ads
        // URL, like an unlisted type, prepares nothing.
        this.setPlaybackState(ampPlaybackState);
        if (playbackState.getAuth() != null)
            this.setManifestSuffix(playbackState.getAuth());
        if (AMPPlaybackState.NAKED_STREAM == playbackState.getPlaybackType()) {
            if (playbackState.getMimeType() != null)
                this.preparePlayback(playbackState.getPlaybackResources()[0], playbackState.getMimeType());
            else
                this.preparePlayback(playbackState.getPlaybackResources()[0]);
        } else if (AMPPlaybackState.DAI_LIVE == playbackState.getPlaybackType())
            this.prepareDAIPlayback(playbackState.getPlaybackResources()[0]);
        else if (AMPPlaybackState.DAI_VOD == playbackState.getPlaybackType())
            this.prepareDAIPlayback(playbackState.getPlaybackResources()[0], playbackState.getPlaybackResources()[1]);
        else if (AMPPlaybackState.STREAM_WITH_CSAI == playbackState.getPlaybackType())
            if (playbackState.getAdsURL() != null)
                this.prepareStreamWithClientAds(playbackState.getPlaybackResources()[0], playbackState.getAdsURL());
    }

    public IErrorsReporter errors() {
        return this.errorsReporter;
    }

    /**
     * An exception raised before any callback was registered is delivered here once and then
     * cleared.
     */
    public void setErrorCallback(IErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        if (this.errorCallback == null) return;
        Exception x = HttpDownloader.fetchLatestExceptionAndNullify();
        if (x != null)
            this.errorCallback.onError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, x);
    }

    public void setPlaybackInfo(PlaybackInfo info) {
        this.info = info;
    }

    public PlaybackInfo getPlaybackInfo() {
        return info;
    }


    /**
     * Does nothing when no ads are set.
     */
    public void addAdsEventsListener(IAdsComponentListener listener) {
        if (this.ads == null) return;
        for (IAdsPlugin ad : this.ads)
            ad.addEventsListener(listener);
    }

    /**
     * Needs the container, since its context sends the broadcast.
     */
    public void firePlayerEventToBroadcast(int event) {
        Intent intent = new Intent(BACKGROUND_PLAYBACK_ACTION);
        intent.putExtra("playerEvent", event);
        getPlayerContainer().getContext().sendBroadcast(intent);
    }

    /**
     * Static, so it holds no manager and reaches the session only through the static field.
     */
    public static class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaButtonReceiver.handleIntent(mSession, intent);
        }
    }
}
