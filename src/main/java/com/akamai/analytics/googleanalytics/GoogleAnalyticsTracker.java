/*
 * Reports video playback and caption-settings activity to Google Analytics through a single
 * tracker. init resolves a tracking ID, from this tracker's data or else from the global Config,
 * and creates the tracker; cleanup drops it. The tracker and the play and buffering start times
 * are static, so every instance shares them. Playback and settings calls pass through
 * sendHiddenEvent, which does nothing while reporting is disabled or no tracker exists. Pause and
 * rebuffer-stop events report elapsed milliseconds measured from the matching play or
 * rebuffer-start call.
 */
package com.akamai.analytics.googleanalytics;

import com.akamai.analytics.AnalyticsTracker;
import com.akamai.config.Config;
import com.akamai.config.data.GoogleAnalyticsData;
import com.akamai.media.VideoPlayerView;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that uses GoogleAnalytics for collecting user analytics.
 */
public class GoogleAnalyticsTracker extends AnalyticsTracker<GoogleAnalyticsData> {
    private final static String LOG_TAG = "GoogleAnalyticsTracker";
    public static final String VERSION = "6.111.e8";

    public static final String APPLICATION_VERSION = "ak_sdk_app_version";

    // ----------------- available axis
    public static final String AD_ENABLE = "ak_sdk_ad_enable_preroll";

    public static final String CLIP_TITLE = "ak_sdk_clip_title";
    public static final String CLIP_DURATION = "ak_sdk_clip_duration";
    public static final String CLIP_IS_LIVE = "ak_sdk_clip_type";

    // ----------------- available custom metrics
    public static final String BUFFER_COUNT = "ak_sdk_rebuffers_count";
    public static final String BUFFER_TIME = "ak_sdk_rebuffers_time";
    public static final String PAUSE_COUNT = "ak_sdk_pause_count";
    public static final String PLAY_TIME = "ak_sdk_play_time";

    // ----------------- available events
    public static final String PLAY_CONTROL_EVENT = "ak_sdk_play_event";
    public static final String ERROR_EVENT = "ak_sdk_error_event";

    // ----------------- subtitle events
    public static final String SETTINGS_EVENT = "app_captions_display";
    public static final String PRESET_CATEGORY = "ak_sdk_app_captions_preset";
    public static final String FONT_SIZE = "ak_sdk_app_captions_fontsize";

    public static final String FONT_NAME_CHANGED_ROOT_NODE = "ak_sdk_app_captions_fontname";

    public static final String TEXT_STYLE_CHANGED_ROOT_NODE = "ak_sdk_app_captions_textstyle";

    public static final String SCROLLING_ROOT_NODE = "ak_sdk_app_captions_scrolling";

    public static final String TEXT_SCREEN_POSITION_ROOT_NODE = "ak_sdk_app_captions_textposition";

    public static final String TEXT_COLOR = "ak_sdk_app_captions_textcolor";

    public static final String BACKGROUND_COLOR = "ak_sdk_app_captions_backgroundcolor";

    public static final String WINDOW_COLOR = "ak_sdk_app_captions_windowcolor";

    public static final String NEW_ACTIVITY_CATEGORY = "ak_sdk_app_window_opened";

    public static final String PLAY_CONTROL_EVENT_PLAY = "play";
    public static final String PLAY_CONTROL_EVENT_PAUSE = "pause";
    public static final String PLAY_CONTROL_EVENT_END = "end";
    public static final String SETTINGS_EVENT_DISABLED = "disabled";
    public static final String SETTINGS_EVENT_ENABLED = "enabled";
    // Event category
    public static final String PLAY_CONTROL_CATEGORY = "ak_sdk_play_cat";
    public static final String SETTINGS_CATEGORY = "ak_sdk_settings_category";

    /**
     * Static, so each instance's init or cleanup replaces or clears the tracker that all instances
     * use; while it is null every send call is silently skipped.
     */
    private static Tracker mTracker;
    /**
     * Set by trackStartPlaying and trackPlayEvent and read by trackPauseEvent to compute play
     * time; it is never cleared, so a later pause measures from the most recent play.
     */
    private static Date _lastPlayTime = null;
    /**
     * Non-null only between trackStartRebuffering and the next trackStopRebuffering.
     */
    private static Date _lastStartBufferingTime = null;

    /**
     * Passes no player view to the base class, for tracking that is not tied to a player.
     */
    public GoogleAnalyticsTracker(GoogleAnalyticsData data) {
        super(null, data, LOG_TAG, VERSION);
    }

    public GoogleAnalyticsTracker(VideoPlayerView videoPlayerView, GoogleAnalyticsData data) {
        super(videoPlayerView, data, LOG_TAG, VERSION);
    }

