package com.akamai.ima;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.ads.IAdsPlugin;
import com.akamai.config.Config;
import com.akamai.id3tags.ID3TagData;
import com.akamai.id3tags.ID3TagEventListener;
import com.akamai.id3tags.ID3TagExtractorMessageHandler;
import com.akamai.ima.ImaSDK.AdsPlayerHolder;
import com.akamai.ima.ImaSDK.TrackingVideoView;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.networking.IAutoRecoveryCallback;
import com.akamai.parser.feed.FeedParser;
import com.akamai.plugins.VideoBasedPlugin;
import com.akamai.utils.LogManager;
import com.akamai.utils.LogManager.Logs;
import com.akamai.utils.Utils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer.VideoStreamPlayerCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMAManager implements IAdsPlugin, IPlayheadUpdate, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, VideoBasedPlugin, AdsLoader.AdsLoadedListener, TrackingVideoView.TrackingVideoCallback, IPlayerEventsListener, IAutoRecoveryCallback
{
	public final static String VERSION = "6.111.e8";
	private static final String TAG = IMAManager.class.getName();
	
	// Default timeout for loading ad video
	private static final int DEFAULT_TIMEOUT = 8 * 1000;
	
	private static final String VOD = "VOD";
	private static final String LIVE = "LIVE";
	
	// Ads timeout before resuming the video
	private final int ADS_TIMEOUT = 10 * 1000;
	
	// Fields
	private Context context;
	private FrameLayout adsMainFrame;

	// Reference to the view object VideoPlayerView
	private VideoPlayerView mVideoPlayerView;
	
	// Reference to the view object VideoPlayerContainer
	private VideoPlayerContainer mVideoPlayerContainer;

	private ImaSdkFactory mImaSdkFactory = null;
	private ImaSdkSettings mImaSdkSettings = null;
	private AdsLoader mAdsLoader = null;
	private AdsManager mAdsManager = null;
	private AdsPlayerHolder mAdsPlayerHolder = null;
	private AdDisplayContainer mAdsContainer = null;
	private ContentProgressProvider mContentProgressProvider;
	
	private StreamDisplayContainer mDisplayContainer;
	private StreamManager mStreamManager;
	private boolean disableAdsCountdown;
	
	private boolean playBackFinished = false;
	
	// Callbacks registered by the stream player
	private List<VideoStreamPlayerCallback> mPlayerCallbacks;
	
	// State flags
	private boolean mAdsLoaded = false;
	private boolean mAdsInterrupted = false;
	private boolean mIsAdStarted = false;
	private boolean mIsAdPlaying = false;
	private boolean mResumeVideoAutomatically = true;
	private boolean isAdRequested = false;
	private boolean isIMADataSetManually = false;
	private boolean missedCuePoint = false;
	
	private int adsOrigin; // 0 - client side, 1 - server side (DAI)
	
	// used for DAI
	private String streamRequestType;
	private int bitrate = -1;
	private int videoTimeout = DEFAULT_TIMEOUT;

	/**
	 * Shared by every instance because it is static. It holds the ids of ads that have started,
	 * and it is cleared whenever a new ads URL is set or a server-side stream is requested.
	 */
	private static Set<String> startedAdIds = new HashSet<String>();
	/**
	 * Static, so an auto-recovery on any instance blocks setVideoPlayerView on all of them until
	 * onDestroy sets it back to true.
	 */
	private static boolean allowIMAinit = true;
	
	private int mCurrentPosition = 0;
	private double mBookMarkContentTime;
	private boolean mBookMarkReached = false;
	private double mSnapBackTime;
	
	// The set of listeners
	private CopyOnWriteArraySet<IAdsComponentListener> mListeners = new CopyOnWriteArraySet<IAdsComponentListener>();
	
	// Flag used to enable/disable ads calls externally
	private boolean adsEnabled = true;

	private String tagURL;
	private String LIVE_ASSET_KEY;
	private String VOD_CONTENT_SOURCE_ID;
	private String VOD_VIDEO_ID;
	private String manifestSuffix;
	private Map<String, String> adParameters = new HashMap<String, String>();

	private String fallbackURL;
	private Logs adLogs;
	private Ad latestAd = null;
	private ViewGroup viewHolder;
	
	public void setLiveAssetKey(String assetKey) {
		LIVE_ASSET_KEY = Utils.requireNonNull(assetKey);
		streamRequestType = LIVE;
	}
	
	public void setVodContentSourceId(String contentSourceId) {
		VOD_CONTENT_SOURCE_ID = Utils.requireNonNull(contentSourceId);
		streamRequestType = VOD;
	}

	public void setVodVideoID(String videoId) {
		VOD_VIDEO_ID = Utils.requireNonNull(videoId);
		streamRequestType = VOD;
	}

	public void setURLSuffix(String urlSuffix) {
		manifestSuffix = Utils.requireNonNull(urlSuffix);
	}

	public void setAdTagParameters(Map<String, String> adParams) {
		adParameters = adParams;
	}
	
	public Map<String, String> getAdTagParemeters() {
		return adParameters;
	}
	
	/**
	 * Constructor for the Ads component
	 * @param cont - application context
	 */
	public IMAManager(Context cont)
	{
		context = cont;
		initialize();
	}
	
	public IMAManager(Context cont, String fallbackURL, boolean disableAdsCountdown) {
		context = cont;
		this.disableAdsCountdown = disableAdsCountdown;
		this.fallbackURL = fallbackURL;
		initialize();
	}
	
	public IMAManager(Context cont, boolean disableAdsCountdown) {
		context = cont;
		this.disableAdsCountdown = disableAdsCountdown;
		initialize();
	}
	
	public void setAdsOrigin(int origin) {
		adsOrigin = origin;
	}
	
	public int getAdsOrigin() {
		return adsOrigin;
	}
	
	private boolean isClientSideAds() {
		return (adsOrigin == 0);
	}
	
	private boolean isServerSideAds() {
		return (adsOrigin == 1);
	}
	
	/**
	 * Method to initialize the ads component
	 */
	private void initialize()
	{
		Utils.checkModuleVersion(TAG, VERSION);
		
		// Create the ImaSdkFactory
		mImaSdkFactory = ImaSdkFactory.getInstance();
		
		// Create the AdsLoader
		createAdsLoader();
		
		// Create main container frame
		adsMainFrame = new FrameLayout(context);
		
		// Create PlayerHolder -holding view for the running ad video
		mAdsPlayerHolder = new AdsPlayerHolder(context);
		mAdsPlayerHolder.setCompletionCallback(this);
		mAdsPlayerHolder.setPlayheadUpdateMember(this);
		
		// Add Player to the main frame
		adsMainFrame.addView(mAdsPlayerHolder);
		
		// A contentProgressProvider should be set when requesting ads for instream ads
		mContentProgressProvider = buildContentProgressProvider();

		// Construct the list of callbacks
		mPlayerCallbacks = new CopyOnWriteArrayList<VideoStreamPlayerCallback>();

		
		// StreamDisplayContainer is required for DAI
	    mDisplayContainer = mImaSdkFactory.createStreamDisplayContainer();

	    // the default ViewGroup does precisely nothing
	    viewHolder = new ViewGroup(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {}
		};
	}

	private ContentProgressProvider buildContentProgressProvider() {
		return new ContentProgressProvider() {

			// IMA gets VIDEO_TIME_NOT_READY while an ad has started or the content duration is
			// unknown, so it does not schedule ads against a position that is not valid yet.
			public VideoProgressUpdate getContentProgress() {
				// Return VIDEO_TIME_NOT_READY while an ad is started
				// or when the content is not ready
				boolean timeNotReady = mIsAdStarted
						|| null == mVideoPlayerView
						|| mVideoPlayerView.getStreamDuration() <= 0;
				
				if (timeNotReady) {					
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}

				// Get current playback position (in ms) and duration
				long timePosition = (mVideoPlayerView.getCurrentStreamPositionMS() < 0) ? 0
						: mVideoPlayerView.getCurrentStreamPositionMS();
				int duration = mVideoPlayerView.getStreamDuration();

				return new VideoProgressUpdate(
						timePosition, duration * 1000);
			}
		};
	}
	
	/**
	 * For client-side ads only, this skips a loaded ad whose id has already started. If the
	 * skipped ad is the last one in its break, content resumes here, because nothing else would
	 * resume it. Returns true when the ad was skipped, and the caller then must not start the
	 * manager.
	 */
	private boolean checkRepetition(Ad ad) {
		if (!isClientSideAds() || mAdsManager == null) {
			return false;
		}
		
		AdsInfo info = convert(ad);
		if (info == null) {
			return false;
		}

		String adId = info.adId;
		boolean alreadyPlayed = startedAdIds.contains(adId);
		
		if (alreadyPlayed) {
			LogManager.log(TAG, "SKIPPING -> " + info);
			mAdsManager.skip();
			if (info.isLastInAdBreak()) {
				resumeContentVideo();
			}
			return true;
		} else {
			return false;
		}
	}

	protected void createAdsLoader() {
		// Create an AdsLoader.
		mAdsLoader = mImaSdkFactory
				.createAdsLoader(context);
		// Add listeners for when ads are loaded and for errors.
		mAdsLoader.addAdErrorListener(this);
		mAdsLoader.addAdsLoadedListener(this);
	}

	protected ImaSdkSettings getImaSdkSettings() {
		if (mImaSdkSettings == null) {
			mImaSdkSettings = mImaSdkFactory.createImaSdkSettings();
		}

		return mImaSdkSettings;
	}

	/**
	 * API to play a stream with server ads
	 * 
	 * @param vodContentSourceId
	 * @param vodVideoId
	 */
	public void playWithServerAds(String vodContentSourceId, String vodVideoId) {
		startedAdIds.clear();
		setVodVideoID(vodVideoId);
		setVodContentSourceId(vodContentSourceId);
		StreamRequest request = buildStreamRequest();
		
		// Request a stream with the AdsLoader.
		mAdsLoader.requestStream(request);
	}

	public void playWithServerAds() {
		startedAdIds.clear();
		StreamRequest request = buildStreamRequest();
		mAdsLoader.requestStream(request);
	}

	/**
	 * API to play a stream with server ads, only for live
	 * 
	 * @param assetKey
	 */
	public void playWithServerAds(String assetKey) {
		startedAdIds.clear();
		setLiveAssetKey(assetKey);
		// Request content and ads from the StreamManager
		StreamRequest request = buildStreamRequest();
		mAdsLoader.requestStream(request);
	}

	public void setLog(Logs log) {
		adLogs = log;
	}

	public void log(String msg) {
		if (adLogs != null) {
			adLogs.log(msg);
		}
	}

	/**
	 * Registers an ID3 tag listener for server side ads. Text of each found ID3 tag
	 * is forwarded to the registered stream player callbacks.
	 */
	private void extractMetadata () {
		// This applies only to server-side ads. The text of each ID3 tag is forwarded to every
		// registered stream player callback, and false is returned from the listener each time.
		if (isServerSideAds()) {
			final ID3TagEventListener eventListener = new ID3TagEventListener() {
				@Override
				public boolean onFoundID3TagData(ID3TagData id3TagData)
				{
					for(VideoStreamPlayerCallback cb : mPlayerCallbacks) {
						String text = id3TagData.getText();
						cb.onUserTextReceived(text);
						LogManager.log("AMP", "AMP/IMA: Tag:" + text);
					}
					return false;
				}
			};

			// Initialize the ID3Tag message handler for triggering the ID3TagReceived event
			final ID3TagExtractorMessageHandler id3TagHandler = new ID3TagExtractorMessageHandler();
			id3TagHandler.setVideoPlayerView(mVideoPlayerView);
			id3TagHandler.addEventListener(eventListener);
		}	
	}
	
	/**
	 * The display container is given a stream player built on each call. When the countdown is
	 * disabled, the UI goes into a view group that never lays out its children, so nothing in it
	 * is shown.
	 */
	private StreamRequest buildStreamRequest() {
        VideoStreamPlayer streamPlayer = createVideoStreamPlayer();
        mDisplayContainer.setVideoStreamPlayer(streamPlayer);
        if (disableAdsCountdown) { // block countdown
			mDisplayContainer.setAdContainer(viewHolder);
		} else {
			mDisplayContainer.setAdContainer(mVideoPlayerContainer);
		}
        
        StreamRequest request;
        
    	// Any request type other than LIVE, including unset, builds a VOD request. The last setter
    	// called decides the type.
    	if (LIVE.equals(streamRequestType)) {
    		request = mImaSdkFactory.createLiveStreamRequest(LIVE_ASSET_KEY, null, mDisplayContainer);
    		
    	} else { // VOD assumed by default
    		request = mImaSdkFactory.createVodStreamRequest(
    				VOD_CONTENT_SOURCE_ID, VOD_VIDEO_ID, null, mDisplayContainer);
    	}

    	request.setManifestSuffix(manifestSuffix);
    	request.setAdTagParameters(adParameters);

		return request;
    }
	
	private VideoStreamPlayer createVideoStreamPlayer() {
		return new VideoStreamPlayer() {
			
			@Override
			public void loadUrl(String url, List subtitles) {
				// IMA's stream URL is URL-decoded before it is passed to the player container.
				url = Uri.decode(url);
				mVideoPlayerContainer.prepareResource(url);
				log ("AMP/IMA: URL LOADED:" + url);
			}

			@Override
			public void addCallback(VideoStreamPlayerCallback callback) {
				mPlayerCallbacks.add(callback);
			}

			@Override
			public void removeCallback(VideoStreamPlayerCallback callback) {
				mPlayerCallbacks.remove(callback);
			}

			@Override
			public void onAdBreakStarted() {
				IMAManager.this.onAdBreakStart();
				LogManager.log(TAG, "IMA AD BREAK STARTED");
			}

			@Override
			public void onAdBreakEnded() {
				// After a server-side break, playback first returns to the snap-back point, if one
				// is set, and the value is then reset to 0 so it is used only once. After that, if
				// a bookmark is set, playback seeks to its stream time, which can override the
				// snap-back seek. The bookmark is sought only once; it still keeps earlier breaks
				// from being forced.
				IMAManager.this.onAdBreakEnd();
				
				// snap back after the cue point
				if (mSnapBackTime > 0) {
					LogManager.log("IMA", "seeking " + mSnapBackTime);
					mVideoPlayerView.seek((int) Math.round(mSnapBackTime));
				}
				mSnapBackTime = 0;
				
				if (mBookMarkContentTime > 0 && mStreamManager != null && !mBookMarkReached) {
					double streamTime = mStreamManager.getStreamTimeForContentTime(mBookMarkContentTime);
					mBookMarkReached = true;
					mVideoPlayerView.seek((int) Math.round(streamTime));
				}
				LogManager.log("AMP", "AMP/IMA: Ads break ended");
			}

			@Override
			public VideoProgressUpdate getContentProgress() {
				if (null == mVideoPlayerView) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				
				// Both values are multiplied by 1000 here, so a position of 12 out of 60 is
				// reported as 12000 out of 60000.
				return new VideoProgressUpdate (
						mVideoPlayerView.getCurrentStreamPosition() * 1000, mVideoPlayerView.getStreamDuration()*1000);
			}
		};
	}
	
	private void requestAd() {
		LogManager.log(TAG, "requestAd");
		
		// No ads loaded and not interrupted
		mAdsLoaded = false;
		mAdsInterrupted = false;
		// Request for ad called/started
		isAdRequested = true;
		
		// Create an ads request
		AdsRequest request = buildAdsRequest();
		LogManager.log(TAG, adsRequestToString(request));

		// Request to load ads with the ads request object
		mAdsLoader.requestAds(request);
		
		// After the timeout, resume the video if ads have not been loaded
		timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
	}
	
	private String adsRequestToString(AdsRequest request) {
		if (request == null) {
			return "AdsRequest is NULL";
		}
		return "AdsRequest: " + request.getAdTagUrl()
						+ " / " + "Params: " + request.getExtraParameters()
						+ " / " + "Response: " + request.getAdsResponse()
						;
	}

	private AdsRequest buildAdsRequest() {
		// The display container is built only once and then reused by every later ads request.
		if (mAdsContainer == null) {
			// Create an Ads Container -to be used for the video playback
			mAdsContainer = mImaSdkFactory.createAdDisplayContainer();
			// Attach a new player and view to IMA
			mAdsContainer.setPlayer(mAdsPlayerHolder);
			mAdsContainer.setAdContainer(mAdsPlayerHolder.getUiContainer());
		}


		// Create an ads request
		AdsRequest request = mImaSdkFactory.createAdsRequest();
		
		// Set the evaluated tagURL to the request
		if (null != tagURL && tagURL.length() > 0) {
			
			String sDecodedAdsUrl = evaluateUrl(tagURL);
			// Spaces left after evaluation are replaced with %20 before the URL is used as the ad
			// tag URL.
			sDecodedAdsUrl = sDecodedAdsUrl.replace(" ", "%20");
			request.setAdTagUrl(sDecodedAdsUrl);
		}
		
		request.setAdDisplayContainer(mAdsContainer);
		request.setContentProgressProvider(mContentProgressProvider);

		return request;
	}

	public ContentProgressProvider getContentProgressProvider() {
		return mContentProgressProvider;
	}

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		String error = adErrorEvent.getError().toString();	
		doOnAdError(error);
	}
	
	private void doOnAdError(String error) {
		LogManager.error(TAG, "AdEvent-Error: " + error);
		if (isClientSideAds() && mVideoPlayerView != null) {
			mVideoPlayerView.setAdPlaying(false);
		}
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsError(error);;
		}
		
		// For server-side ads with a fallback URL, the fallback stream is loaded instead of
		// resuming the content.
		if ((1 == adsOrigin) && (fallbackURL != null)) { // DAI
			mVideoPlayerContainer.prepareResource(fallbackURL);
			log ("AMP/IMA: FALLBACK URL LOADED:" + fallbackURL);
			Log.e(TAG, "DAI fallback URL loaded: " + fallbackURL);
		} else {
			resumeContentVideo();
		}
	}

	/**
	 * Content resumes only if automatic resume is enabled, a view is set, and playback has not
	 * finished. The ads layer is hidden in every case.
	 */
	private void resumeContentVideo() {
		isAdRequested = false;
		hideAdsContainer();
		if (mResumeVideoAutomatically && mVideoPlayerView != null && !playBackFinished)
		{
			mVideoPlayerView.signalLogicalResume();
			mVideoPlayerView.resume();
		}
	}

	private void showAdsContainer() {
		if (isClientSideAds()) {
			mAdsPlayerHolder.showVideoAdsLayer();
			
			adsMainFrame.setBackgroundColor(Color.BLACK);
		}
	}

	private void hideAdsContainer() {
		if (isClientSideAds()) {
			mAdsPlayerHolder.hideVideoAdsLayer();
			adsMainFrame.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * This applies to client-side ads only. The ads frame is detached from any previous parent and
	 * inserted at child index 1, above the view at index 0.
	 */
	private void attachToVideoPlayerContainer() {
		if (!isClientSideAds()) {
			return;
		}
		
		if (mVideoPlayerContainer == null) {
			return;
		}

		Utils.tryRemoveFromParent(adsMainFrame);

		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lParams.gravity = Gravity.CENTER;
		mVideoPlayerContainer.addView(adsMainFrame, 1, lParams);
		mVideoPlayerContainer.requestLayout();
		mVideoPlayerContainer.forceLayout();
	}
	
	/**
	 * Sets the VideoPlayerContainer for IMA
	 * 
	 * @param videoPlayerContainer
	 *            the VideoPlayerContainer object
	 */
	public void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer) {
		mVideoPlayerContainer = Utils.requireNonNull(videoPlayerContainer);
		if (mVideoPlayerView != null) {
			attachToVideoPlayerContainer();
		}
	}

	/**
	 * Sets the VideoPlayerView for IMA
	 * 
	 * @param videoPlayerView
	 *            the VideoPlayerView object
	 */
	public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
		if (allowIMAinit == false) {
			return;
		}
		
		// Assign VideoPlayerView object to the mVideoPlayerView
		mVideoPlayerView = videoPlayerView;

		if (null != mVideoPlayerView) {
			mVideoPlayerView.addEventsListener(this);
		}
		
		// Config values are used only if no ads URL has been set through setAdsUrl.
		if (!isIMADataSetManually) { // Load IMA data from config file, if exists
			loadIMADataFromConfig();
		}
		
		hideAdsContainer(); // force hiding at the very beginning
		
		extractMetadata();
		// This must run after the view and the ads origin are set, because attaching depends on
		// both.
		attachToVideoPlayerContainer(); // it should go last
	}
	
	private void loadIMADataFromConfig() {
		Config c = Config.getConfig();
		if (! c.configLoaded || c.adsInfo == null ||
				c.adsInfo.imaData == null) {
			return;
		}
		
		tagURL = c.adsInfo.imaData.getAdTagUrl();		
		adsEnabled = c.adsInfo.imaData.getAdsEnabled();
		
	}

	// IPlayheadUpdate interface implementation
	@Override
	public void onPlayheadUpdate(int time) {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsPlayheadUpdate(time);
		}
	}

	@Override
	public void onComplete() {
		LogManager.log("Url Options", "AdEvent On Complete");
	}

	@Override
	public void onVideoPrepared() {
		// Set the state to playing
		mIsAdStarted = true;
		mIsAdPlaying = true;
		// Flag ad loaded to true
		mAdsLoaded = true;

		showProgressBar(false);
		
		// Resize the player
		mAdsPlayerHolder.resizeVideo();
	}

	@Override
	public void onVideoError() {
		// on video errors resume the content
		resumeContentVideo();
	}

	private void hideVideoPlayerLayer() {		
		adsMainFrame.setVisibility(View.VISIBLE);
		
		if (mVideoPlayerView != null) {
			mVideoPlayerView.setVisibility(View.GONE);
			mVideoPlayerContainer.requestLayout();
			mVideoPlayerView.requestLayout();
			mVideoPlayerContainer.forceLayout();
		}
	}

	
	private void showVideoPlayerLayer() {
		adsMainFrame.setVisibility(View.GONE);
		
		if (mVideoPlayerView != null) {
			mVideoPlayerView.setVisibility(View.VISIBLE);
			mVideoPlayerView
					.setFullScreenMode(mVideoPlayerView.getFullScreenMode());
			mVideoPlayerContainer.requestLayout();
			mVideoPlayerView.requestLayout();
			mVideoPlayerContainer.forceLayout();
		}
	}

	// Timer handler implementation
	/**
	 * Handle the message from timer based on the action
	 */
	private Handler timeOutHandler = new Handler() {
		// This runs on the thread whose Looper created the handler. Once mAdsInterrupted is set,
		// onAdEvent ignores every later SDK event until requestAd or onResume clears it again.
		public void handleMessage(Message msg) {

			if (mAdsLoaded == false) {

				LogManager.log("Url Options", "AdEvent - Timeout - Starting video playback");
				mAdsInterrupted = true;
				mAdsPlayerHolder.stopAd();
				
				// Content is resumed only if it is paused and not already playing, so content the
				// user has restarted is not disturbed.
				if (!mVideoPlayerView.isPlaying() && mVideoPlayerView.isPaused()) {
					resumeContentVideo();
				}
			}
			super.handleMessage(msg);
		}
	};

	// Method to show the progressbar
	private void showProgressBar(boolean bFlag) {
		if (mVideoPlayerView == null) {
			return;
		}

		View progressbar = mVideoPlayerView.getProgressBarControl();

		if (progressbar == null) {
			return;
		}

		if (bFlag) {
			progressbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.GONE);
		}

	}

	@Override
	public void addEventsListener(IAdsComponentListener eventsListener) {
		if (eventsListener == null) {
			LogManager.error(TAG,
					"NULL IAdsComponentListener sent to AdsComponent.addEventsListener()");
			return;
		}

		// Duplicates are ignored, so each listener is notified only once.
		if (!getListeners().contains(eventsListener)) {
			getListeners().add(eventsListener);
		}
	}

	@Override
	public void clearEventsListener() {
		mListeners.clear();
	}

	// Setters
	/**
	 * Sets the IMA tag url for the content
	 * 
	 * @param adsUrl
	 *            the tag url
	 */
	public void setAdsUrl(String adsUrl) {
		tagURL = Utils.requireNonNull(adsUrl);
		isIMADataSetManually = true;
		startedAdIds.clear();
	}
	
	
	/**
	 * 
	 * @param resumeAutomatically enables or disables resuming the content video automatically
	 */
	public void setResumeVideoAutomatically(boolean resumeAutomatically) {
		mResumeVideoAutomatically = resumeAutomatically;
	}

	// IPlayerEventsListener interface implementation
	@Override
	public boolean onPlayerEvent(int iInEventType) {
		// Subscribe to the common player events
		// and based on conditions make a call to request ads if needed

		if (adsEnabled && PLAYER_EVENT_TYPE_PLAY_REQUESTED == iInEventType
				&& !mVideoPlayerView.isResumingAfterActivityResume()
				&& null != tagURL && tagURL.length() > 0
				&& mVideoPlayerView.getCurrentStreamPosition() == 0) {
			
			requestAd();
			return false;
		} else if (adsEnabled && PLAYER_EVENT_TYPE_STARTED == iInEventType
				&& !mVideoPlayerView.isResumingAfterActivityResume()) {
				
			playBackFinished = false;
			
			// If ads were requested before this event, the content pause is triggered here, as if
			// the SDK had asked for it, so content does not play while the ad loads.
			if (isAdRequested) {
				isAdRequested = false;
				// emulate request Content Pause
				onContentPauseRequested();
			}
			return false;
		} else if (PLAYER_EVENT_TYPE_FINISHED == iInEventType) {
			playBackFinished = true;
			
			// Completion is reported to the loader only when the position is within 2 of the
			// duration. The 2 allows for a position that stops just short of the end. For example,
			// with a duration of 600, any position of 598 or more counts as the end.
			if (mVideoPlayerView.getStreamDuration() > 0
					&& mVideoPlayerView.getStreamDuration() <= mVideoPlayerView.getCurrentStreamPosition() + 2)
			{
				mAdsLoader.contentComplete();
				showProgressBar(false);
			}
		} else if (PLAYER_EXTENDED_EVENT_SEEKING_STARTED == iInEventType) {
			
			if (isServerSideAds()) {
				long currentTime = (long) mVideoPlayerView.getCurrentStreamPosition();

				double timeToSeek = (double) currentTime;

				// This means we've crossed a cuepoint, if a cuepoint exists
				if (mStreamManager != null && !missedCuePoint) {
					CuePoint cuePoint = mStreamManager.getPreviousCuePointForStreamTime(currentTime);
	
					double bookMarkStreamTime = mStreamManager.getStreamTimeForContentTime(mBookMarkContentTime);
					// Cue points that end at or before the bookmark's stream time are ignored, so
					// resuming from a bookmark does not replay breaks that come before it.
					if (cuePoint != null && !cuePoint.isPlayed() && cuePoint.getEndTime() > bookMarkStreamTime)
					{
						// Check if the current position is past the cuepoint end, and store it
						if (timeToSeek > cuePoint.getEndTime()) {
							
							mSnapBackTime = timeToSeek;
						} else {
							// Else, store the end time of the cuepoint
							mSnapBackTime = cuePoint.getEndTime();
						}
						// Play from cuepoint start position
						timeToSeek = cuePoint.getStartTime();
						// This blocks another forced seek until the flag is cleared by the other
						// player event handled below. Without it, the seek to the cue point start
						// would trigger the same check again.
						missedCuePoint = true;
						mVideoPlayerView.seek((int) Math.round(timeToSeek));
					}
				}
			}
		} else if (PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED == iInEventType) {
			missedCuePoint = false;
		} else if (PLAYER_EVENT_APP_SENT_TO_BACKGROUND == iInEventType) {
			pauseAd();
			
			return false;
		} else if (PLAYER_EVENT_APP_SENT_TO_FOREGROUND == iInEventType) {
			resumeAd();

			return false;
		} else if (PLAYER_EVENT_APP_ON_DESTROY == iInEventType) {
			doManagerDestroy();
			return false;			
		} else if (PLAYER_EVENT_TYPE_ERROR == iInEventType) {
			isAdRequested = false;
			return false;
		}

		// Pass all the other player events
		return true;
	}
	
	public void setBookMarkTime(double bookMarkTime) {
		mBookMarkContentTime = bookMarkTime;
		mBookMarkReached = false;
	}
	
	/**
	 * Convert the playback stream time to its real content time
	 */
	public long getAccurateContentTime(int streamDuration) {
		if (mStreamManager == null || mVideoPlayerView == null) {
			return streamDuration;
		}	
		
		return (long)(mStreamManager != null ? mStreamManager.getContentTimeForStreamTime(streamDuration) : streamDuration);
	}

	/**
	 * 
	 * Convert the real content time to playback stream time
	 * @param contentDuration
	 * @return
	 */
	public long getAccurateStreamTime(int contentDuration) {
		if (mStreamManager == null || mVideoPlayerView == null) {
			return contentDuration;
		}	
		
		return (long)(mStreamManager != null ? mStreamManager.getStreamTimeForContentTime(contentDuration) : contentDuration);
	}

	@Override
	public boolean onPlayerExtendedEvent(int iInEventType,
			int arg1, int arg2) {
		return true;
	}

	@Override
	public void onAdEvent(final AdEvent adEvent) {
		// After a timeout has interrupted the ads, late SDK events are dropped, so a late ad
		// cannot pause content that has already resumed.
		if (mAdsInterrupted) {
			return;
		}
		
		timeOutHandler.removeMessages(0);
		
		// Set ads loaded variable to true
		mAdsLoaded = true;
		
		// Check for the event type and based on that call the corresponding method/change the state of the component
		AdEventType adEventType = adEvent.getType();

		final Ad ad = adEvent.getAd();
		LogManager.log(TAG, "onAdEvent: " + adEventType + " / " + adToString(ad) + " / AdData: " + adEvent.getAdData());
		
		switch (adEventType) {
		case TAPPED:
			onTapped();
			break;
		case LOADED:
			if (checkRepetition(ad)) {
				return;
			}
			
			onLoaded();
			break;
		case CONTENT_PAUSE_REQUESTED:
			onContentPauseRequested();
			break;
		case CONTENT_RESUME_REQUESTED:
			onContentResumeRequested();
			break;
		case STARTED:
			onStarted(ad);
			break;	
		case AD_BREAK_STARTED:
			onAdBreakStart();
			break;
		// The end of a break is reported as all ads completed and then as the break ended, in that
		// order.
		case AD_BREAK_ENDED:
			onAllAdsCompleted();
			onAdBreakEnd();
			break;
		case COMPLETED:
		case SKIPPED:
			log("AMP/IMA: Fourth quartile finished");
			onCompleted();
			
			// this piece of code is just for client side ads
			if(0 == adsOrigin) {
				checkAllAdsCompleted(adEvent);
			}
			break;
		case ALL_ADS_COMPLETED:
			break;
		case PAUSED:
			onPaused();
			break;
		case RESUMED:
			onResumed();
			break;
		case FIRST_QUARTILE:
			log("AMP/IMA: First quartile finished");
			onFirstQuartile();
			break;
		case MIDPOINT:
			log("AMP/IMA: midpoint (Second Quartile finished)");
			onMidpoint();
			break;
		case THIRD_QUARTILE:
			log("AMP/IMA: Third quartile finished");
			onThirdQuartile();
			break;
		// LOG events are treated as ad errors. The error text is built from the adData entries
		// type, errorCode and errorMessage.
		case LOG:
			Map<String, String> adData = adEvent.getAdData();
			String errorMessage = buildErrorMessage(adData);
			doOnAdError(errorMessage);
			break;
		default:
			if (AdEventType.AD_PROGRESS.equals(adEventType)) {
				onAdEvent();
			} else {
				log("AMP/IMA: " + adEventType);	
			}
			break;
		}
	}
	
	private String adToString(Ad ad) {
		if (ad == null) {
			return "Ad is NULL";
		}
		return "Ad: " + ad.getAdId()
				+ " / " + ad.getContentType()
				+ " / " + ad.getDescription()
				+ " / " + ad.getSurveyUrl()
				+ " / " + ad.getTitle()
				+ " / " + ad.getAdPodInfo();
	}

	/**
	 * A missing key becomes an empty string. For example, if only errorCode 303 is present, the
	 * text is "IMA  (303): ".
	 */
	private String buildErrorMessage(Map<String, String> adData) {
		String type = getParam(adData, "type");
		String errorCode = getParam(adData, "errorCode");
		String errorMessage = getParam(adData, "errorMessage");
		
		return "IMA " + type + " (" + errorCode + "): " + errorMessage;
	}

	private String getParam(Map<String, String> adData, String type) {
		String res = adData.get(type);
		return (res == null) ? "" : res;
	}

	private void checkAllAdsCompleted(AdEvent adEvent) {
		Ad ad = adEvent.getAd();
		if (ad == null) {
			return;
		}
		
		AdPodInfo adPodInfo = ad.getAdPodInfo();
		if (adPodInfo == null) {
			return;
		}
		
		int adPosition = adPodInfo.getAdPosition();
		int totalAds = adPodInfo.getTotalAds();
		// For client-side ads the break is treated as finished when the completed ad's position
		// equals the total count of ads in its pod, for example ad 3 of 3.
		if (adPosition == totalAds) {
			onAllAdsCompleted();
		}
	}

	private void onThirdQuartile() {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsTrackProgress(2);
		}
	}

	private void onMidpoint() {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsTrackProgress(1);
		}
	}

	private void onFirstQuartile() {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsTrackProgress(0);
		}
	}

	private void onResumed() {
		mIsAdPlaying = true;
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsResumed();
		}
	}

	private void onPaused() {
		mIsAdPlaying = false;
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsPaused();
		}
	}

	private void onAllAdsCompleted() {
		if (isClientSideAds()) {
			mVideoPlayerView.setAdPlaying(false);
		}
		onEnded();
	}

	private void onCompleted() {
		latestAd = null;
		mIsAdStarted = false;
		mIsAdPlaying = false;
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsTrackProgress(3);
		}
	}

	private void onEnded() {
		mIsAdStarted = false;
		mIsAdPlaying = false;
		isAdRequested = false;
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsEnded();
		}
	}

	private void onAdEvent() {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdEvent();
		}
	}
	
	public Ad getLatestAd() {
		return latestAd;
	}
	
	private void onAdBreakStart() {
		LogManager.log(TAG, "onAdBreakStart()");
		
		for (IAdsComponentListener l : getListeners()) {
			l.onAdBreakStarted();
		}		
	}

	private void onAdBreakEnd() {
		LogManager.log(TAG, "onAdBreakEnd()");
		for (IAdsComponentListener l : getListeners()) {
			l.onAdBreakEnded();
		}
	}

	/**
	 * The view is marked as playing an ad for client-side ads only. The ad id is recorded in the
	 * shared set so that a later load of the same ad is skipped.
	 */
	private void onStarted(Ad ad) {
		if (isClientSideAds()) {
			mVideoPlayerView.setAdPlaying(true);
		}
		if (ad == null) {
			LogManager.log(TAG, "onStarted with a NULL ad, so this *might* be an AdBreakStart instead");
		} else {
			LogManager.log(TAG, "onStarted: " + ad.getAdId() + " and title: " + ad.getTitle());
		}
		
		latestAd = ad;
		mIsAdStarted = true;
		mIsAdPlaying = true;
		
		// Removes the poster
		mVideoPlayerContainer.removePoster();
		AdsInfo adsInfo = convert(latestAd);
		LogManager.log(TAG, "onStarted: AdsInfo " + adsInfo);
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsStarted(adsInfo);
		}
		
		if (adsInfo != null) {
			startedAdIds.add(adsInfo.adId);
		}
		
		showProgressBar(false);
	}
	
	private AdsInfo convert(Ad ad) {
		if (ad == null) {
			return null;
		}
		
		AdsInfo res = new AdsInfo();
		res.adId = ad.getAdId();
		res.name = ad.getTitle();
		// The duration is truncated to whole units by the int cast, so 15.9 becomes 15.
		res.length = (int) ad.getDuration();
		
		AdPodInfo adPodInfo = ad.getAdPodInfo();
		if (adPodInfo != null) {
			res.adPosition = convert(adPodInfo);
			res.adBreakTotal = adPodInfo.getTotalAds();
			res.positionInAdBreak = adPodInfo.getAdPosition();
			res.adPodMaxDuration = adPodInfo.getMaxDuration();
		}
		
		return res;
	}

	private AdPosition convert(AdPodInfo adPodInfo) {
		if (adPodInfo == null) {
			return AdPosition.PREROLL;
		}
		
		// Pod index -1 maps to POSTROLL, 1 and above to MIDROLL, and 0 or any other negative value
		// to PREROLL. A missing pod info also maps to PREROLL.
		int adPosition = adPodInfo.getPodIndex();
		if (adPosition == -1) {
			return AdPosition.POSTROLL;
		}
		if (adPosition >= 1) {
			return AdPosition.MIDROLL;
		}
		return AdPosition.PREROLL;
	}

	private void onContentResumeRequested() {
		resumeContentVideo();
		
		for (IAdsComponentListener l : getListeners()) {
			l.onResumeContentRequested();
		}
	}

	/**
	 * The position is stored before pausing, and the logical pause is signalled before the actual
	 * pause.
	 */
	private void onContentPauseRequested() {
		// Get the mVideoPlayerView and store the current position
		mCurrentPosition = mVideoPlayerView.getCurrentStreamPosition();
		mVideoPlayerView.signalLogicalPause();
		// Pause the content
		mVideoPlayerView.pause();
		
		for (IAdsComponentListener l : getListeners()) {
			l.onPauseContentRequested();
		}
	}

	private void onLoaded() {
		// Make sure the container visibility is changed to visible in order to
		// load the ad
		showAdsContainer();

		// Check if the adsManager is not null and start it
		if (mAdsManager != null) {
			mAdsManager.start();
		}
		
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsLoaded(AdsCount.UKNOWN);
		}
	}

	private void onTapped() {
		LogManager.log(TAG, "TAPPED");
		
		for (IAdsComponentListener l :getListeners()) {
			l.onAdsTapped();
		}
	}

	@Override
	public boolean isAdPlaying() {
		return mIsAdPlaying;
	}

	/**
	 * Method to check if the ads have started playing
	 * 
	 * @return the flag telling whether ad is started or not
	 */
	public boolean isAdStarted() {
		return mIsAdStarted;
	}
	
	/**
	 * Method to stop to proceed with ads calls
	 * 
	 */
	public void setAdsEnabled(boolean enabled) {
		adsEnabled = enabled;
	}
	
	/**
	 * 
	 * Pause the ad
	 */
	public void pauseAd() {
		LogManager.log(TAG, "pauseAd");
		
		// If the ad is started and the manager exists, pause the ad player; pause the manager if the ad is playing
		if (mIsAdStarted && mAdsManager != null) {
			mAdsPlayerHolder.pauseContent();
			
			if (mIsAdPlaying) {
				mAdsManager.pause();
			}
		}
	}
	
	/**
	 * 
	 * Resume the ad
	 */
	public void resumeAd() {
		LogManager.log(TAG, "resumeAd");
		// If the ad is started and the manager exists, resume the ad player; resume the manager if the ad is not playing
		if (mIsAdStarted && mAdsManager != null) {			
			mAdsPlayerHolder.resumeContent();
			
			if (!mIsAdPlaying) {
				mAdsManager.resume();
			}
		}
	}
	
	/**
	 * 
	 * Method to destroy ads manager
	 */
	public void onDestroy() {
		allowIMAinit = true;
		doManagerDestroy();
	}
	
	/**
	 * 
	 * Method to destroy ads manager
	 */
	private void doManagerDestroy() {
		LogManager.log(TAG, "onDestroy");
		timeOutHandler.removeMessages(0);
		resetContainerFrame();
		releaseStreamManager();
		releaseAdsManager();
	}

	@Override
	public boolean getPlayButtonVisibilityOnAds() {
		return true;
	}

	@Override
	public boolean canPreparePlayback() {
		return true;
	}
	
	private void resetContainerFrame() {
		if (mVideoPlayerContainer != null) {
			mVideoPlayerContainer.removeAllViews();
		}
	}
	
	/**
	 * Releases the AdsManager instance
	 */
	private void releaseAdsManager() {
		if (mAdsManager != null) {
			mAdsManager.destroy();
			mAdsManager = null;
			
			hideAdsContainer();
		}
	}
	
	private void releaseStreamManager() {
		if (mStreamManager != null) {
			mStreamManager.destroy();
			
		}
		mStreamManager = null;
	}

	/**
	 * Saves the ad playback position when an ad is started
	 */
	public void onPause() {
		if (mAdsPlayerHolder != null && mIsAdStarted) {
			LogManager.log("Player-Ads", "onPause. Saving position");
			mAdsPlayerHolder.savePosition();
		}
	}
	/**
	 * Resumes the ad when app comes from background
	 */
	public void onResume() {
		if (mAdsPlayerHolder != null && mIsAdStarted) {
			LogManager.log(TAG, "Restoring playback from last position");
	  
			// Make progress bar visible
			showProgressBar(true);
			// Ads not interrupted
			mAdsInterrupted = false;
			// Ads not loaded yet
			mAdsLoaded = false;

			// Resume the content playback 
			mAdsPlayerHolder.resumeContent();
			
			timeOutHandler.removeMessages(0);

			// Start counting the ad timeout
			timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
		}
	}

	/**
	 * Initializes the StreamManager for server side ads or the AdsManager otherwise.
	 */
	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
		LogManager.log(TAG, "onAdsManagerLoaded");
	    AdsRenderingSettings adsRenderingSettings = mImaSdkFactory.createAdsRenderingSettings();
	    final String[] mimeType = {"video/mp4"};
	    adsRenderingSettings.setMimeTypes(Arrays.asList(mimeType));
	    
	    // The timeout is passed to the SDK only if it was changed from the 8000 ms default, so
	    // otherwise the SDK keeps its own default.
	    if (videoTimeout != DEFAULT_TIMEOUT) {
	    	adsRenderingSettings.setLoadVideoTimeout(videoTimeout);
	    }
	    adsRenderingSettings.setBitrateKbps(bitrate);
	
	    if (disableAdsCountdown) {
	    	Set<UiElement> mutable = new HashSet<UiElement>(Arrays.asList(UiElement.values()));
	    	mutable.remove(UiElement.COUNTDOWN);
	    	adsRenderingSettings.setUiElements(Collections.synchronizedSet(mutable));
	    } 
	    
	    // The ads origin decides which manager the loaded event provides. A server-side stream
	    // uses the StreamManager, while client-side ads use the AdsManager, and only the latter
	    // calls onAdsInitialized.
	    if (isServerSideAds()) {
	    	mStreamManager = adsManagerLoadedEvent.getStreamManager();
		    mStreamManager.addAdErrorListener(this);
		    mStreamManager.addAdEventListener(this);
		    mStreamManager.init(adsRenderingSettings);
	    } else {
	    	mAdsManager = adsManagerLoadedEvent.getAdsManager();

			// Attach event and error event listeners
			mAdsManager.addAdErrorListener(this);
			mAdsManager.addAdEventListener(this);
			mAdsManager.init(adsRenderingSettings);
			
			onAdsInitialized();
	    }	    
	}
	
	private void onAdsInitialized() {
		for (IAdsComponentListener l : getListeners()) {
			l.onAdsInitialized();
		}
	}





	/*
	 * IAdsPlugin implementation
	 */
	@Override
	public boolean isPluginActive() {
		return mIsAdStarted;
	}

	@Override
	public boolean isPluginPlaying () {
		return mIsAdPlaying;
	}
	
	/*
	 * IAdsPlugin implementation
	 */
	@Override
	public void pausePluginContent() {
		pauseAd();
	}

	@Override
	public void resumePluginContent() {
		resumeAd();
	}
	
	@Override
	public int getContentPosition (int streamPosition) {
		return (int) getAccurateContentTime(streamPosition);
	}
	
	@Override
	public int getStreamPosition (int contentPosition) {
		return (int) getAccurateStreamTime(contentPosition);
	}
	
	@Override
	public int getContentDuration (int fabricatedDuration) {
		return (int) getAccurateContentTime(fabricatedDuration);
	}

	/**
	 * Evaluates given path. It could contain not more than one-level expressions.
	 * 
	 * @param sUrl - path to evaluate.
	 * @return Evaluated path with all expressions expanded.
	 */
	private String evaluateUrl(String sUrl) {
		
		// This matches #{expr}, where expr is made of letters, digits, underscores, parentheses
		// and dots. Each match is replaced by its evaluated value, and nested expressions are not
		// supported.
		Pattern p = Pattern.compile("(\\#\\{)([a-zA-Z0-9_()\\.]+)(\\})");
		Matcher m = p.matcher(sUrl);
		StringBuffer result = new StringBuffer();
			
		while (m.find()){
			String param = evaluateExpression(m.group(2));
			// The evaluated value is passed through Uri.encode, so it contains no '$' or '\',
			// which appendReplacement would otherwise interpret as group references or escapes.
			m.appendReplacement(result, param);
		}
			
		m.appendTail(result);
			
		return result.toString();		
	}

	/**
	 * Parses given expression and returns its value from feed, app or initial data.
	 * 
	 * @param sExpr - expression to spoll.
	 * @return Parsed string which contains value of the expression, or empty string if there's no such expression defined.
	 */
	private String evaluateExpression(String sExpr) {
		
		String sRes = "";
		String tempExpr = sExpr;
		boolean bEncoded = false;
		
		// When encodeURIComponent( is found, the wrapper and every ')' are removed, and the result
		// is encoded a second time afterwards. For example, "a b" becomes "a%20b" and then
		// "a%2520b".
		if (tempExpr.indexOf("encodeURIComponent(") >= 0) {
			tempExpr = tempExpr.replace("encodeURIComponent(", "");
			tempExpr = tempExpr.replace(")", "");
			bEncoded = true;
		}
		
		// "now" is replaced with the current epoch time in milliseconds.
		if (tempExpr.equals("now")) {
			
			Date oDate = new Date();
			sRes = String.valueOf(oDate.getTime());
			
		} else if (tempExpr.startsWith("player.mode")) {
			sRes="Android SDK";
		} else if (tempExpr.startsWith("player.version")) {
			sRes = "Akamai Android SDK 6.111.e8 player";
		} else if (tempExpr.startsWith("app.name")) {
			sRes = Utils.getApplicationName(context);
		} else if (tempExpr.startsWith("media.")) {
			
			MediaResource mr = mVideoPlayerView.getMediaResource();
			
			if (mr != null) {
				
				if (tempExpr.startsWith("media.title")) {
					sRes=mr.getTitle();
				}else {
					sRes = FeedParser.getStringPropertyByPath(tempExpr, mr);
					// An empty feed value becomes "-", while a null value falls back to the
					// expression text itself, as the check below does.
					if(sRes != null && sRes.length() == 0)
						sRes="-";
				}
			}				
		}
		
		// When nothing resolves the expression, its own text is kept instead of being dropped.
		if (sRes == null) {
			sRes = tempExpr;
		}
		
		sRes = Uri.encode(sRes);
		
		if (bEncoded) {
			sRes = sRes.replace("%", "%25");
		}	
		
		return sRes;		
	}

	/**
	 * Sets the requested bitrate for ads.
	 * <p>
	 * Default is -1.
	 * 
	 * @param value
	 *            the bitrate to be set
	 */
	public void setBitrateKbps(int value) {
		bitrate = value;
	}

	/**
	 * Sets the timeout, in milliseconds, for loading the ad video.
	 * 
	 * @param timeoutInMillis
	 *            the timeout to be set
	 */
	public void setLoadVideoTimeout(int timeoutInMillis) {
		this.videoTimeout = timeoutInMillis;
	}
	
	public AdsManager getAdsManager() {
		return mAdsManager;
	}

	@Override
	public void onAutoRecoveryTriggered() {
		// This blocks setVideoPlayerView on all instances until onDestroy.
		LogManager.log(TAG, "AutoRecovery triggered");
		allowIMAinit = false;
	}

	/**
	 * Null entries are removed before each iteration, so listeners never receive a null element.
	 */
	private CopyOnWriteArraySet<IAdsComponentListener> getListeners() {
		mListeners.remove(null);
		return mListeners;
	}
}
