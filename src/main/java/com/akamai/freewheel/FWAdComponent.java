package com.akamai.freewheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.ads.IAdsPlugin;
import com.akamai.config.Config;
import com.akamai.config.data.FreewheelData;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.PlayerEvents;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.ui.UIEventsListener;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IConstants.ActivityState;
import tv.freewheel.ad.interfaces.IConstants.TimePositionClass;
import tv.freewheel.ad.interfaces.IConstants.VideoState;
import tv.freewheel.ad.interfaces.ICreativeRendition;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.renderers.temporal.VideoAdView;

public class FWAdComponent extends FrameLayout implements IAdsPlugin,
		IPlayerEventsListener, IEventListener, UIEventsListener {

	private static final String TAG = FWAdComponent.class.getSimpleName();
	
	/** Component version. */
	public final static String VERSION = "6.111.e8";

	/** Ad slot types */
	public static final String PREROLL = "preroll";
	public static final String MIDROLL = "midroll";
	public static final String POSTROLL = "postroll";
	
	private static final String POPUP_TITLE = "Advertisement";
	private static final String POPUP_YES_BUTTON = "Yes";
	private static final String POPUP_NO_BUTTON = "No";

	private SurfaceView holderView;
	private VideoPlayerView videoView;
	private VideoPlayerContainer videoContainer;
	private Activity mActivity;

	private IAdManager fwAdm = null;
	private IAdContext fwContext = null;
	private IConstants fwConstants = null;
	private ISlot currentSlot;
	private int fwNetworkId;
	private String fwAdsURL;
	private String fwProfile;
	private String fwSiteSectionId;
	private String fwVideoAssetId;
	private String warningMessage;
	// When ads are playing, this is where the video is
	private int currentPosition = 0;
	private boolean isFwInitialized = false;
	private boolean isAdPlaying = false;
	private boolean manualParameters = false;
	private boolean playBackFinished = false;
	private boolean isPopupVisible = false;
	private boolean adsEnabled = true;
	private Set<IAdsComponentListener> mListeners = new CopyOnWriteArraySet<IAdsComponentListener>();
	private List<ISlot> fwPrerollSlots;
	private List<ISlot> fwPostrollSlots;
	private List<ISlot> fwPauseMidrollSlots;
	private List<AdSlot> adSlots;
	private Timer fwCuepointTimer = null;
	private boolean warnOnAdClick = false;
	private ISlot slotInterruptedByBrowser = null;

	private final static boolean AD_VISIBLE_VIDEO_GONE = true;
	private final static boolean VIDEO_VISIBLE_AD_GONE = false;
	
	private int previousPosition = -1;
	private int positionInAdBreak = 0;
	private int currentTime = 0;
	private long updateRate = 1000;
	private Handler mHandler = new Handler();
	private Runnable mRunnable;
	private AdsInfo latestAdInfo;

	/**
	 * Constructor for manual init (not using the config file)
	 */
	public FWAdComponent(Context context, int fwNetworkId, String fwAdsURL,
			String fwSiteSectionId, String fwVideoAssetId, String fwProfile) {
		super(context);
		Utils.checkModuleVersion(TAG, VERSION);

		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) context;
		this.fwNetworkId = fwNetworkId;
		this.fwAdsURL = fwAdsURL;
		this.fwProfile = fwProfile;
		this.fwSiteSectionId = fwSiteSectionId;
		this.fwVideoAssetId = fwVideoAssetId;
		this.manualParameters = true;

		createSurfaceView(context);
		showProgressBar(true);
		Log.d(TAG, String.format("FreeWheel component created: networkId(%s) adsURL(%s) siteSectionId(%s) videoAssetId(%s) profile(%s)",  
				fwNetworkId, fwAdsURL, fwSiteSectionId, fwVideoAssetId, fwProfile));
	}

	/**
	 * Constructor for init from the config file
	 */
	public FWAdComponent(Context context) {
		super(context);
		this.mActivity = (Activity) context;
		createSurfaceView(context);
		showProgressBar(true);
	}

	/**
	 * Constructor for xml layout
	 */
	public FWAdComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mActivity = (Activity) context;
		createSurfaceView(context);
		showProgressBar(true);
	}

	private void createSurfaceView(Context context) {
		holderView = new SurfaceView(mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(holderView, params);
	}

	/**
	 * Associates this control with the player's {@link VideoPlayerContainer}.
	 */
	public void setVideoPlayerContainer(VideoPlayerContainer container) {
		videoContainer = container;
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Utils.tryRemoveFromParent(this);
		videoContainer.addView(this, layoutParams);
	}

	/**
	 * Associates this control with the player's {@link VideoPlayerView}.
	 */
	public void setVideoPlayerView(VideoPlayerView view) {
		videoView = view;
		videoView.addEventsListener(this);
		setValuesFromConfig();
	}

	/**
	 * Adds a listener receiving events from this component.
	 *
	 * @param listener
	 *            The listener that will be registered to events.
	 */
	public void addEventsListener(IAdsComponentListener listener) {
		LogManager.log(TAG, "addEventListener " + listener);
		if (listener == null) {
			return;
		}

		mListeners.add(listener);
		listener.onListenerRegistered();
	}

	public void setAdsOrigin(int serverSideAds) {
		invalid("setAdsOrigin");
	}

	public void playWithServerAds(String assetKey) {
		throwIllegalMethodCall("playWithServerAds");
	}

	public void playWithServerAds(String vodContentSourceId, String videoId) {
		throwIllegalMethodCall("playWithServerAds");
	}

	public void setAdsUrl(String adsUrl) {
		throwIllegalMethodCall("setAdsUrl");
	}

	public void setURLSuffix(String manifestSuffix) {
		throwIllegalMethodCall("setURLSuffix");
	}

	/**
	 * Removes the given event listener from this component.
	 *
	 * @param listener
	 *            The listener that will be unregistered from events.
	 */
	public void removeEventListener(IAdsComponentListener listener) {
		Log.e(TAG, "removeEventListener");
		mListeners.remove(listener);
	}
	
	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	public void setAdsEnabled(boolean enabled) {
		this.adsEnabled = enabled;
	}

	/**
	 * Adds an onClickListener to the ads that pauses the ad, then shows a
	 * confirmation dialog with this message before the click is processed.
	 *
	 * @param message
	 *            The message shown in the dialog
	 */
	public void warnOnAdClick(String message) {
		warningMessage = message;
		warnOnAdClick = true;
	}

	// PLAYER EVENTS
	// **********************************************************************************************

	@Override
	public boolean onPlayerEvent(int eventId) {
		// Events are moved onto the main looper, so the handling code below runs on the UI thread
		// whatever thread the player calls from.
		if (messageHandler == null) {
			LogManager.error(TAG, "onPlayerEvent() messageHandler is NULL, " + PlayerEvents.getName(eventId));
			return false;
		}
		
		messageHandler.sendEmptyMessage(eventId);
		return true;
	}

	@Override
	public boolean onPlayerExtendedEvent(int eventType, int value1, int value2) {
		return false;
	}

	// UI EVENTS
	// **********************************************************************************************

	public void onScrubbingEnded() {
		// A scrub that lands exactly on the stream end does not trigger a skipped midroll, so the
		// postroll path is left to the completion handling.
		if (videoView != null && videoView.getStreamDuration() != videoView.getCurrentStreamPosition()) {
			playSkippedMidroll();
		}
	}

	// FREEWHEEL EVENTS
	// **********************************************************************************************

	@Override
	public void run(IEvent event) {
		String eType = event.getType();
		LogManager.log(TAG, "Event type: " + eType);
		if (eType.equals(fwConstants.EVENT_REQUEST_COMPLETE())) {
			requestCompleteListener(event);
		} else if (eType.equals(fwConstants.EVENT_SLOT_STARTED())) {
			slotStartedListener(event);
		} else if (eType.equals(fwConstants.EVENT_SLOT_ENDED())) {
			slotEndedListener(event);
		} else if (eType.equals(fwConstants.EVENT_AD_IMPRESSION())) {
			boolean result = adImpression(event);
			if (!result) {
				doListenerOnAdStarted(new AdsInfo());
			}
		} else if (eType.equals(fwConstants.EVENT_AD_IMPRESSION_END())) {
			adImpressionEnd();
		}
	}

	/**
	 * Plays the main video
	 */
	private void playMainVideo() {
		Log.d(TAG, "Starting main video");
		Log.e(TAG, "video view playing main video");
		onContentResumeRequested();
	}

	/**
	 * Sets the visibility of the video view and the advertising view according to a flag.
	 *
	 * @param valueFlag
	 *            can be either AD_VISIBLE_VIDEO_GONE or VIDEO_VISIBLE_AD_GONE
	 */
	private void setVisibilities(boolean valueFlag) {
		this.setVisibility(valueFlag ? View.VISIBLE : View.GONE);
		videoView.setVisibility(valueFlag ? View.GONE : View.VISIBLE);
	}

	private void setValuesFromConfig() {
		Config config = Config.getConfig();
		// Values from the config are used only when the manual constructor was not used.
		if (config.configLoaded && (config.adsInfo != null) && !manualParameters) {
			FreewheelData fwData = config.adsInfo.freewheelData;
			if (fwData == null) {
				return;
			}

			fwNetworkId = fwData.getFwNetworkId();
			fwAdsURL = fwData.getFwAdsURL();
			fwProfile = fwData.getFwProfile();
			fwSiteSectionId = fwData.getFwSiteSectionId();
			fwVideoAssetId = fwData.getFwVideoAssetId();
			// The config can turn ads off, which makes checkInitialized skip the whole ad setup.
			adsEnabled = fwData.isFreewheelEnabled();
		}
	}

	private void initAdManager() {
		Log.d(TAG, "Loading AdManager");
		fwAdm = AdManager.getInstance(this.getContext());
		fwAdm.setNetwork(fwNetworkId);

		submitAdRequest();
	}

	private void submitAdRequest() {
		Log.d(TAG, "submitting Ad Request");
		String slotType = "";
		fwContext = fwAdm.newContext();
		fwConstants = fwContext.getConstants();

		AdRequestConfiguration fwAdRequestConfiguration = new AdRequestConfiguration(fwAdsURL, fwProfile);
		SiteSectionConfiguration fwSiteSectionConfiguration = new SiteSectionConfiguration(fwSiteSectionId, IConstants.IdType.CUSTOM);

		fwAdRequestConfiguration.setSiteSectionConfiguration(fwSiteSectionConfiguration);

		VideoAssetConfiguration fwVideoAssetConfiguration = new VideoAssetConfiguration(
				fwVideoAssetId,
				IConstants.IdType.CUSTOM,
				videoView.getStreamDuration(),
				IConstants.VideoAssetDurationType.EXACT,
				IConstants.VideoAssetAutoPlayType.ATTENDED);

		fwAdRequestConfiguration.setVideoAssetConfiguration(fwVideoAssetConfiguration);

		if (adSlots != null) {
			for (AdSlot slot : adSlots) {
				// An unknown slot type keeps the value from the previous slot, or the empty string
				// for the first slot.
				switch (slot.getType()) {
				case PREROLL:
					slotType = fwConstants.ADUNIT_PREROLL();
					break;
				case POSTROLL:
					slotType = fwConstants.ADUNIT_POSTROLL();
					break;
				case MIDROLL:
					slotType = fwConstants.ADUNIT_MIDROLL();
					break;
				default:
					break;
				}
				TemporalSlotConfiguration slotConfiguration = new TemporalSlotConfiguration(slot.getName(), slotType, slot.getTime());
				fwAdRequestConfiguration.addSlotConfiguration(slotConfiguration);
			}
		}

		fwContext.setActivity(mActivity);
		// The ad display base is the parent of holderView, which every constructor adds to this
		// layout.
		fwContext.registerVideoDisplayBase((FrameLayout) holderView.getParent());

		// With a click warning, SDK click detection is disabled so that the click goes through the
		// confirmation dialog in addOnClickListener instead.
		if (warnOnAdClick) {
			fwContext.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), "false",
					IConstants.ParameterLevel.GLOBAL);
		}

		fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), this);
		fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), this);
		fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), this);
		fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION_END(), this);
		fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), this);
		fwContext.addEventListener(fwConstants.EVENT_ERROR(), this);
		// The request timeout given to the SDK is 10.0, in seconds.
		fwContext.submitRequestWithConfiguration(fwAdRequestConfiguration, 10.0);
	}

	/**
	 * Fires when an ad starts playing.
	 *
	 * @param e
	 *            Ad data
	 * @return True if ad was handled by the application, false if not
	 */
	private boolean adImpression(IEvent e) {
		LogManager.log(TAG, "adImpression");

		// It's important to set currentTime to 0 here so that it's not set to
		// the Ad duration.
		currentTime = 0;

		showProgressBar(false);

		if (e == null) {
			return false;
		}
		HashMap<String, Object> data = e.getData();
		if (data == null) {
			return false;
		}
		Object value = data.get(fwConstants.INFO_KEY_SLOT_CUSTOM_ID());
		if (value == null) {
			return false;
		}
		String customId = (String) value;
		ISlot slot = fwContext.getSlotByCustomId(customId);
		if (slot == null) {
			return false;
		}
		Object adIdObject = data.get(fwConstants.INFO_KEY_AD_ID());
		if (adIdObject == null) {
			return false;
		}
		// The ad id is assumed to be stored as an Integer; any other type throws
		// ClassCastException.
		int adId = (Integer) adIdObject;

		return reportAdStarted(slot, adId);
	}

	private boolean reportAdStarted(ISlot slot, int adId) {
		List<IAdInstance> adInstances = slot.getAdInstances();
		int size = adInstances.size();
		// The ad break total is at least 1, even when the slot reports no ad instances.
		int finalSize = size > 1 ? size : 1;

		boolean result = true;
		for (IAdInstance adInstance : adInstances) {
			boolean isThisAd = adInstance.getAdId() == adId;
			if (isThisAd) {
				// Only instances with the matching ad id are reported; if none match, result stays
				// true and no listener hears of the ad.
				result = result && onAdStarted(slot, finalSize, adInstance);
			}
		}

		return result;
	}

	/**
	 * Notifies the listeners that an ad started and, if requested, adds the
	 * click warning to the ad view.
	 *
	 * @param slot
	 *            The FreeWheel slot containing this ad
	 * @param adBreakTotal
	 *            How many ad breaks will happen
	 * @param adInstance
	 *            The ad itself
	 * @return Always true
	 */
	private boolean onAdStarted(ISlot slot, int adBreakTotal, IAdInstance adInstance) {
		AdsInfo adInfo = getAdInfo(slot, adInstance, adBreakTotal);
		updateSlotsTimePosition();
		doListenerOnAdStarted(adInfo);
		if (warnOnAdClick) {
			addOnClickListener(adInstance, slot);
		}

		return true;
	}

	private void doListenerOnAdStarted(AdsInfo adInfo) {
		for (IAdsComponentListener listener : mListeners) {
			listener.onAdsStarted(adInfo);
		}
	}

	private void addOnClickListener(IAdInstance ad, ISlot playingSlot) {
		assert warnOnAdClick;

		View v = getAdViewOrThis();
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playingSlot.pause();
				// The paused slot is stored so that declining or cancelling the dialog resumes it.
				slotInterruptedByBrowser = playingSlot;

				showExternalAdPopup(ad);
				// While this flag is set, onResume does nothing, so returning from the dialog does
				// not resume the ad underneath it.
				isPopupVisible = true;
			}
		});
	}

	/**
	 * Looks for a VideoAdView among this layout's children and falls back to this layout when none
	 * is found.
	 */
	private View getAdViewOrThis() {
		// try to find the View returned by FWRender.
		// This is NOT type-safe in case FW changes their code
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof VideoAdView) {
				return child;
			}
		}

		return this;
	}

	/**
	 * Asks the user before processing the ad click. If the user declines or
	 * cancels the dialog, the interrupted slot is resumed.
	 */
	private void showExternalAdPopup(final IAdInstance ad) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(videoView.getContext());
		dialogBuilder.setTitle(POPUP_TITLE);
		dialogBuilder.setMessage(warningMessage);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton(POPUP_YES_BUTTON, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes passes the click to the ad's renderer and leaves the slot paused; the stored
				// slot is not resumed here.
				ad.getRendererController().processEvent(fwConstants.EVENT_AD_CLICK());
				isPopupVisible = false;
			}
		});

		dialogBuilder.setNegativeButton(POPUP_NO_BUTTON, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isPopupVisible = false;
				checkResumeSlotInterruptedByBrowser();
			}
		});

		AlertDialog alertDialog = dialogBuilder.create();

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				checkResumeSlotInterruptedByBrowser();
				isPopupVisible = false;
			}
		});
		// Touching outside the dialog cancels it, which resumes the slot through the cancel
		// listener.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	private void checkResumeSlotInterruptedByBrowser() {
		if (slotInterruptedByBrowser == null) {
			return;
		}

		slotInterruptedByBrowser.resume();
		// Cleared after resume so a second cancel or decline cannot resume the same slot again.
		slotInterruptedByBrowser = null;
	}

	private void adImpressionEnd() {
		LogManager.log(TAG, "adImpressionEnd");
		for (IAdsComponentListener listener: mListeners) {
			listener.onAdsEnded();
		}

		// Only the end of the slot's last ad moves on to the next slot or to the content.
		if (latestAdInfo != null && latestAdInfo.isLastInAdBreak()) {
			playNextAd(latestAdInfo.adPosition);
		}
	}

	/**
	 * Plays the next ad given a position in stream
	 *
	 * @param adPosition
	 *            The position of the ad that just ended
	 */
	private void playNextAd(AdPosition adPosition) {
		switch (adPosition) {
		case PREROLL:
			playNextPreroll();
			break;
		case MIDROLL:
			playNextMidroll();
			break;
		case POSTROLL:
			playNextPostroll();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds ad temporal slots for prerolls, midrolls or postrolls.
	 *
	 * @param slots
	 *            An array of {@link AdSlot} instances to be added to the request.
	 */
	public void addTemporalSlots(AdSlot... slots) {
		// The array is wrapped as a fixed-size list; slots must be set before the ad request is
		// submitted.
		adSlots = Arrays.asList(slots);
	}


	/**
	 * Builds the ad slots and starts the first preroll
	 */
	private void handleAdManagerRequestComplete() {
		Log.d(TAG, "handleAdManagerRequestComplete");

		fwPrerollSlots = getSlotsByTimePositionClass(TimePositionClass.PREROLL);
		fwPostrollSlots = getSlotsByTimePositionClass(TimePositionClass.POSTROLL);
		fwPauseMidrollSlots = getSlotsByTimePositionClass(TimePositionClass.MIDROLL);

		Log.d(TAG,
				String.format("FREEWHEEL found: prerolls(%d) midrolls(%d) postrolls(%d)",
						fwPrerollSlots.size(), fwPostrollSlots.size(), fwPauseMidrollSlots.size()));


		AdsCount adsCount = new AdsCount(
				fwPrerollSlots.size(),
				fwPauseMidrollSlots.size(),
				fwPostrollSlots.size());

		for (IAdsComponentListener listener : mListeners) {
			listener.onAdsLoaded(adsCount);
		}

		// Prerolls are posted to the main looper, so the midroll timer below is started before the
		// first preroll begins.
		new Handler(mActivity.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				playNextPreroll();
			}
		});
		playNextMidroll();
	}

	@Override
	public List<AdsInfo> getCuePoints() {
		List<AdsInfo> cuePoints = new ArrayList<AdsInfo>();
		if (fwPauseMidrollSlots == null) {
			return cuePoints;
		}
		for (ISlot slot : fwPauseMidrollSlots) {
			AdsInfo info = new AdsInfo();
			info.positionInStream = slot.getTimePosition();
			cuePoints.add(info);
		}
		return cuePoints;
	}

	/**
	 * Requests a list of slots corresponding to a particular timePositionClass
	 *
	 * @return An in-place synchronizedList of ISlot objects
	 */
	private List<ISlot> getSlotsByTimePositionClass(TimePositionClass timePositionClass) {
		List<ISlot> slotsByTimePositionClass = fwContext.getSlotsByTimePositionClass(timePositionClass);
		// The wrapper synchronizes single calls; the midroll timer holds its lock while it scans.
		return Collections.synchronizedList(slotsByTimePositionClass);

	}

	/**
	 * Recursive way of playing the prerolls until there
	 * are no more prerolls and the main video is played
	 */
	private void playNextPreroll() {
		if (fwPrerollSlots != null) {
			// There are prerolls to play
			if (fwPrerollSlots.size() > 0) {
				// Prerolls are removed as they start, so each call plays the next one and an empty
				// list resumes content.
				currentSlot = fwPrerollSlots.remove(0);
				if (currentSlot == null) {
					Log.e(TAG, "currentSlot is NULL");
					return;
				}
				Log.d(TAG, "Playing preroll slot: " + currentSlot.getCustomId());
				currentPosition = 0;

				currentSlot.play();
			}
			// There are no more prerolls to play.
			// Play the main video
			else {
				Log.d(TAG, "Finished all prerolls. Starting main content.");
				playMainVideo();
			}
		}
		// There are no prerolls in this video
		else {
			playMainVideo();
		}
	}

	/**
	 * Recursive way of playing the postrolls until there
	 * are no more postrolls
	 */
	private void playNextPostroll() {

		if (fwPostrollSlots != null) {
			int size = fwPostrollSlots.size();
			Log.d(TAG, "Postrolls found: " + size);
			if (size > 0) {
				currentSlot = fwPostrollSlots.remove(0);

				Log.d(TAG, "Playing preroll slot: " + currentSlot.getCustomId());
				currentPosition = 0;

				currentSlot.play();
			}
			// There are no more postrolls to play.
			else {
				// After the last postroll, the component is hidden and the ad context is told the
				// video is completed.
				Log.d(TAG, "Finished all prerolls. Starting main content.");
				setVisibility(View.INVISIBLE);
				fwContext.setVideoState(VideoState.COMPLETED);
			}
		}
	}

	/**
	 * Checks for midrolls/overlays on a timed basis, otherwise they are played constantly
	 */
	private void playNextMidroll() {
		boolean hasMidrollsInitial = fwPauseMidrollSlots != null && fwPauseMidrollSlots.size() > 0;
		if (hasMidrollsInitial) {
			// There are midrolls to play
			Log.d(TAG, "Start midroll/overlay timer");
			// A timer left from an earlier call is cancelled, so only one checks the cuepoints.
			if (fwCuepointTimer != null) {
				fwCuepointTimer.cancel();
			}
			fwCuepointTimer = new Timer();

			// Check twice a second for midrolls and overlays to play
			fwCuepointTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					List<ISlot> slots = fwPauseMidrollSlots;
					if (slots == null) {
						return;
					}
					// The scan holds the list's lock, so the main thread cannot remove a slot under it.
					synchronized (slots) {
						if (slots.size() > 0) {
							playMidroll();
						}
					}
				}
			}, 500, 500);
		}
	}

	/**
	 * Plays a midroll if the current video position matches what is
	 * expected for the cuepoint
	 */
	private void playMidroll() {
		int i = 0;
		if (fwPauseMidrollSlots != null) {
			for (; i < fwPauseMidrollSlots.size(); i++) {
				ISlot slot = fwPauseMidrollSlots.get(i);
				int currentPosition = videoView.getCurrentStreamPosition() * 1000;
				// The multiplication happens after the int cast, so the slot time is truncated to
				// whole seconds first; a slot at 30.7 s compares as 30000 ms.
				int slotTimePosition = (int) slot.getTimePosition() * 1000;
				double diff = slotTimePosition > currentPosition ?
						slotTimePosition - currentPosition :
						currentPosition - slotTimePosition;

				// Allow up to one second between the slot time and the playhead
				if (diff <= 1000) {
					Log.d(TAG, "Playing midroll or overlay slot:" + slot.getCustomId());
					break;
				}
			}

			// The loop only reaches the list size when no slot is within the window, so nothing is
			// posted then.
			if (i == fwPauseMidrollSlots.size()) {
				return;
			}
		}

		// The index is captured before posting, so the posted task rechecks the bounds in case the
		// list shrank meanwhile.
		final int index = i;
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				// This list may be changed from the timer thread and from the main thread; the
				// size is checked again before get and remove.
				if (fwPauseMidrollSlots == null || fwPauseMidrollSlots.size() <= index) {
					return;
				}
				currentSlot = fwPauseMidrollSlots.get(index);
				fwPauseMidrollSlots.remove(index);

				onContentPauseRequested();

				currentPosition = 0;
				currentSlot.play();
			}
		});
	}

	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYER_EVENT_TYPE_POSITION_UPDATE:
				// don't listen to playhead updates while we are seeking
				if (!videoView.isSeeking()) {
					// While an ad plays, this value is set to 0 by the play paths, and this update
					// is skipped during a seek so playSkippedMidroll still sees the position from
					// before the seek.
					currentPosition = videoView.getCurrentStreamPosition() * 1000;
				}
				break;

			// Completion only runs postroll handling when no ad break is active; otherwise
			// playBackFinished lets onContentResumeRequested call videoCompleted after the break
			// ends.
			case PLAYER_EVENT_TYPE_FINISHED:
				playBackFinished = true;
				if (!isAdPlaying) {
					videoCompleted();
				}
				break;

			case PLAYER_EVENT_TYPE_PLAY_REQUESTED:
				checkInitialized();
				break;

			case PLAYER_EVENT_TYPE_RESUME_REQUESTED:
				if (isFwInitialized) {
					fwContext.setVideoState(VideoState.PLAYING);
				}
				break;

			case PLAYER_EVENT_TYPE_PAUSE_REQUESTED:
				if (isFwInitialized) {
					fwContext.setVideoState(VideoState.PAUSED);
				}
				break;

			default:
				break;
			}

			// Every event id, including unhandled ones, still reaches the base Handler.
			super.handleMessage(msg);
		}

	};

	private void checkInitialized() {
		if (adsEnabled && !isFwInitialized) {
			initialize();
		}
	}

	private void initialize() {
		showProgressBar(true);

		// prevent video from showing initially.
		setVisibilities(AD_VISIBLE_VIDEO_GONE);

		initAdManager();

		// The state is set to PLAYING and then PAUSED around the player pause, so the ad context
		// records a transition into the paused state.
		fwContext.setVideoState(VideoState.PLAYING);
		videoView.signalLogicalPause();
		videoView.pause();
		fwContext.setVideoState(VideoState.PAUSED);

		// The flag is set only after initAdManager, so a second init event reaching
		// checkInitialized after this point does not build a second context.
		isFwInitialized = true;
	}

	/**
	 * Plays the midroll skipped by seeking forward
	 */
	private void playSkippedMidroll() {
		// if player's current position is greater/less than cuepoint
		// store the midroll to call it later...
		int positionAfterSeek = videoView.getCurrentStreamPosition() * 1000;
		// Only a forward seek is handled; if the stored position is at or past the new position,
		// no skipped midroll is looked for.
		if (currentPosition >= positionAfterSeek) {
			return;
		}

		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
			@Override
			public void run() {

				if (fwPauseMidrollSlots == null) {
					return;
				}

				// The list is scanned from the end and stops at the first match, so after jumping
				// over several cuepoints only one slot plays.
				for (int i = fwPauseMidrollSlots.size() - 1; i >= 0; i--) {

					ISlot slotToPlay = fwPauseMidrollSlots.get(i);
					int timePositionInStream = (int) slotToPlay.getTimePosition() * 1000;

					// if last video position < timePosition < player's current
					// position,
					// play this midroll
					if (positionAfterSeek > timePositionInStream && currentPosition < timePositionInStream) {
						playSlot(slotToPlay, i);
						break;
					}
				}
			}
		});
	}

	private void playSlot(ISlot slotToPlay, int index) {
		Log.e(TAG, slotToPlay.getCustomId() + "");
		currentSlot = slotToPlay;

		if (fwPauseMidrollSlots != null) {
			fwPauseMidrollSlots.remove(index);
		}

		onContentPauseRequested();

		currentPosition = 0;
		currentSlot.play();
	}

	/**
	 * Marks the ad break as started and notifies the listeners
	 */
	private void slotStartedListener(IEvent event) {
		Log.e(TAG, "slot started listener");

		isAdPlaying = true;
		positionInAdBreak = 0;
		showProgressBar(true);
		for (IAdsComponentListener l : mListeners) {
			l.onAdBreakStarted();
		}
	}

	/**
	 * Runnable which starts updating the position
	 */
	public void updateSlotsTimePosition() {
		// Any earlier playhead runnable is removed first, so only one per-second counter runs at a
		// time.
		destroyRunnable();

		mRunnable = new Runnable() {
			@Override
			public void run() {
				updateTimer();
				// The runnable schedules itself again each updateRate milliseconds until
				// destroyRunnable removes it.
				mHandler.postDelayed(this, updateRate);
			}
		};

		mHandler.postDelayed(mRunnable, updateRate);
	}

	/**
	 * Updates the counter for each second of ad
	 */
	private void updateTimer() {
		// In the background the counter neither reports nor increases, but the runnable keeps
		// being rescheduled.
		if (isAdPlaying && !videoView.isInBackground()) {
			for (IAdsComponentListener l : mListeners) {
				l.onAdsPlayheadUpdate(currentTime);
			}
			currentTime++;
		} else {
			// When the app goes to background, ad must stop playing and timer
			// shouldn't increase
			return;
		}
	}

	/**
	 * Cancels all adCounter callbacks
	 */
	private void destroyRunnable() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}

	/**
	 * Handles state when the ad is completed
	 *
	 * @param event
	 *            Contains ad broadcast information
	 */
	private void slotEndedListener(IEvent event) {
		Log.e(TAG, "slot ended listener");
		isAdPlaying = false;
		positionInAdBreak = 0;
		destroyRunnable();
		showProgressBar(false);
		for (IAdsComponentListener l : mListeners) {
			l.onAdBreakEnded();
		}

		// Content is resumed after every break except a postroll, so the player is not restarted
		// once the video has ended, and except when the end of this slot's last ad has already
		// started the next slot.
		boolean isPostroll = latestAdInfo != null && latestAdInfo.isPostroll();
		Object endedSlotId = event.getData().get(fwConstants.INFO_KEY_SLOT_CUSTOM_ID());
		boolean nextSlotStarted = currentSlot != null && !currentSlot.getCustomId().equals(endedSlotId);
		if (!isPostroll && !nextSlotStarted) {
			onContentResumeRequested();
		}
	}

	private void requestCompleteListener(IEvent event) {
		String eType = event.getType();
		// The success flag is read through toString, so a missing INFO_KEY_SUCCESS entry throws a
		// NullPointerException.
		String eSuccess = event.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString();

		if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
			Log.d(TAG, "Request completed successfully");
			handleAdManagerRequestComplete();
		} else {
			// Any other outcome plays the main content after notifying listeners through onError.
			String message = event.getData().get(fwConstants.INFO_KEY_MESSAGE()).toString();
			onError(message);
		}
	}

	/**
	 * Sends a player signal and just plays the main video
	 * when there is an error with the ad SDK
	 *
	 * @param message
	 *            Error message
	 */
	private void onError(String message) {
		for (IAdsComponentListener listener : mListeners) {
			listener.onAdsError("Request failed: " + message);
		}

		Log.e(TAG, message);
		Log.d(TAG, "Request failed. Playing main content.");
		playMainVideo();
	}

	/**
	 * Shows the ad view and pauses the main video
	 */
	private void onContentPauseRequested() {
		setVisibilities(AD_VISIBLE_VIDEO_GONE);
		videoView.signalLogicalPause();
		videoView.pause();
	}

	/**
	 * Resumes the main video
	 */
	private void onContentResumeRequested() {
		showProgressBar(false);
		setVisibilities(VIDEO_VISIBLE_AD_GONE);

		// Content is only resumed if the video is paused; once playback has finished, the postroll
		// path runs instead.
		if ((videoView != null) && !playBackFinished) {
			if (videoView.isPaused()) {
				videoView.signalLogicalResume();
				videoView.bringToFront();
				videoView.resume();
			}
		} else {
			videoCompleted();
		}
	}

	/**
	 * Builds AdsInfo
	 *
	 * @param currentSlot
	 *            This is the slot object created after the request is
	 *            completed. It contains creative renditions and media files.
	 * @param adInstance
	 *            The ad inside the {@link ISlot} object, used for getting the
	 *            ad information.
	 * @param adBreakTotal
	 *            How many ad breaks will occur
	 * @return An AdsInfo instance to be passed to listeners
	 */
	private AdsInfo getAdInfo(ISlot currentSlot, IAdInstance adInstance, int adBreakTotal) {
		AdsInfo adsInfo = new AdsInfo();
		if (currentSlot != null) {
			adsInfo.name = currentSlot.getCustomId();
			adsInfo.positionInStream = currentSlot.getTimePosition();
			adsInfo.adPosition = convertTimePosition(currentSlot.getSlotTimePositionClass());
		}

		if (adInstance != null) {
			adsInfo.adId = getAdId(adInstance);
			double duration = adInstance.getDuration();
			adsInfo.length = (int) duration;
		}

		adsInfo.adBreakTotal = adBreakTotal;
		// The position in the break is counted up once per reported ad and reset to 0 when a slot
		// starts or ends, so the first ad in a break is 1.
		adsInfo.positionInAdBreak = ++positionInAdBreak;
		LogManager.log(TAG, "Created AdsInfo: " + adsInfo);

		// latestAdInfo decides what plays after an impression ends and whether content resumes
		// after a slot ends.
		latestAdInfo = adsInfo;
		return adsInfo;
	}


	private String getAdId(IAdInstance adInstance) {
		ICreativeRendition activeCreativeRendition = adInstance.getActiveCreativeRendition();
		if (activeCreativeRendition != null) {
			return String.valueOf(activeCreativeRendition.getId());
		}

		// Without an active rendition, a time-based id is produced, so the same ad can get a
		// different id on each impression.
		return "AD_" + System.currentTimeMillis();
	}

	private AdPosition convertTimePosition(TimePositionClass timePositionId) {
		if (timePositionId == TimePositionClass.PREROLL) {
			return AdPosition.PREROLL;
		}
		if (timePositionId == TimePositionClass.POSTROLL) {
			return AdPosition.POSTROLL;
		}
		// Every class other than preroll and postroll, including overlays, is reported as a
		// midroll.
		return AdPosition.MIDROLL;
	}

	/**
	 * Cancels all timers and cuepoints
	 */
	private void videoCompleted() {
		if (isFwInitialized) {
			fwContext.setVideoState(VideoState.COMPLETED);
		}

		if (fwCuepointTimer != null) {
			fwCuepointTimer.cancel();
			fwCuepointTimer = null;
		}
		// The ad view is shown before the postrolls so they appear over the finished video.
		setVisibilities(AD_VISIBLE_VIDEO_GONE);
		if (fwPauseMidrollSlots != null && fwPauseMidrollSlots.size() > 0) {
			// Remaining midrolls are dropped so the cuepoint checks cannot start one after the
			// content ends.
			fwPauseMidrollSlots.removeAll(fwPauseMidrollSlots);
		}

		playNextPostroll();
	}

	private void showProgressBar(boolean show) {
		if (videoView != null) {
			View progressBar = videoView.getProgressBarControl();
			if (progressBar != null) {
				if (show && !videoView.isFinished()) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Calls pause() in the current ad and fires onAdsPaused in the listener.
	 */
	private void pauseAd() {
		// Only acts during an ad break; currentSlot must be set whenever isAdPlaying is true.
		if (isAdPlaying) {
			currentSlot.pause();
			destroyRunnable();
			for (IAdsComponentListener listener : mListeners)
				listener.onAdsPaused();
		}
	}

	/**
	 * Calls resume() in the current ad and fires onAdsResumed in the listener.
	 */
	private void resumeAd() {
		if (isAdPlaying) {
			currentSlot.resume();
			for (IAdsComponentListener listener : mListeners)
				listener.onAdsResumed();
			// The playhead counter is restarted after resume because pauseAd removed it.
			updateSlotsTimePosition();
		}
	}

	/**
	 * Sets the FW lifecycle state to PAUSED. Calls pauseAd().
	 */
	public void onPause() {
		LogManager.log(TAG, "onPause()");
		if (fwContext != null) {
			pauseAd();
			// Ad pausing is tied to the context existing, so nothing is done before the ad
			// request.
			fwContext.setActivityState(ActivityState.PAUSED);
		}
	}

	/**
	 * Sets FW lifecycle state to RESUMED. Resumes ad.
	 * Does nothing while the click warning popup is visible.
	 */
	public void onResume() {
		LogManager.log(TAG, "onResume()");
		if (fwContext != null) {
			// An open click-warning dialog keeps the ad paused until the user answers it.
			if (isPopupVisible) {
				return;
			}

			resumeAd();
			fwContext.setActivityState(ActivityState.RESUMED);
		}
	}

	/**
	 * Sets STATE_STARTED
	 */
	public void onStart() {
		LogManager.log(TAG, "onStart()");
		if (fwContext != null) {
			fwContext.setActivityState(ActivityState.STARTED);
		}
	}

	/**
	 * Sets STATE_STOPPED
	 */
	public void onStop() {
		LogManager.log(TAG, "onStop()");
		if (fwContext != null) {
			fwContext.setActivityState(ActivityState.STOPPED);
		}
	}

	/**
	 * Sets STATE_RESTARTED
	 */
	public void onRestart() {
		LogManager.log(TAG, "onRestart()");
		if (fwContext != null) {
			fwContext.setActivityState(ActivityState.RESTARTED);
		}
	}

	/**
	 * Disposes and nulls the context.
	 */
	public void onDestroy() {
		LogManager.log(TAG, "onDestroy()");
		if (videoView != null) {
			// The listener is removed first so no further player events reach the handler for a
			// disposed context.
			videoView.removeEventsListener(this);
		}
		destroyRunnable();
		if (fwCuepointTimer != null) {
			fwCuepointTimer.cancel();
			fwCuepointTimer = null;
		}
		if (fwContext != null) {
			// The context is disposed and cleared, so later lifecycle calls are skipped by their
			// null checks.
			fwContext.dispose();
			fwContext = null;
		}
	}

	/*
	 * The play button is never shown during FW ads.
	 */
	@Override
	public boolean getPlayButtonVisibilityOnAds() {
		return false;
	}

	/*
	 * Preparing playback is not supported with FW.
	 */
	@Override
	public boolean canPreparePlayback() {
		return false;
	}

	@Override
	public int getContentPosition(int streamPosition) {
		return streamPosition;
	}

	@Override
	public int getStreamPosition(int contentPosition) {
		return contentPosition;
	}

	@Override
	public int getContentDuration(int streamDuration) {
		return streamDuration;
	}

	/**
	 * Logs that the invoking method is not valid for FreeWheel.
	 */
	private void invalid(String invokingMethod) {
		LogManager.error(TAG, invokingMethod + " invalid on Freewheel");
	}
	
	/**
	 * Throws when a method that is not meant to be used with FreeWheel is called.
	 */
	private void throwIllegalMethodCall(String invokingMethod) {
		// Unlike invalid, these methods fail loudly instead of just logging.
		throw new IllegalStateException(invokingMethod + "() is not meant to be used with Freewheel");
	}
}
