/*
 * Bridges player, ad and ID3 events to a single shared Nielsen AppSdk so that content and ad
 * viewing can be measured. Playback callbacks (track*, onAds*) update a small state machine made
 * of isAdPlaying, isEngineStopped, latestPlay, latestContentUrl and latestAd. They then call play,
 * loadMetadata, setPlayheadPosition, stop or end on the SDK. Metadata JSON is built from the
 * configured NielsenData, with content defaults and mandatory-value checks applied first. init
 * must run before any reporting, because every SDK call first checks isNielsenInitialized and
 * silently returns when the shared instance is missing or invalid.
 */
package com.akamai.analytics.nielsenanalytics;

import android.content.Context;
import android.util.Log;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsHelper;
import com.akamai.ads.AdsInfo;
import com.akamai.analytics.AnalyticsTracker;
import com.akamai.config.Config;
import com.akamai.config.data.GenericData;
import com.akamai.config.data.NielsenAdData;
import com.akamai.config.data.NielsenAppData;
import com.akamai.config.data.NielsenContentData;
import com.akamai.config.data.NielsenData;
import com.akamai.id3tags.ID3TagData;
import com.akamai.id3tags.ID3TagEventListener;
import com.akamai.id3tags.ID3TagExtractorMessageHandler;
import com.akamai.media.VideoPlayerView;
import com.akamai.parser.utils.UtilsParser;
import com.akamai.utils.LogManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenDcrAnalyticsTracker
		extends AnalyticsTracker<NielsenData>
		implements IAppNotifier, ID3TagEventListener
{

    /**
     * Set by playAd and cleared only by stopAds; it decides whether playheads, resumes and content
     * metadata go to the ad side or the content side.
     */
    private boolean isAdPlaying = false;
    /**
     * Starts true, so stop() and setPlayheadPosition do nothing until playAd or playContent marks
     * the engine running.
     */
    private boolean isEngineStopped = true;

    // when set, content playheads on VODs are skipped until an ad break has ended
    private boolean prerollsOnVod = false;
    /**
     * Set once by onAdBreakEnded and never reset here; it opens the prerollsOnVod gate for content
     * playheads.
     */
    private boolean hasAdPlayed = false;

    /**
     * Records whether the last thing started was content or an ad, so that trackPlayEvent and
     * onResumeContentRequested can tell which side to resume.
     */
    private enum LatestPlay {
        CONTENT, AD;

        public boolean wasAnAd() {
            return this == AD;
        }

        public boolean wasContent() {
            return this == CONTENT;
        }
    }

    private LatestPlay latestPlay = LatestPlay.CONTENT;
    /**
     * Kept so that resume and foreground events can restart content without the player passing the
     * URL again.
     */
    private String latestContentUrl;
    private AdsInfo latestAd;

    private static final String NIELSEN_ACTION      = "com.nielsen.app.sdk.AppSdk.";
    public static final  String VERSION             = "6.111.e8";
    public static final  String NIELSEN_NULL        = "-UNKNOWN-";

    private static final String LOG_TAG             = "NielsenDcrAnalyticsAMP";
    public static final  String OPT_OUT_LEGAL       = "Nielsen believes that you should have a choice about whether to " +
            "contribute to our research and insights. To opt out of Nielsen measurement on this device, you need only " +
            "to activate the \"Limit Ad Tracking\" (for iOS devices) or \"Opt out of Ads Personalization\" (for " +
            "Android devices) option in your device’s settings.";


    /**
     * Static and shared by every tracker instance; cleanup() on any one instance closes it for all
     * of them.
     */
    private static AppSdk appSdk;
    private static final String NIELSEN_URL_OPT_OUT = "nielsenappsdk://1";
    private static final String NIELSEN_URL_OPT_IN = "nielsenappsdk://0";
    private static final String DEFAULT_STRING = "?";

    private static final String NIELSEN_ID3_MARKER = "www.nielsen.com";
    /**
     * Static, so each init replaces the handler created by a previous instance.
     */
    private static ID3TagExtractorMessageHandler id3TagsHandler;

    // JSON config

    public void setContentLabel(String key, String value) {
        // Labels are added to the shared content data object and appear in the next content
        // metadata built by getContentMetadata.
        NielsenContentData nielsenContentData = data.getContentData();
        nielsenContentData.addValue(key, value);
    }
    public void setContentLabels(Map<String, String> map) {
        NielsenContentData nielsenContentData = data.getContentData();
        nielsenContentData.addValues(map);
    }
    public void setAdLabel(String key, String value) {
        // Changes the ad data that getAdMetadata reads, so the value is sent with the next ad's
        // metadata.
        NielsenAdData nielsenAdData = data.getAdData();
        nielsenAdData.addValue(key, value);
    }
    public void setAdLabels(Map<String, String> map) {
        NielsenAdData nielsenAdData = data.getAdData();
        nielsenAdData.addValues(map);
    }

    // ------------ initialization ------------

    public NielsenDcrAnalyticsTracker(NielsenData data) {
        super(null, data, LOG_TAG, VERSION);
    }

    public NielsenDcrAnalyticsTracker(VideoPlayerView vpv, NielsenData data) {
        super(vpv, data, LOG_TAG, VERSION);
    }

    protected void init() {
        LogManager.log(LOG_TAG, "NielsenDcrAnalyticsTracker.init()");
        intializeNielsenSdk();
        setupID3TagsHandler();
    }

    protected void cleanup() {
        // Marking the engine stopped first keeps later stop() calls from reaching a closed SDK.
        isEngineStopped = true;
        if (appSdk != null) {
            appSdk.close();
            LogManager.log(LOG_TAG, NIELSEN_ACTION + "close()");
            // Nulling the static field makes isNielsenInitialized false, so every later SDK call
            // returns early until init creates a new instance.
            appSdk = null;
        }
    }

    public String getExternalLibVersion() {
        return AppSdk.getMeterVersion();
    }

    @Override
    protected NielsenData loadDataFromConfig() {
        return Config.getConfig().nielsenData;
    }


    public void onListenerRegistered() {
		//no need to do anything in particular
	}


	public void intializeNielsenSdk() {
        // The configuration JSON is built before entering the lock so that the lock is held only
        // around the creation of the shared instance.
        String configJson = buildConfigJson();

        // Create the shared AppSdk instance. It MUST be valid in order to use this tracker.
		synchronized (NielsenDcrAnalyticsTracker.class) {
			// Only the first tracker to get here creates the SDK; later ones reuse it, whatever
			// configuration they hold.
			if( appSdk == null ) {
				Context context = getOwner();
				appSdk = new AppSdk(context, configJson, this);
				LogManager.log(LOG_TAG, "Initialized Nielsen DCR's AppSdk with context: " + context); 
				LogManager.log(LOG_TAG, UtilsParser.prettyPrint(configJson));
			}
		}

		// Failing fast makes a broken configuration visible at init instead of leaving every later
		// call to return silently.
		if (!isNielsenInitialized()) throw new IllegalStateException("com.nielsen.app.sdk.AppSdk is not initialized");

        logGeneralNielsenInfo();
    }

	public void intializeNielsenSdkNew() {
		NielsenAppData appData = data.getAppData();
		JSONObject config = convert(appData);

		String nuid;
		String idfa;
		String sdkVersion;
		String optOutUrl;
		String deviceInfo;		
		// Unlike intializeNielsenSdk, this path passes a JSONObject built by convert instead of a
		// string, and it logs a failure instead of throwing.
		if (appSdk == null) {
			Context context = getOwner();
			appSdk = new AppSdk(context, config, this);
		}
		if (appSdk != null && appSdk.isValid()) {
			nuid = appSdk.getNielsenId();
			idfa = appSdk.getDeviceId();
			sdkVersion = AppSdk.getMeterVersion();
			optOutUrl = appSdk.userOptOutURLString();
			deviceInfo = String.format("Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)", nuid, idfa, sdkVersion, optOutUrl);
			Log.i(LOG_TAG, deviceInfo);
		} else {
			Log.e(LOG_TAG, "It failed in creating the App SDK framework");
		}
	}

	/**
	 * Copies each app-data key and value into a JSONObject; a key that JSONObject.put rejects is
	 * skipped after its stack trace is printed.
	 */
	private JSONObject convert(NielsenAppData appData) {
		Map<String, String> values = appData.getValues();
		Set<String> keySet = values.keySet();
		JSONObject jsonObject = new JSONObject();
		for (String key : keySet) {
			String value = values.get(key);
			try {
				jsonObject.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

    public boolean isNielsenInitialized() {
        return appSdk != null && isValid(appSdk);
    }

	private void setupID3TagsHandler() {
		// initialize ID3 Tags handler and listeners
		id3TagsHandler = new ID3TagExtractorMessageHandler();
		id3TagsHandler.addEventListener(this);
		if (mVideoPlayerView != null) {
			id3TagsHandler.setVideoPlayerView(mVideoPlayerView);
		}
	}

	/**
	 * Logs the SDK's last error and last event when the instance reports itself invalid, which is
	 * the main clue when initialization fails.
	 */
	public boolean isValid(AppSdk appSdk) {
		if (appSdk == null) {
			LogManager.error(LOG_TAG, "NielsenDcrAnalyticsTracker.isValid() received a NULL com.nielsen.app.sdk.AppSdk");
			return false;
		}

		boolean isValid = appSdk.isValid();
		if (!isValid) {
			String message = "AppSdk is NOT valid. Last error: <" + appSdk.getLastError() +
					">, last event: <" + appSdk.getLastEvent() + ">";
			LogManager.error(LOG_TAG, message);
		}
		return isValid;
	}

    /**
     * Returns "?" when the SDK is not initialized, so callers always get a non-null string from
     * this method.
     */
    public String getOptOutUrl() {
        if (!isNielsenInitialized()) {
            return DEFAULT_STRING;
        }

		String userOptOutURLString = appSdk.userOptOutURLString();
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "userOptOutURLString() <" + userOptOutURLString + ">");
        return userOptOutURLString;
    }

    public void userOptOut(String optOutUrl) {
		if (!isNielsenInitialized()) return;

        // Only the two known opt-out and opt-in URL constants are forwarded; any other value, null
        // included, is logged as an error and ignored.
        boolean isValidOptOutUrl = NIELSEN_URL_OPT_OUT.equals(optOutUrl) || NIELSEN_URL_OPT_IN.equals(optOutUrl);
        if (isValidOptOutUrl) {
			appSdk.userOptOut(optOutUrl);
			LogManager.log(LOG_TAG, NIELSEN_ACTION + "userOptOut() " + optOutUrl);
		} else {
            LogManager.error(LOG_TAG, "ERROR: tried to call userOptOut() with URL: " + optOutUrl);
        }
    }

    public void appDisableApi(boolean disableApi) {
		if (!isNielsenInitialized()) return;

        appSdk.appDisableApi(disableApi);
		LogManager.log(LOG_TAG, NIELSEN_ACTION +"appDisableApi() " + disableApi);
    }

	public String getNielsenId() {
		if (!isNielsenInitialized()) {
			return DEFAULT_STRING;
		}

		String nielsenId = appSdk.getNielsenId();
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "getNielsenId() " + nielsenId);
		return nielsenId;
	}

	public String getDeviceId() {	
		if (!isNielsenInitialized()) {	
			return DEFAULT_STRING;
		}

		String deviceId = appSdk.getDeviceId();

		LogManager.log(LOG_TAG, NIELSEN_ACTION + "getDeviceId(): " + deviceId);
		return deviceId;
	}

	public String getAppSdkVersion() {
		return AppSdk.getMeterVersion();
	}

    public void loadMetadata(String jsonString) {
        if (!isNielsenInitialized()) return;

		appSdk.loadMetadata(jsonString);
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "loadMetadata(String) " + jsonString);
    }

    public void loadMetadata(JSONObject metaData) {
        if (!isNielsenInitialized()) return;

		appSdk.loadMetadata(metaData);
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "loadMetadata(JSONObject) " + metaData);
    }

    public void play(String channelInfo) {
        if (!isNielsenInitialized()) return;

		appSdk.play(channelInfo);
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "play() " + channelInfo);
    }
    
    private long previousPlayhead = -1;

    public void setPlayheadPosition(long playhead, boolean isPlayingAd) {
        if (!isNielsenInitialized()) return;
		// Drops playheads from the side that is not currently active, so an ad playhead update
		// while content plays, or the reverse, is ignored.
		if (isAdPlaying != isPlayingAd) return;
        if (isEngineStopped) return;

        // With prerolls expected on VOD, content positions reported before the first ad break ends
        // are dropped; live streams are never held back by this gate.
        if (prerollsOnVod) {
            boolean isVod = !mVideoPlayerView.isLive();
            boolean shouldSkip = isVod && !isPlayingAd && !hasAdPlayed;
            if (shouldSkip) return;
        }

        // For example, after playContent resets previousPlayhead to -1, position 0 is sent; if a
        // paused player then reports 12 twice, only the first 12 is sent.
        boolean shouldSetNewPlayhead = shouldSetPlayhead(playhead);
        if ( shouldSetNewPlayhead ) {
			appSdk.setPlayheadPosition(playhead);
			LogManager.log(LOG_TAG, NIELSEN_ACTION + "setPlayheadPosition " + playhead + (isPlayingAd ? " ad" : " content"));
			previousPlayhead = playhead;
		}
    }

    /**
     * Accepts a playhead only when it is non-negative and differs from the last one sent, so -1 is
     * always rejected.
     */
    private boolean shouldSetPlayhead(long playhead) {
        boolean validPlayheadPosition = playhead >= 0;

        // avoid setting the same playhead more than once (ex: paused player)
        boolean isNotSamePlayhead = playhead != previousPlayhead;

        return validPlayheadPosition && isNotSamePlayhead;
    }

    public void stop() {

        // This check comes before the initialization check, so repeated pause, background or
        // ad-pause events produce one SDK stop and then only a log line.
        if (isEngineStopped) {
            LogManager.log(LOG_TAG, "AppSdk.stop(), appSdk.stop() already called");
            return;
        }

        if (!isNielsenInitialized()) return;

		appSdk.stop();
		LogManager.log(LOG_TAG, NIELSEN_ACTION + "stop()");

        isEngineStopped = true;
    }

    public void end() {
        if (!isNielsenInitialized()) return;

		// Unlike stop(), end() does not check isEngineStopped, so trackFinish's stop() followed by
		// end() still reaches the SDK.
		appSdk.end();

		LogManager.log(LOG_TAG, NIELSEN_ACTION + "end()");

        isEngineStopped = true;
    }
    
    
    // ------------ ID3 Tags ------------
	
	public boolean onFoundID3TagData(ID3TagData id3Tag) {
		// Returning false tells the extractor that the tag was not accepted; null tags and tags
		// without text are rejected here.
		if( id3Tag == null || id3Tag.getText() == null ) {
			LogManager.error(LOG_TAG, "NULL ID3TagData found");
			return false;
    	}

		String id3TagText = id3Tag.getText();

		// a minimum of 5 chars filters out empty tags
		if (id3TagText.length() < 5) {
			LogManager.error(LOG_TAG, "Invalid id3Tag, length: " + id3TagText.length() + ", content: " + id3TagText);
			return false;
		}
    	
		// Returns true once the tag has passed the length check, even when trySendID3 later
		// decides not to send it.
		trySendID3(id3TagText);
    	return true;
	}

	public void trySendID3(String id3Tag) {

		if (!isNielsenInitialized()) return;

		// ID3 tags are forwarded only on live streams, and only when their text contains the
		// Nielsen marker.
		if( mVideoPlayerView.isLive() ) {
			
			if ( isNielsenID3(id3Tag) ) {
				appSdk.sendID3(id3Tag);
				LogManager.log(LOG_TAG, NIELSEN_ACTION + "sendID3() Valid Nielsen ID3 tag on a Live stream, sending: [" + id3Tag +"]");
			}
			else {
				LogManager.log(LOG_TAG, "Non Nielsen ID3 tag on a Live stream, NOT sending: [" + id3Tag +"]");
			}
		} 
		else {
			LogManager.log(LOG_TAG, "VOD stream, NOT sending Nielsen DCR ID3 tag: [" + id3Tag +"]");
		}
	}
	
	private boolean isNielsenID3(String id3Tag) {
		return id3Tag.contains(NIELSEN_ID3_MARKER);
	}
    
    
    // ------------ callbacks ------------

    public void onAppSdkEvent(long timestamp, int nielsenEventCode, String description)
    {
        // Only the codes 2000, 2001 and 2002 have names here; every other code is logged as
        // UNKNOWN EVENT.
        String nielsenEvent = translateNielsenEventCode(nielsenEventCode);

        String logInfo =
                ">>>>CALLBACK<<<< " +
						"Timestamp("+ String.valueOf(timestamp) +") " +
						"Code("+ nielsenEvent +") " +
						"Description("+ description +")";
        LogManager.log(LOG_TAG, logInfo);

        // On the startup event the IDs are logged again, because the SDK can now answer the
        // getters used by logGeneralNielsenInfo.
        boolean isStartup = nielsenEventCode == 2001;
        if (isStartup) {
            logGeneralNielsenInfo();
        }
    }

    private String translateNielsenEventCode(int nielsenEventCode) {
        switch (nielsenEventCode) {
            case 2000:
                return "EVENT_INITIATE";
            case 2002:
                return "EVENT_SHUTDOWN";
            case 2001:
                return "EVENT_STARTUP";
            default:
                return "UNKNOWN EVENT";
        }
    }

    /**
     * Each getter returns "?" when the SDK is not ready, so this method is safe to call before
     * initialization completes.
     */
    public void logGeneralNielsenInfo() {
        LogManager.log(LOG_TAG, "Nielsen information: NielsenId(" + getNielsenId() + ")");
        LogManager.log(LOG_TAG, "Nielsen information: DeviceId(" + getDeviceId() + ")");
        LogManager.log(LOG_TAG, "Nielsen information: SdkVersion(" + AppSdk.getMeterVersion () + ")");
        LogManager.log(LOG_TAG, "Nielsen information: UserOptOutUrl(" + getOptOutUrl() + ")");
    }


    // ------------ AMP Events ------------

    public long getPlayheadPositionForLive(){
        // Integer division gives whole seconds since the epoch; for example, 5,999 ms becomes 5.
        return System.currentTimeMillis()/1000;
    }
    public void trackPositionUpdate(long position) {
        if( !mEnabledReporting ) return;
        setPlayheadPosition(position, false);
    }
	public void trackPlayEvent() {
		LogManager.log(LOG_TAG, "trackPlayEvent");
        if( !mEnabledReporting ) return;
        // Replays content only when content was the last thing started; if no URL was ever stored,
        // playContent logs an error and returns.
        if( latestPlay.wasContent() ) {
            playContent(latestContentUrl, true);
        }
	}
	public void trackStopPlaying() {
		LogManager.log(LOG_TAG, "trackStopPlaying");
		stop();
	}
	public void trackStartPlaying(int duration, boolean isLive, String streamUrl) {
		String startMsg = "trackStartPlaying: duration: " + duration + ", isLive: " + isLive + ", streamUrl: " + streamUrl;
		LogManager.log(LOG_TAG, startMsg);
        if( !mEnabledReporting ) return;
        // A new stream calls play() with channel info and then loads content metadata, which
        // loadContentMetadata skips while an ad is marked as playing.
        playContent(streamUrl, true);
	}
	public void trackPauseEvent() {
		LogManager.log(LOG_TAG, "trackPauseEvent");
        if( !mEnabledReporting ) return;
        stop();
	}
	public void trackResumeEvent() {
		LogManager.log(LOG_TAG, "trackResumeEvent");
        if( !mEnabledReporting ) return;
        // Restarting after a pause reloads metadata without calling play() again.
        restartPlayingContentOrAd();
	}
    private void restartPlayingContentOrAd() {
        if( isAdPlaying ) {
            // Reloads the remembered ad's metadata without calling play(); playAd returns early if
            // no ad was ever started.
            playAd(latestAd);
        }
        else {
            boolean hasUrl = latestContentUrl != null;
            if( hasUrl ) {
                // Passing false skips play(), so only the content metadata is loaded again.
                playContent(latestContentUrl, false);
            }
        }
    }
	public void trackFinish() {
		LogManager.log(LOG_TAG, "trackFinish");
        if( !mEnabledReporting ) return;
        stop();
        // stop() comes first so the running session is stopped before end() closes it; end() is
        // sent even if the engine was already stopped.
        end();
	}
	/**
	 * Unlike most track* methods, the background, foreground and stop events ignore
	 * mEnabledReporting.
	 */
	public void trackSendToBackground() {
		LogManager.log(LOG_TAG, "trackSendToBackground");
        stop();
	}
	public void trackSendToForeground() {
		LogManager.log(LOG_TAG, "trackSendToForeground");
        restartPlayingContentOrAd();
	}
	public void trackOnDestroy() {
		LogManager.log(LOG_TAG, "trackOnDestroy");
        onDestroy();
	}
	public void trackError(String error) {
		LogManager.error(LOG_TAG, "trackError: " + error);
        if( !mEnabledReporting ) return;
		stop();
	}


    // ------------ Ads ------------

    public void prerollsOnVod() {
        // Turns on the content-playhead gate in setPlayheadPosition for VOD streams.
        this.prerollsOnVod = true;
    }

    public void onAdsStarted(AdsInfo adInfo) {
        // A null ad is ignored and leaves latestAd unchanged, so a later resume still refers to
        // the previous ad.
        if( adInfo == null ) return;
        LogManager.log(LOG_TAG, "onAdsStarted() " + adInfo);
        latestAd = adInfo;
        playAd(latestAd);
    }
	public void onAdsPaused() {
        LogManager.log(LOG_TAG, "onAdsPaused()");
        stop();
    }
    public void onAdsResumed() {
        LogManager.log(LOG_TAG, "onAdsResumed()");
        playAd(latestAd);
	}
	public void onAdsEnded() {
        LogManager.log(LOG_TAG, "onAdsEnded()");
        stopAds();
	}

    private void stopAds() {
        // Guarding on isAdPlaying keeps an ad error after onAdsEnded from sending a second stop.
        if( isAdPlaying ) {
            isAdPlaying = false;
            stop();
        }
    }

    public void onAdBreakEnded() {
        LogManager.log(LOG_TAG, "onAdBreakEnded()");
        hasAdPlayed = true;
    }
	public void onAdsTrackProgress(int percentCompleted) {
        LogManager.log(LOG_TAG, "onAdsTrackProgress() " + AdsHelper.translateProgressCode(percentCompleted) + "%");
	}
	public void onAdsInitialized() {
        LogManager.log(LOG_TAG,"onAdsInitialized()");
	}
    public void onAdsPlayheadUpdate(int currentPlayheadSeconds) {
        // Sent as an ad playhead, so it is accepted only while isAdPlaying is true.
        setPlayheadPosition(currentPlayheadSeconds, true);
	}
	public void onAdsLoaded(AdsCount adsCount) {
        LogManager.log(LOG_TAG,"onAdsLoaded() " + adsCount);
	}
    public void onAdsError(String error) {
        LogManager.error(LOG_TAG,"onAdsError: " + error);
        stopAds();
    }
    public void onPauseContentRequested() {
        LogManager.log(LOG_TAG,"onPauseContentRequested()");
        stop();
    }
    public void onResumeContentRequested() {
        LogManager.log(LOG_TAG,"onResumeContentRequested()");
        // Content measurement is stopped here; the next content playhead or play event restarts
        // it.
        stop();

        // loadMetadata is invoked again only after preroll ads
        boolean comingFromPreroll = latestPlay.wasAnAd() && latestAd.isPreroll();
        if( comingFromPreroll ) {
            LogManager.log(LOG_TAG, "Just finished a preroll and will start content, invoking loadMetadata(content) again");
            loadContentMetadata();
        }
    }


    // ------------ arbitrary JSON building ------------

    private String buildConfigJson() {
        NielsenAppData nielsenAppData = data.getAppData();

        // Goes through the same mandatory-value check as the metadata, so the AppSdk configuration
        // is built in the same way.
        return getDataJson(nielsenAppData);
    }


    // ------------ play ad ------------

    private void playAd(AdsInfo adInfo) {
        if( adInfo == null ) return;

        // Resetting to -1 lets the ad's first playhead be sent even if it equals the last content
        // position.
        previousPlayhead = -1;
        isAdPlaying = true;
        latestPlay = LatestPlay.AD;
        // Marking the engine as running lets ad playheads through and lets a later stop() reach
        // the SDK.
        isEngineStopped = false;

        String metadataJson = getAdMetadata(adInfo);
        loadMetadata(metadataJson);
    }

    private String getAdMetadata(AdsInfo adInfo) {
        // The shared ad data object is changed in place, so "type" and "assetid" stay in it for
        // later ads.
        NielsenAdData nielsenAdData = data.getAdData();

        if( adInfo != null ) {
            nielsenAdData.addValue("type", "ad");
            nielsenAdData.addValue("assetid", adInfo.adId);
        }

        return getDataJson(nielsenAdData);
    }


    // ------------ play content ------------
    private void playContent(String streamUrl, boolean invokePlay) {
        // Rejecting a null or empty URL leaves all playback state unchanged.
        if( streamUrl == null || streamUrl.isEmpty() ) {
            LogManager.error(LOG_TAG, "playContent() with null or empty streamUrl");
            return;
        }

        previousPlayhead = -1;
        latestPlay = LatestPlay.CONTENT;
        // Stored before play() so that resume and foreground events can restart this stream.
        latestContentUrl = streamUrl;
        isEngineStopped = false;

        if( invokePlay ) {
            String channelInfoJson = getContentChannelInfo(streamUrl);
            LogManager.log(LOG_TAG, "CONTENT channelInfoJson -> " + UtilsParser.prettyPrint(channelInfoJson));
            play(channelInfoJson);
        }

        loadContentMetadata();
    }

    private void loadContentMetadata() {
        // Content metadata is never loaded while an ad is marked as playing.
        if( isAdPlaying ) return;
        String metadataJson = getContentMetadata();
        loadMetadata(metadataJson);
    }

    private String getContentChannelInfo(String streamUrl) {
        Map<String,String> map = new LinkedHashMap<String, String>();

        // Falls back to the stream URL as the channel name when the app data has no non-empty
        // channelName.
        String channelName = data.getAppData().getValue("channelName");
        if( channelName == null || channelName.isEmpty() ) {
            channelName = streamUrl;
        }

        addValue("channelName", channelName, map);

        return UtilsParser.mapToJson(map);
    }

    private String getContentMetadata() {
        NielsenContentData contentData = getNielsenContentData();
        return getDataJson(contentData);
    }

    private NielsenContentData getNielsenContentData() {
        NielsenContentData contentData = data.getContentData();

        // Live streams are flagged on the shared content data before the JSON is built.
        if( mVideoPlayerView.isLive() ) {
            contentData.setLive();
        }

        return contentData;
    }

    private String getDataJson(GenericData data) {
        Map<String,String> map = new LinkedHashMap<String, String>();

        // Content defaults are added before the mandatory check, so the check sees them, and
        // before addValues copies everything into the ordered map.
        setValuesToContentData(data);
        // NIELSEN_NULL and LOG_TAG go to the inherited check used for mandatory keys that are
        // missing.
        checkMissingMandatoryValues(data, LOG_TAG, NIELSEN_NULL);
        addValues(data, map);

        return UtilsParser.mapToJson(map);
    }

    private void setValuesToContentData(GenericData nielsenValues) {
        // Only content data gets these defaults; ad and app data pass through unchanged.
        if ( nielsenValues instanceof NielsenContentData) {
            nielsenValues.addValue("type", "content");
            int length = mVideoPlayerView.getTimelineDuration();
            // Uses putValue, not addValue, so the length is taken from the current timeline
            // duration on each call; for example, 600 becomes "600".
            nielsenValues.putValue("length", length + "");

            // adloadtype is "2" for VOD and "1" for live streams.
            String adloadtype = "2";
            if( mVideoPlayerView.isLive() ) {
                adloadtype = "1";
            }
            nielsenValues.addValue("adloadtype", adloadtype);
        }
    }

    /**
     * Sends the cue-point data as ad metadata in the "ocrtag" key with type "ad", using the
     * JSONObject overload of loadMetadata.
     */
    public void loadDarTag(String darCuePointData) {
        LogManager.log(LOG_TAG, "loadDarTag -> " + darCuePointData);
        Map<String,String> map = new LinkedHashMap<String, String>();
        map.put("type" , "ad");
        map.put("ocrtag" , darCuePointData);
        JSONObject json = new JSONObject(map);

        loadMetadata(json);
    }
}