    /**
     * Wraps the single name/value pair in a map and sends it as is, with no hit type added;
     * setAdLabel below builds the identical payload.
     */
    public void setContentLabel(String name, String value) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(name, value);
        send(parameters);
    }

    public void setContentLabels(Map<String, String> labels) {
        send(labels);
    }

    public void setAdLabel(String name, String value) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(name, value);
        send(parameters);
    }

    public void setAdLabels(Map<String, String> labels) {
        send(labels);
    }

    /**
     * A null tracker means init found no usable tracking ID or cleanup has run, and the hit is
     * dropped.
     */
    private void send(Map<String, String> m) {
        if (mTracker != null) {
            mTracker.send(m);
        }
    }

    @Override
    protected void init() {
        // The tracker's own tracking ID wins; only when it is null and Config has Google Analytics
        // data is the Config ID used, and that may also be null.
        String gaTrackingId;
        if (data.getTrackingId() == null && Config.getConfig().googleAnalyticsData != null) {
            gaTrackingId = Config.getConfig().googleAnalyticsData.getTrackingId();
        } else {
            gaTrackingId = data.getTrackingId();
        }
        // Both a null and an empty ID leave the tracker null, which turns every later send into a
        // no-op.
        if (gaTrackingId != null && gaTrackingId.length() > 0) {
            mTracker = GoogleAnalytics.getInstance(getOwner()).getTracker(gaTrackingId);

            LogManager.log(LOG_TAG, "GoogleAnalytics tracking ID: " + gaTrackingId);
        } else {
            mTracker = null;
        }
    }

    @Override
    protected GoogleAnalyticsData loadDataFromConfig() {
        GoogleAnalyticsData configGaData = Config.getConfig().googleAnalyticsData;
        if (configGaData == null) {
            return null;
        }
        String trackingId = configGaData.getTrackingId();
        if (trackingId == null) {
            return null;
        }

        GoogleAnalyticsData gaData = new GoogleAnalyticsData();
        gaData.setTrackingId(trackingId);

        return gaData;
    }

    @Override
    protected void cleanup() {
        mTracker = null;
    }

    @Override
    public void onListenerRegistered() {
    }

    @Override
    public void onAdsInitialized() {
        LogManager.log(LOG_TAG, "onAdsInitialized()");
    }

    /**
     * Looks up the library's VERSION constant through Utils by class and field name, returning
     * "UNKNOWN_VERSION" when the lookup gives null.
     */
    public String getExternalLibVersion() {
        String name = Utils.getFieldName("com.google.analytics.tracking.android.AnalyticsConstants", "VERSION");
        if (name == null) {
            return "UNKNOWN_VERSION";
        }
        return name;
    }

    @Override
    public void trackStartPlaying(int durationValue, boolean isLive, String streamUrl) {
        if (!mEnabledReporting) {
            return;
        }

        if (mTracker != null) {
            mTracker.send(MapBuilder.createAppView().set(Fields.customDimension(1), String
                    .valueOf(durationValue)).build());
        }
        _lastPlayTime = new Date();
    }

    /**
     * Sends an app view with the given screen name; nothing is sent when reporting is disabled or
     * there is no tracker.
     */
    public void trackOnStart(String screenName) {
        if (!mEnabledReporting) {
            return;
        }

        // "&cd" is the screen name parameter
        if (mTracker != null) {
            mTracker.send(MapBuilder.createAppView().set("&cd", screenName).build());
        }
    }

    /**
     * Sends a pause event and then, if a play time is recorded, a second event whose label is the
     * milliseconds played. For example, a pause 4500 ms after trackPlayEvent sends "4500".
     */
    public void trackPauseEvent() {
        if (!mEnabledReporting) {
            return;
        }

        sendHiddenEvent(PLAY_CONTROL_CATEGORY, PLAY_CONTROL_EVENT, PLAY_CONTROL_EVENT_PAUSE);

        if (null != _lastPlayTime) {
            Date pauseDate = new Date();
            sendHiddenEvent(PLAY_CONTROL_CATEGORY, PLAY_TIME, Long.toString(pauseDate.getTime() -
                    _lastPlayTime.getTime()));
        }
    }

    /**
     * The timestamp is updated even while reporting is disabled, because only sendHiddenEvent
     * checks the flag, so a pause after re-enabling still measures from this play.
     */
    public void trackPlayEvent() {
        _lastPlayTime = new Date();
        sendHiddenEvent(PLAY_CONTROL_CATEGORY, PLAY_CONTROL_EVENT, PLAY_CONTROL_EVENT_PLAY);
    }

    /**
     * Stopping is reported exactly like a pause, including the play-time event.
     */
    public void trackStopPlaying() {
        trackPauseEvent();
    }

    public void trackFinish() {
        sendHiddenEvent(PLAY_CONTROL_CATEGORY, PLAY_CONTROL_EVENT, PLAY_CONTROL_EVENT_END);
    }

    public void trackError(String err) {
        sendHiddenEvent(PLAY_CONTROL_CATEGORY, ERROR_EVENT, err);
    }

    /**
     * Only records the start time; nothing is sent until trackStopRebuffering.
     */
    public void trackStartRebuffering() {
        if (!mEnabledReporting) {
            return;
        }

        // Remembered so that trackStopRebuffering can report the buffering time
        _lastStartBufferingTime = new Date();
    }

    public void trackStopRebuffering() {
        if (!mEnabledReporting) {
            return;
        }

        // Without a prior trackStartRebuffering there is no start time, and nothing is sent.
        if (null != _lastStartBufferingTime) {
            // Buffering notifications are logged as events
            HashMap<String, String> buffDict = new HashMap<String, String>();
            Date stopDate = new Date();
            long time = stopDate.getTime() - _lastStartBufferingTime.getTime();

            String timeStr = Long.toString(time);
            buffDict.put(BUFFER_TIME, timeStr);

            // Reports the buffering length in milliseconds as the event label; a stop 800 ms after
            // the start sends "800".
            sendHiddenEvent(PLAY_CONTROL_CATEGORY, BUFFER_TIME, timeStr);

            // Cleared so that a second stop without a new start sends nothing instead of reusing
            // the old start time.
            _lastStartBufferingTime = null;

        }
    }

    public void trackSubtitlesDisabled() {
        sendHiddenEvent(SETTINGS_CATEGORY, SETTINGS_EVENT, SETTINGS_EVENT_DISABLED);
    }

    public void trackSubtitlesEnabled() {
        sendHiddenEvent(SETTINGS_CATEGORY, SETTINGS_EVENT, SETTINGS_EVENT_ENABLED);
    }

    public void trackTextSizeChanged(int newTextSize) {
        sendHiddenEvent(SETTINGS_CATEGORY, FONT_SIZE, Integer.toString(newTextSize));
    }

    public void trackScreenPositionChanges(String newScreenPosition) {
        sendHiddenEvent(SETTINGS_CATEGORY, TEXT_SCREEN_POSITION_ROOT_NODE, newScreenPosition);
    }

    public void trackTextStyleChanges(String newTextStyle) {
        sendHiddenEvent(SETTINGS_CATEGORY, TEXT_STYLE_CHANGED_ROOT_NODE, newTextStyle);
    }

    public void trackFontChanges(String newFontName) {
        if (!mEnabledReporting) {
            return;
        }

        sendHiddenEvent(SETTINGS_CATEGORY, FONT_NAME_CHANGED_ROOT_NODE, newFontName);
    }

    public void trackScrollingChanges(String newScrollingType) {
        sendHiddenEvent(SETTINGS_CATEGORY, SCROLLING_ROOT_NODE, newScrollingType);
    }

    /**
     * Masking keeps only the low 24 RGB bits and drops alpha. For example, 0xFF00FF00 becomes
     * 0x00FF00 and is sent as "#00FF00". The same formatting applies to the background and font
     * colours below.
     */
    public void trackWindowColorChanges(int newWindowColor) {
        //window color = windowColor & 0xffffff
        sendHiddenEvent(SETTINGS_CATEGORY, WINDOW_COLOR, String.format("#%06X", (0xFFFFFF & newWindowColor)));
    }

    public void trackBackgroundColorChanges(int newBackgroundColor) {
        sendHiddenEvent(SETTINGS_CATEGORY, BACKGROUND_COLOR, String.format("#%06X", (0xFFFFFF & newBackgroundColor)));
    }

    public void trackFontColorChanges(int newFontColor) {
        sendHiddenEvent(SETTINGS_CATEGORY, TEXT_COLOR, String.format("#%06X", (0xFFFFFF & newFontColor)));
    }

    public void trackPresetChanges(String newPresetType) {
        sendHiddenEvent(SETTINGS_CATEGORY, PRESET_CATEGORY, newPresetType);
    }

    /**
     * Maps the arguments onto the Google Analytics event category, action and label, with no
     * numeric value. Every track method that sends an event goes through here, so this reporting
     * check covers them all.
     */
    private void sendHiddenEvent(String parentCategory, String category, String value) {
        if (!mEnabledReporting) {
            return;
        }

        if (mTracker != null) {
            mTracker.send(MapBuilder.createEvent
                    (parentCategory, category, value, null).build());
        }
    }
}
