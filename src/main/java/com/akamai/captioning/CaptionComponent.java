/*
 * Renders subtitles over a VideoPlayerViewExo and chooses which caption track and rendition the
 * player shows. setVideoPlayerView attaches a player view: it registers this component as event
 * listener and text output, then pushes the stored track and format indexes; detaching undoes
 * these steps. A language request from loadCaptionsLanguage is matched against the player's
 * data-track map. If no track matches yet, the language is kept in previousLanguage and retried on
 * the started and pause-requested player events. Ad callbacks hide the view while an ad plays and
 * show it again afterwards, but only if captioning is enabled.
 */
package com.akamai.captioning;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.akamai.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.text.webvtt.WebvttSubtitle;
import com.akamai.exoplayer2.ui.SubtitleView;
import com.akamai.exoplayer2.util.Util;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CaptionComponent extends SubtitleView implements ICaptionComponent, IPlayerEventsListener, TextRenderer.Output, IAdsComponentListener {
    public static final String VERSION = "6.111.e8";
    public static final String LOG_TAG = CaptionComponent.class.getSimpleName();
    private static final String METHOD_NOT_IMPLEMENTED = "() method not implemented in this version";
    /**
     * Attached player view, or null. Every player call is guarded by a null check, so indexes set
     * while detached are only stored, and enableCurrentCCs applies them on the next attach.
     */
    private VideoPlayerViewExo exo;
    private boolean isEnabled;
    /**
     * -1 means no explicit choice; enableCurrentCCs skips pushing -1, which lets the player keep
     * its own default for the field.
     */
    private int trackIndex;
    private int formatIndex;
    /**
     * While true, every position update raises this view above its siblings; only
     * disableAutomaticBringToFront clears it.
     */
    private boolean bringToFrontEnabled;

    public boolean isCCEnabled() {
        return isEnabled;
    }


    public CaptionComponent(Context context) {
        super(context);
        exo = null;
        isEnabled = false;
        trackIndex = -1;
        formatIndex = -1;
        bringToFrontEnabled = true;
        // init resets the sidecar subtitle state held statically in HlsMasterPlaylist, so a new
        // component does not pick up a url stored by an earlier one.
        init();
    }

    public CaptionComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        exo = null;
        isEnabled = false;
        trackIndex = -1;
        formatIndex = -1;
        bringToFrontEnabled = true;
        init();
    }

    private void init() {
        Utils.checkModuleVersion(LOG_TAG, VERSION);
        setUserDefaultStyle();
        setUserDefaultTextSize();
        // reset sidecar subtitle url detected in main playlist
        HlsMasterPlaylist.resetSidecarSubtitles();
        HlsMasterPlaylist.setSidecarSubtitlesUrl(null);
    }

    @TargetApi(19)
    public boolean isCaptioningManagerEnabled() {
        if (Util.SDK_INT < 19) {
            return false;
        }
        final CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        final boolean enabled = captioningManager.isEnabled();

        LogManager.log(LOG_TAG, "CaptioningManager.isEnabled() " + (String.valueOf(enabled).toUpperCase()));
        return enabled;
    }

    @Override
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // The sidecar reset runs before the identity check, so attaching the same view again still
        // clears a url stored by loadExternalM3u8Resource.
        invalidate();
        // cleanup data
        HlsMasterPlaylist.resetSidecarSubtitles();
        HlsMasterPlaylist.setSidecarSubtitlesUrl(null);
        // The same view already has this component registered; returning here avoids registering
        // it a second time.
        if (exo == videoPlayerView) {
            return;
        }
        if (exo != null) {
            // The old view is detached first so it stops delivering cues here and drops the
            // selected indexes before exo is replaced.
            disablePreviousCCs();
            exo = null;
        }
        if (videoPlayerView == null) {
            return;
        }

        // Only the Exo view can deliver text cues. For any other view exo stays null, and later
        // caption calls become no-ops or logged errors.
        if (videoPlayerView instanceof VideoPlayerViewExo) {
            exo = (VideoPlayerViewExo) videoPlayerView;
            enableCurrentCCs();
        } else {
            LogManager.error(LOG_TAG, "Close Captioning not available in mode " + videoPlayerView.getClass().getSimpleName());
        }

    }

    /**
     * Requires exo to be non-null. The listener and text output are registered before the indexes
     * are pushed, so the selection is applied on a view that already reports to this component.
     */
    private void enableCurrentCCs() {
        exo.addEventsListener(this);
        exo.setTextRendererOutput(this);
        exo.enableCloseCaptions();
        if (trackIndex != -1) {
            exo.setTrackIndex(trackIndex);
        }
        if (formatIndex != -1) {
            exo.setFormatIndex(formatIndex);
        }
        // else exo will choose default format for this local profile
    }

    private void disablePreviousCCs() {
        exo.clearTextOutput(this);
        exo.removeEventsListener(this);
        exo.setTrackIndex(-1); // disable option
        exo.setFormatIndex(-1);
    }

    /*
    * track index is used to identify a group of equivalent renditions
    * (captions in the same language). This could correspond with audio track,
    * but could be other track group (video)
    * */
    public void setTrackIndex(int trackIndex) {
        // An unchanged value returns early and never reaches the player. setTrackIndexes has no
        // such check and always forwards both values.
        if (trackIndex == this.trackIndex) {
            return; // do nothing
        }
        this.trackIndex = trackIndex;
        if (exo == null) {
            return;
        }
        exo.setTrackIndex(this.trackIndex );
    }
    /*
    * format index is used to identify a rendition of caption stream
    * in a given language
    * */
    public void setFormatIndex(int formatIndex) {
        if (formatIndex == this.formatIndex) {
            return; // do nothing
        }
        this.formatIndex = formatIndex;
        if (exo == null) {
            return;
        }
        exo.setFormatIndex(this.formatIndex );
    }
    /*
    * set track and format indexes simultaneously
    * */
    public void setTrackIndexes(int trackIndex, int formatIndex) {
        LogManager.log(LOG_TAG, "setTrackIndexes (" + trackIndex + ", " + formatIndex + ")");
        this.trackIndex = trackIndex;
        this.formatIndex = formatIndex;
        if (exo == null) {
            return;
        }
        exo.setTrackIndexes(this.trackIndex, formatIndex);
    }

    /*
    * Utility function, returns all data tracks of type caption
    * indexed by track and format index
    * */
    public Map<Pair<Integer,Integer>,String> getDataTracks() {
        if (exo == null) {
            return new HashMap<>();
        }
        return exo.getDataTracks();
    }

    public void sideloadCaptions(SideloadedCaptionsData[] sideloadedCaptions, int index) {
        // An index at or past the array length is ignored without error. The array itself must be
        // non-null.
        if (index >= sideloadedCaptions.length) {
            return;
        }
        SideloadedCaptionsData caption = sideloadedCaptions[index];
        loadExternalVTTResource(caption.getLanguageName(), caption.getLanguageIdentifier(), caption.getUrl());
    }

    /**
     * This overload takes prebuilt data, does no url check and leaves captioning visibility
     * unchanged, unlike the public String overload.
     */
    private void loadExternalVTTResource(SideloadedCaptionsData srcData) {
        LogManager.log(LOG_TAG, "loadExternalVTTResource() " + srcData);
        if (exo == null) {
            LogManager.error(LOG_TAG, "loadExternalVTTResource() failed, not using " + VideoPlayerViewExo.class.getSimpleName() + " mode");
            return;
        }
        exo.loadExternalVTTResource(srcData);
        HlsMasterPlaylist.setSidecarSubtitlesUrl(null);
    }

    @Override
    public void loadExternalVTTResource(String languageName ,String languageIdentifier, String url) {
        LogManager.log(LOG_TAG, "loadExternalVTTResource() " + url + " id " + languageIdentifier + " name " + languageName);
        if (exo == null) {
            LogManager.error(LOG_TAG, "loadExternalVTTResource() failed, not using " + VideoPlayerViewExo.class.getSimpleName() + "mode");
            return;
        }
        if (!isVtt(url)) {
            throw new IllegalArgumentException("loadExternalVTTResource() expects a .vtt file, got " + url);
        }
        final SideloadedCaptionsData sideloadedCaptionsData = new SideloadedCaptionsData(languageName, languageIdentifier, url, "text/vtt");
        exo.loadExternalVTTResource(sideloadedCaptionsData);
        // Clears the shared sidecar url, so a value stored earlier by loadExternalM3u8Resource no
        // longer remains alongside the sideloaded file.
        HlsMasterPlaylist.setSidecarSubtitlesUrl(null);
        // Loading a file also makes the captions visible, even if they were disabled before.
        enableCaptioning(true);
    }

    private boolean isVtt(String url) {
        return url.contains("vtt");
    }
    private boolean isM3u8(String url) {
        return true;
    }

    @Override
    public void enableCaptioning(boolean enable) {
        this.isEnabled = enable;
        // Turning captions off drops a language request still waiting for its tracks.
        if (!enable) {
            previousLanguage = null;
        }
        // GONE rather than INVISIBLE, so a disabled caption view takes no layout space.
        int visibility = (isEnabled)? VISIBLE: GONE;
        setVisibility(visibility);
    }

    @Override
    public void loadExternalM3u8Resource(String url) {
        LogManager.log(LOG_TAG, "loadExternalM3u8Resource() " + url);
        if (exo == null) {
            LogManager.error(LOG_TAG, "loadExternalM3u8Resource() failed, not using " + VideoPlayerViewExo.class.getSimpleName() + "mode");
            return;
        }
        if (!isM3u8(url)) {
            throw new IllegalArgumentException("loadExternalM3u8Resource() expects an .m3u8 file, got " + url);
        }
        // The url is not sent to the player. It is stored statically in HlsMasterPlaylist, where
        // the playlist code can read it.
        HlsMasterPlaylist.setSidecarSubtitlesUrl(url);
    }
    /**
     * Language request still waiting for a matching track. It is cleared when isCCTrackSelected
     * succeeds and when captioning is turned off.
     */
    private String previousLanguage = null;
    /**
     * Static, so it is shared by all instances. It holds the result of the latest
     * validateCaptionsAvailable call from any instance, and a LOADING event from any attached
     * player resets it.
     */
    private static boolean hasCaptions = false;

    public static boolean hasCaptions() {
        return hasCaptions;
    }

    /*
    * enable/disable captions and select a specific language (track/format pair)
    * language argument must be present according to ISO3, but it also accepts
    * a two letter language tag for convenience (in such case, first available option
    * for that language is selected)
    *
    * returns true if the tracks were setup correctly
    * */
    public boolean loadCaptionsLanguage(boolean captionsEnabled, String language) {
        // Validation runs even when disabling, so hasCaptions reflects the language's availability
        // in both cases.
        enableCaptioning(captionsEnabled);
        validateCaptionsAvailable(language);
        if (!captionsEnabled) {
            return false;
        }
        // The language is remembered before the lookup. On success isCCTrackSelected clears it
        // again; otherwise the pending request is retried on later player events.
        previousLanguage = language;
        return isCCTrackSelected(language);
    }

    /**
     * Returns true once a matching pair has been pushed to the player. When a pending request
     * succeeds, previousLanguage is cleared first and captions are shown again, so later events do
     * not select the track a second time.
     */
    private boolean isCCTrackSelected(String language) {
        if (exo == null) {
            return false;
        }
        Pair<Integer, Integer> trackPair = getTrackPair(language);
        if (trackPair != null) {
            setTrackIndexes(trackPair.first, trackPair.second);
            if (previousLanguage != null) {
                previousLanguage = null;
                enableCaptioning(true);
            }
            return true;
        }
        return false;
    }

    public boolean validateCaptionsAvailable(String language) {
        // getTrackPair turns any exception into null, so a failed lookup is reported here as no
        // captions.
        hasCaptions = getTrackPair(language) != null;
        return hasCaptions;
    }

    private Pair<Integer, Integer> getTrackPair(String language) {
        if (exo == null) {
            return null;
        }
        Map<Pair<Integer,Integer>,String> dataTracks  = getDataTracks();
        try {
            boolean isLive = exo.isLive();
            // Live streams ignore the language and take the first key in the map's iteration
            // order. On-demand streams match the language by prefix.
            return isLive ? firstKey(dataTracks) : findKeyStartsWith(dataTracks, language);
        }
        catch (Exception ex) {
            LogManager.error(LOG_TAG, ex);
        }
        return null;
    }


    /**
     * Case-insensitive prefix match. For example, "EN" matches both "eng" and "en-US". When
     * several entries match, the first one in the map's iteration order is returned.
     */
    private Pair<Integer, Integer> findKeyStartsWith(Map<Pair<Integer, Integer>, String> m,
                                                     String text) {
        if (m == null) {
            return null;
        }
        if (text == null) {
            return null;
        }
        text = text.toLowerCase();
        for(Pair<Integer, Integer> key: m.keySet()) {
            String captionLanguage = m.get(key);
            if (captionLanguage.toLowerCase().startsWith(text)) {
                return key;
            }
        }
        return null;
    }

    private Pair<Integer, Integer> firstKey(Map<Pair<Integer, Integer>, String> m) {
        if (m == null) {
            return null;
        }
        Iterator<Pair<Integer, Integer>> it = m.keySet().iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }


    /**
     * The scale is multiplied by 5 and applied in sp, so 2.0 gives 10 sp and 3.2 gives 16 sp.
     */
    @Override
    public void setTextSize(float fontScale) {
        // the given scale is multiplied by a fixed factor and applied in sp
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontScale * 5f);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        // Changes the inherited style object in place; no invalidate is called here.
        style.foregroundColor = color;
    }

    @Override
    public void setTextBackgroundColor(@ColorInt int color) {
        LogManager.error(LOG_TAG, "setTextBackgroundColor" + METHOD_NOT_IMPLEMENTED);
    }


    public void setBackgroundColor(@ColorInt int color) {
        LogManager.error(LOG_TAG, "setBackgroundColor" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Like setTextColor, this writes into the inherited style object without requesting a
        // redraw.
        style.typeface = tf;
    }


    @Override
    public ArrayList<String> getAvailableLanguages() {
        LogManager.error(LOG_TAG, "getAvailableLanguages" + METHOD_NOT_IMPLEMENTED);
        return new ArrayList<>();
    }

    @Override
    public void switchToLanguage(String language) {
        LogManager.error(LOG_TAG, "switchToLanguage" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public String getCurrentLanguage() {
        LogManager.error(LOG_TAG, "getCurrentLanguage" + METHOD_NOT_IMPLEMENTED);
        return "";
    }

    @Override
    public int getIndexByLanguage(String languageId) {
        LogManager.error(LOG_TAG, "getIndexByLanguage" + METHOD_NOT_IMPLEMENTED);
        return -1;
    }

    @Override
    public int getCaptionFormat() {
        LogManager.error(LOG_TAG, "getCaptionFormat" + METHOD_NOT_IMPLEMENTED);
        return -1;
    }

    @Override
    public void setCaptionFormat(int format) {
        LogManager.error(LOG_TAG, "setCaptionFormat" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void setAutomaticLineBreak(boolean value) {
        LogManager.error(LOG_TAG, "setAutomaticLineBreak" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void setScreenPosition(int captionPosition) {
        LogManager.error(LOG_TAG, "setScreenPosition" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void setTextWindowColor(int color) {
        LogManager.error(LOG_TAG, "setTextWindowColor" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void setCaptionTextStyle(int style) {
        LogManager.error(LOG_TAG, "setCaptionTextStyle" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public int getCaptionAnimationMode() {
        LogManager.error(LOG_TAG, "getCaptionAnimationMode" + METHOD_NOT_IMPLEMENTED);
        return -1;
    }

    @Override
    public void setCaptionAnimationMode(int mode) {
        LogManager.error(LOG_TAG, "setCaptionAnimationMode" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void clearCaptionText() {
        LogManager.error(LOG_TAG, "clearCaptionText" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void showAnimatedCaptionText(List<String> linesToShow, int time_ms, int animationMode) {
        LogManager.error(LOG_TAG, "showAnimatedCaptionText" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void showCaptionText(String textToShow) {
        LogManager.error(LOG_TAG, "showCaptionText" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public void showCaptionText(String sTextToShow, int time_ms) {
        LogManager.error(LOG_TAG, "showCaptionText" + METHOD_NOT_IMPLEMENTED);
    }

    @Override
    public boolean onPlayerEvent(int iEventId) {
        if (iEventId == PLAYER_EVENT_TYPE_STARTED) {
            // On start, tracks are likely known, so a pending language request is retried here.
            invalidate();
            if (previousLanguage != null) {
                isCCTrackSelected(previousLanguage);
            }
        } else if (iEventId == PLAYER_EVENT_TYPE_LOADING) {
            // New content is loading, so availability from the previous content no longer applies
            // until validateCaptionsAvailable runs again.
            hasCaptions = false;
        } else if (iEventId == PLAYER_EVENT_TYPE_PAUSE_REQUESTED) {
            // restore the previously requested captions selection
            if (previousLanguage != null) {
                isCCTrackSelected(previousLanguage);
            }
        } else if (iEventId == PLAYER_EVENT_APP_SENT_TO_FOREGROUND) {
            // The condition requires both the static forceVtt flag on HlsPlaylistTracker and
            // enabled captions. The indexes are copied into VideoPlayerViewExo's static fields and
            // captions are shown again.
            if (HlsPlaylistTracker.forceVtt && isEnabled) {
                // force enable captions again, as they won't show previously because content has changed meanwhile
                VideoPlayerViewExo.nTrackIndex = this.trackIndex;
                VideoPlayerViewExo.nFormatIndex = this.formatIndex;
                enableCaptioning(isEnabled);
                return true;
            }
        } else if (iEventId == PLAYER_EVENT_TYPE_POSITION_UPDATE) {
            // Runs on every position update, so the overlay follows the player's size and place as
            // the video moves or resizes.
            setSizeAndPosition();
        }
        return false;
    }

    private void setSizeAndPosition() {
        // The raise runs even while detached, before the exo check.
        if (bringToFrontEnabled) {
            bringToFront();
        }
        if (exo == null) {
            return;
        }
        int width = exo.getScaledWidth();
        int height = exo.getScaledHeight();
        // The view takes the player's scaled size and x/y, so subtitles line up with the scaled
        // video area rather than this view's own layout slot.
        setMeasuredDimension(width, height);
        float x = exo.getX();
        float y = exo.getY();
        setX(x);
        setY(y);
    }

    public void disableAutomaticBringToFront() {
        bringToFrontEnabled = false;
    }

    // 0 = bottom of screen, 1 = half way up the screen.
    public void forceVttVerticalAlignment(float vttVerticalAlignment) {
        // The value goes into a static field of WebvttSubtitle, so it applies to all WebVTT
        // subtitles and not only to this component.
        WebvttSubtitle.forcedVttVerticalAlignment = vttVerticalAlignment;
    }

    @Override
    public boolean onPlayerExtendedEvent(int iInEventType, int extraData, int streamIndex) {
        return false;
    }

    public void show() {
        // Captions return only if enabled, so the end of an ad never reveals captions the user
        // turned off.
        if (isEnabled) {
            setVisibility(VISIBLE);
        }
    }
    public void hide() {
        // Hiding does not change isEnabled, so a later show can restore the previous visibility.
        setVisibility(GONE);
    }

    @Override
    public void onListenerRegistered() {

    }

    @Override
    public void onAdsError(String error) {
        // An ad error means content is shown again, so the captions come back just as they do when
        // an ad ends.
        show();
    }

    @Override
    public void onAdsLoaded(AdsCount count) {

    }

    @Override
    public void onAdsStarted(AdsInfo data) {
        // Captions are hidden while an ad plays over the content.
        hide();
    }

    @Override
    public void onAdsEnded() {
        show();
    }

    @Override
    public void onAdsTapped() {

    }

    @Override
    public void onAdsInitialized() {

    }

    @Override
    public void onAdsPaused() {

    }

    @Override
    public void onAdsResumed() {
        // A resumed ad is playing again, so captions are hidden as they are when an ad starts.
        hide();
    }

    @Override
    public void onAdsTrackProgress(int position) {

    }

    @Override
    public void onResumeContentRequested() {
        // Content playback is resuming after ads, so visibility is restored, subject to isEnabled.
        show();
    }

    @Override
    public void onPauseContentRequested() {

    }

    @Override
    public void onAdsPlayheadUpdate(int timeMs) {

    }

    @Override
    public void onAdBreakStarted() {

    }

    @Override
    public void onAdBreakEnded() {

    }

    @Override
    public void onAdEvent() {

    }
}
