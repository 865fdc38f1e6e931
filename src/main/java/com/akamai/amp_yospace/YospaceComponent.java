/*
 * Wraps a live HLS stream in a Yospace analytics session and relays its advert events to the
 * player UI and to registered listeners. doProxyInit or doSessionInit stops any earlier session,
 * builds a fresh ExoAdapterLive and starts asynchronous initialisation, whose listener stores the
 * session, wires analytics and player policy, and sets _isStarted. Proxy mode prepares the player
 * at once with the factory's proxy URL. Session mode prepares it on the UI thread only after the
 * session reports INITIALISED. Connectivity changes, foreground events and the end of alternate
 * ads can restart proxy mode, gated by initInProgress, _isStarted and alternateAdIsPlaying.
 * setVideoPlayerContainer must be called before any init or onStop, because onStop reads the
 * container.
 */
package com.akamai.amp_yospace;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.ads.IAdsPlugin;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.networking.IAutoRecoveryCallback;
import com.akamai.media.networking.IConnectionSwitchCallback;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;
import com.yospace.android.hls.analytic.LogAnalyticEventListener;
import com.yospace.android.hls.analytic.Session;
import com.yospace.android.hls.analytic.SessionFactory;
import com.yospace.android.hls.analytic.SessionLive;
import com.yospace.android.hls.analytic.advert.Advert;
import com.yospace.util.event.Event;
import com.yospace.util.event.EventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YospaceComponent implements IAdsPlugin, CreativeHandler, IConnectionSwitchCallback, IPlayerEventsListener {
    public static final String LOG_TAG = YospaceComponent.class.getSimpleName();

    /**
     * version as specified by this class
     */
    public static final String VERSION = "6.111.e8";

    /**
     * Sentinel value: while debugFlags equals -1, initProxy and initSession add no debug flags to
     * the session properties.
     */
    private final int NO_FLAGS = -1;

    /**
     * Kept from the last doProxyInit(int) or doSessionInit(int), so the no-argument overloads
     * reuse it, including the restart from onConnect.
     */
    private int debugFlags = NO_FLAGS;

    /**
     * true indicates that the proxy or session initialisation is in progress
     */
    private boolean initInProgress;

    /**
     * indicates whether internet is disconnected
     */
    private boolean isDisconnected = false;

    private Activity activity;

    /**
     * Set from the initialisation listener's payload and cleared by onStop. Session mode's posted
     * player preparation compares against it to detect that the session was stopped.
     */
    private SessionLive mSession;

    /**
     * Filled only by onStop from the container, so that doProxyInit can stop and destroy the
     * previous player before preparing a new one.
     */
    private VideoPlayerView videoPlayerView;
    private VideoPlayerContainer videoPlayerContainer;
    private YospaceUi yospaceUi;

    /**
     * Replaced on every init, so setVideoPlayer must run after doProxyInit or doSessionInit has
     * created it.
     */
    private ExoAdapterLive liveAdapter;

    /**
     * The URL given to the constructor; every session is built from it.
     */
    private String streamURL;

    /**
     * Player URL returned by the proxy SessionFactory. onStart prepares it again.
     */
    private String morphURL;

    /**
     * Set true only in the INITIALISED branch and set false only when onStop shuts down an
     * existing session. onConnect restarts only while it is false.
     */
    private boolean _isStarted;

    /**
     * true if using proxy initialisation; false if using session initialisation
     */
    private boolean proxyInitialisation;

    /**
     * true while an ad from the alternate ad provider is playing
     */
    private boolean alternateAdIsPlaying;

    /**
     * callback for notifications which communicate the trigger of automatic recovery
     */
    private IAutoRecoveryCallback autoRecoveryTriggeredCallback;

    /**
     * Lets an alternate ad provider report its ad lifecycle here, so session restarts wait until
     * its ad finishes.
     */
    public IAdsComponentListener getAlternateAdProviderListener() {
        return alternateAdProviderListener;
    }

    /**
     * Only onAdsLoaded and onAdsEnded act. The flag set on load suppresses doOnConnectIfAllowed.
     * On end, if no session has started, a restart is attempted. Every other callback is ignored.
     */
    private IAdsComponentListener alternateAdProviderListener = new IAdsComponentListener() {
        public void onAdsLoaded(AdsCount adsCount) {
            alternateAdIsPlaying = true;
        }

        public void onListenerRegistered() { }

        @Override
        public void onAdsEnded() {
            alternateAdIsPlaying = false;
            if (!_isStarted) {
                doOnConnectIfAllowed();
            }
        }

        public void onAdsInitialized() { }

        @Override
        public void onAdsStarted(AdsInfo ad) { }

        public void onAdsPaused() { }

        public void onAdsResumed() { }

        @Override
        public void onAdBreakStarted() { }

        @Override
        public void onAdBreakEnded() { }

        public void onAdsTrackProgress(int progress) { }

        public void onAdsPlayheadUpdate(int seconds) { }

        public void onAdsError(String reason) { }

        public void onPauseContentRequested() { }

        public void onResumeContentRequested() { }

        public void onAdsTapped() { }

        public void onAdEvent() { }
    };

    /**
     * Copy-on-write, so the loops in the advert callbacks can run while another thread adds
     * listeners without a ConcurrentModificationException.
     */
    private List<IAdsComponentListener> mListeners = new CopyOnWriteArrayList<>();

    public YospaceComponent(Activity activity, String url) {
        LogManager.log(LOG_TAG, "Constructor: " + this + " / " + url);
        Utils.checkModuleVersion(LOG_TAG, VERSION);
        this.activity = activity;
        streamURL = url;
    }

    private void preparePlayer(String url)
    {	
    	// Always prepares as HLS via its MIME type, whichever URL is passed.
    	videoPlayerContainer.prepareResource( url, "application/x-mpegURL");
    }

    /**
     * Automatic recovery callback setter
     *
     * @param callback
     */
    public void setAutoRecoveryTriggeredCallback(IAutoRecoveryCallback callback) {
        autoRecoveryTriggeredCallback = callback;
    }

    /**
     * binds to autoRecoveryTriggeredCallback the trigger of automatic recovery
     */
    private void callAutoRecoveryTriggered() {
        // No callback registered, so the trigger is silently dropped.
        if (autoRecoveryTriggeredCallback == null) {
            return;
        }
        autoRecoveryTriggeredCallback.onAutoRecoveryTriggered();
    }

    public void setVideoPlayerContainer(VideoPlayerContainer container) {
        this.videoPlayerContainer = container;
        // The overlay exists only after this call, which is why hideAdOverlay checks it for null.
        yospaceUi = new YospaceUi(activity.getBaseContext(), activity);

        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
                //add yospaceUi to video player container
                Utils.tryRemoveFromParent(yospaceUi);
                // A view may have only one parent, so it is detached from any earlier container
                // first. It starts GONE until an advert begins.
                videoPlayerContainer.addView(yospaceUi);
                yospaceUi.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(MediaResource mediaResource) {

            }

            @Override
            public void onResourceError(ErrorType errorType, Exception e) {
                // A resource error shuts down the current session and clears _isStarted.
                onStop();
            }
        });       

    }
    
    public void 	setVideoPlayerView(VideoPlayerView videoPlayer)
    {
    	setVideoPlayer(videoPlayer);

    }
    public void addEventsListener(IAdsComponentListener listener) {
        // Null is ignored. Duplicates are kept and are notified once per entry.
        if (listener == null) return;
        mListeners.add(listener);
    }

    /**
     * These ad-source setters do nothing; the session is always built from streamURL alone.
     */
    public void 	setAdsOrigin(int serverSideAds)
    {

    }
    public void  playWithServerAds(String assetKey)
    {

    }
    public void 	playWithServerAds(String vodContentSourceId, String videoId)
    {

    }
    public void setAdsUrl(String adsURL) {
    	
    }
    
    public void 	setURLSuffix(String stringSuffix)
    {
    	
    }	
    
    public void onDestroy() { }

    public boolean getPlayButtonVisibilityOnAds() {
        return false;
    }

    public boolean canPreparePlayback() {
        return false;
    }

    /**
     * @see #setVideoPlayerView(VideoPlayerView)
     */
    @Deprecated
    public void setVideoPlayer(VideoPlayerView videoPlayer) {
        // Needs liveAdapter from a prior init. Registering this as an events listener routes
        // background and foreground events to onPlayerEvent.
        liveAdapter.setVideoPlayerView(videoPlayer);
        videoPlayer.addEventsListener(this);
    }

    /**
     * Proxy mode. The factory's player URL is usable at once, while the listener reports the
     * session state later. keepProxyAlive asks the library to keep the local proxy running.
     */
    private SessionFactory initProxy(int debugFlags) {
        Session.SessionProperties props = new Session.SessionProperties(streamURL);
        if (debugFlags != NO_FLAGS)
            props.addDebugFlags(debugFlags);
        props.keepProxyAlive ( true );
        return SessionFactory.createForLiveWithThread(new EventListener<Session>() {
            @Override
            public void handle(Event<Session> event) {
                // On INITIALISED, the session is handed to the adapter, gets an
                // ExoAnalyticListener that reports advert details and raw VAST, and gets
                // PlayerPolicyImpl before being marked started.
                mSession = (SessionLive) event.getPayload();
                switch (mSession.getState()) {
                    case INITIALISED:
                        Log.i(LOG_TAG, "PlayerLive.initYo - Yospace analytics session initialised");
                        liveAdapter.setSession(mSession);
                        LogAnalyticEventListener logAnalyticEventListener = new ExoAnalyticListener(YospaceComponent.this);
                        logAnalyticEventListener.reportAdvertDetails(true).reportRawVast(true);
                        mSession.addAnalyticListener(logAnalyticEventListener);
                        mSession.setPlayerPolicy(new PlayerPolicyImpl());
                        _isStarted = true;
                        initInProgress = false;
                        break;
                    // Non-Yospace stream or failed initialisation: the init gate is opened but
                    // _isStarted stays false, so a later onConnect may try again.
                    case NO_ANALYTICS:
                        initInProgress = false;
                        Log.i(LOG_TAG, "PlayerLive.initYo - Video URL does not refer to a Yospace stream, no analytics session created");
                        break;
                    case NOT_INITIALISED:
                        initInProgress = false;
                        Log.e(LOG_TAG, "PlayerLive.initYo - Failed to initialise analytics session");
                        break;
                    // Any other state leaves initInProgress true, which keeps onConnect from
                    // starting another init.
                    default:
                        break;
                }

            }
        }, props);
    }

    /**
     * Session mode: doSessionInit sets initInProgress, as proxy mode does, so onConnect does not
     * start a second session while this initialisation runs.
     */
    private void initSession(int debugFlags) {
        // Unlike proxy mode, nothing is prepared until this listener sees INITIALISED. A failed or
        // non-Yospace session therefore leaves the player unprepared.
        Session.SessionProperties props = new Session.SessionProperties(streamURL);
        if (debugFlags != NO_FLAGS)
            props.addDebugFlags(debugFlags);

        // Create a session with an event listener which will be notified when initialisation
        // is completed
        SessionLive.create(new EventListener<Session>() {
            @Override
            public void handle(final Event<Session> event) {
                // Here after initialisation, the session state should be INITIALISED
                // Although, for non-Yospace streams the session state should then be NO_ANALYTICS
                mSession = (SessionLive) event.getPayload();
                switch (mSession.getState()) {
                    case INITIALISED:
                        Log.i(LOG_TAG, "PlayerLive.initialiseYospace - Yospace analytics session initialised");
                        liveAdapter.setSession(mSession);
                        LogAnalyticEventListener logAnalyticEventListener = new ExoAnalyticListener(YospaceComponent.this);
                        logAnalyticEventListener.reportAdvertDetails(true).reportRawVast(true);
                        mSession.addAnalyticListener(logAnalyticEventListener);
                        mSession.setPlayerPolicy(new PlayerPolicyImpl());
                        _isStarted = true;
                        initInProgress = false;
                        // The listener runs off the UI thread, and preparing the player must run
                        // on it, so the call is posted; it is dropped if onStop has ended this
                        // session meanwhile.
                        final SessionLive session = mSession;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSession == session) {
                                    preparePlayer(session.getPlayerUrl());
                                }
                            }
                        });
                        break;
                    case NO_ANALYTICS:
                        initInProgress = false;
                        Log.i(LOG_TAG, "PlayerLive.initYo - Video URL does not refer to a Yospace stream, no analytics session created");
                        break;
                    case NOT_INITIALISED:
                        initInProgress = false;
                        Log.e(LOG_TAG, "PlayerLive.initYo - Failed to initialise analytics session");
                        break;
                    default:
                        break;
                }
            }
        }, props);
    }

    @Override
    public void onAdvertStart(final Advert advert) {
        Log.e(LOG_TAG, "onAdvertStart");
        // Views may be changed only on the main thread, so the overlay update is posted. The
        // listeners below are called on the current thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yospaceUi.setVisibility(View.VISIBLE);
                yospaceUi.setAdvert(advert);
            }
        });
        // The same converted object goes to every listener. Position in the break comes from the
        // advert's sequence value.
        AdsInfo adInfo = convert(advert);
        for (IAdsComponentListener listener : mListeners)
            listener.onAdsStarted(adInfo);
    }

    private AdsInfo convert(Advert advert) {
        // Listeners may receive null from onAdsStarted when advert is null, although setAdvert
        // posted for the UI thread throws there on null.
        if (advert == null) return null;
        AdsInfo adInfo = new AdsInfo();
        adInfo.adId = advert.getId();
        adInfo.name = advert.getAdTitle();
        adInfo.length = advert.getDuration();
        adInfo.positionInAdBreak = advert.getSequence();
        return adInfo;
    }

    @Override
    public void onAdvertEnd(final Advert advert) {
        Log.e(LOG_TAG, "onAdvertEnd");
        // Refreshes the overlay with the ending advert. hideAdOverlay then posts INVISIBLE, which
        // keeps the overlay's layout space, unlike the GONE used at creation.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yospaceUi.setAdvert(advert);
            }
        });
        hideAdOverlay();
        for (IAdsComponentListener listener : mListeners)
            listener.onAdsEnded();
    }

    @Override
    public void onAdvertBreakStart() {
        Log.e(LOG_TAG, "onAdvertBreakStart");
        for (IAdsComponentListener listener : mListeners)
            listener.onAdBreakStarted();
    }

    @Override
    public void onAdvertBreakEnd() {
        Log.e(LOG_TAG, "onAdvertBreakEnd");
        for (IAdsComponentListener listener : mListeners)
            listener.onAdBreakEnded();
    }

    public void hideAdOverlay() {
        // Before setVideoPlayerContainer there is no overlay to hide, so the call is a no-op.
        if (activity == null || yospaceUi == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yospaceUi.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * @see #doProxyInit()
     */
    @Deprecated
    public void onStart() {
        // Reuses the proxy URL from the last doProxyInit without creating a session; before any
        // proxy init it is null.
        preparePlayer(morphURL);
    }

    public void doProxyInit(int debugFlags) {
        // Order matters. onStop shuts down the old session and captures the current player view.
        // initInProgress is then raised so onConnect cannot start a second init. The old player is
        // destroyed before the new adapter and factory are built.
        this.debugFlags = debugFlags;
        onStop();
        proxyInitialisation = true;
        initInProgress = true;
        if (videoPlayerView != null) {
            videoPlayerView.stop();
            videoPlayerView.onDestroy();
        }
        liveAdapter = new ExoAdapterLive(activity);

        SessionFactory sessionFactory = initProxy(this.debugFlags);
        morphURL = sessionFactory.getPlayerUrl();

        // The proxy serves the stream while the session initialises, so the player starts without
        // waiting for the listener.
        preparePlayer(morphURL);
    }

    public void doProxyInit() {
        // Reuses the last debug flags, which are NO_FLAGS if no flags were ever given.
        doProxyInit(debugFlags);
    }

    public void doSessionInit(int debugFlags) {
        this.debugFlags = debugFlags;
        // Unlike proxy mode, the previous player view is neither stopped nor destroyed here.
        // Preparation waits for initSession's listener.
        onStop();
        proxyInitialisation = false;
        initInProgress = true;
        liveAdapter = new ExoAdapterLive(activity);

        initSession(this.debugFlags);
    }

    public void doSessionInit() {
        doSessionInit(debugFlags);
    }

    public void onStop() {
        // Captures the container's current player so the next doProxyInit can tear it down, even
        // when no session exists.
        if(videoPlayerContainer.getVideoPlayer() != null) {
            videoPlayerView = videoPlayerContainer.getVideoPlayer();
        }

        // _isStarted is cleared only when a session was actually shut down.
        if (mSession != null) {
            mSession.shutdown();
            mSession = null;
            _isStarted = false;
        }
    }

    /**
     * @return isStarted
     */
    public boolean getIsStarted() {
        return _isStarted;
    }

    public int getContentPosition(int position) {
        // Each of these returns 0 whatever position is passed.
        return 0;
    }

    public int getStreamPosition(int position) {
        return 0;
    }

    public int getContentDuration(int position) {
        return 0;
    }

    @Override
    public void onConnect() {
        LogManager.log(LOG_TAG, "Internet: IConnectionSwitchCallback.onConnect()");
        // if not started and not being initialized, do init
        if (!_isStarted && !initInProgress) {
            callAutoRecoveryTriggered();
            doProxyInit();
        }
    }

    @Override
    public void onDisconnect() {
        LogManager.log(LOG_TAG, "Internet: IConnectionSwitchCallback.onDisconnect()");
    }

    @Override
    public boolean onPlayerEvent(int eventCode) {
        // Reacts only in proxy mode. It always returns false.
        if (proxyInitialisation) {
            switch (eventCode) {
                case PLAYER_EVENT_APP_SENT_TO_BACKGROUND:
                    // treated as a connection loss: tear down the session
                    onDisconnect();
                    // Tears down the session and player reference as on a disconnect, and removes
                    // the container's network-switch receiver while in the background.
                    onStop();
                    if (videoPlayerContainer != null)
                        videoPlayerContainer.unregisterNetworkSwitchReceiver();
                    break;
                case PLAYER_EVENT_APP_SENT_TO_FOREGROUND:
                    // treated as a reconnection: restart the proxy session if allowed
                    doOnConnectIfAllowed();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Restarts the proxy session only if no alternate ad is playing and the video player container exists.
     */
    private void doOnConnectIfAllowed() {
        // onConnect still checks _isStarted and initInProgress, so while a session runs, this only
        // re-enables auto recovery on the container.
        if(!alternateAdIsPlaying)
            if(videoPlayerContainer != null) {
                onConnect();
                videoPlayerContainer.enableAutoRecoveryIfPreviouslyRegistered();
            }
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventCode, int value1, int value2) {
        // Extended events are ignored and never reported as handled.
        return false;
    }

}
