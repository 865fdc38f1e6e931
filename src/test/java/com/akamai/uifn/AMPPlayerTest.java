package com.akamai.uifn;

import static com.akamai.media.ExoPlayback.drag;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp_ui_fn.R;
import com.akamai.amp_yospace.YospaceComponent;
import com.akamai.analytics.akamaimedia.MediaAnalyticsTracker;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.akamai.ima.IMAManager;
import com.akamai.ima.ImaSDK.TrackingVideoView;
import com.akamai.media.ExoPlayback;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.VideoPlayerViewNativeBasic;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.elements.MediaFactory;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.mute.MuteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The example Activity holding the widget; playback runs behind the refused licence, driven through the Exo engine. */
@RunWith(RobolectricTestRunner.class)
public class AMPPlayerTest {
    private ExampleActivity activity;
    private AMPPlayer amp;

    @Before
    public void setUp() {
        MuteHelper.unmute((MediaPlayer) null);
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        amp = activity.player;
    }

    /** What the Exo view's play does once the licence check passes; the engine then reports the stream. */
    static SimpleExoPlayer playBehindLicence(VideoPlayerView view, Timeline timeline, TrackGroup... tracks) {
        MediaResource resource = new MediaResource(ExampleActivity.URL, null);
        new MediaFactory(null).resolve(resource, r -> { });
        return ExoPlayback.play(view, resource, timeline, tracks);
    }

    private <T extends View> T view(int id) {
        return amp.findViewById(id);
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        idle(0);
    }

    @Test
    public void example() {
        VideoPlayerView view = amp.getVideoPlayerView();
        assertTrue(view instanceof VideoPlayerViewExo);
        assertEquals(view, ((VideoPlayerContainer) view(R.id.container)).getVideoPlayer());
        assertEquals(Arrays.asList("LicenseManager(com.akamai.uimobile)", "isLicenseValid(LICENCE): refused"), logs("LicenseManager"));
        assertEquals("play stopped at the licence check", "", view.getStreamUrl());

        SimpleExoPlayer engine = playBehindLicence(view, new Timeline(600000, false, 0));
        assertTrue(logs("SimpleExoPlayer").stream().anyMatch(m -> m.startsWith("setTextOutput com.akamai.captioning.CaptionComponent")));
        assertEquals(View.GONE, amp.getProgressBar().getVisibility());
        assertEquals(R.drawable.pause, icon(R.id.androidsdk_playPauseCtrl));
        assertEquals("10:00", text(R.id.video_duration));
        SeekBar bar = view(R.id.androidsdk_seekbarCtrl);
        assertEquals(600, bar.getMax());
        assertTrue(bar.isEnabled());

        engine.reportPosition(600000);
        idle(0);
        assertEquals(R.drawable.replay, icon(R.id.androidsdk_playPauseCtrl));
        assertEquals(View.VISIBLE, view(R.id.center_panel).getVisibility());

        // The MediaPlayer engine asks its listeners whether to load (event 14); the widget's never veto it
        amp.getVideoPlayerContainer().setDefaultMode(VideoPlayerContainer.MODE_NATIVE_BASIC);
        amp.preparePlayback("http://127.0.0.1/clip.mp4");
        assertTrue(amp.getVideoPlayerView() instanceof VideoPlayerViewNativeBasic);
        assertTrue(amp.getVideoPlayerView().fireEvent(14));
    }

    static TrackGroup text(String language) {
        return new TrackGroup(new Format(language, "text/vtt", -1, -1, -1, -1, language));
    }

    @Test
    public void overlayControls() {
        VideoPlayerView view = amp.getVideoPlayerView();
        playBehindLicence(view, new Timeline(600000, false, 0), text("fre"), text("eng"));
        tap(R.id.androidsdk_playPauseCtrl);
        assertTrue(view.isPaused());
        assertEquals(R.drawable.play, icon(R.id.androidsdk_playPauseCtrl));
        tap(R.id.androidsdk_playPauseCtrl);
        assertFalse(view.isPaused());

        tap(R.id.scrub_forward);
        tap(R.id.scrub_forward);
        assertEquals(20, view.getCurrentStreamPosition());
        assertEquals("00:20", text(R.id.current_position));
        tap(R.id.scrub_back);
        assertEquals(10, view.getCurrentStreamPosition());
        SeekBar bar = view(R.id.androidsdk_seekbarCtrl);
        drag(bar, 0.5f);
        assertEquals(300, view.getCurrentStreamPosition());

        tap(R.id.cc_button);
        assertEquals(View.VISIBLE, amp.getCaptionComponent().getVisibility());
        assertTrue(logs("DefaultTrackSelector").contains("setSelectionOverride 3: 1, 0"));
        tap(R.id.cc_button);
        assertEquals(View.GONE, amp.getCaptionComponent().getVisibility());

        tap(R.id.androidsdk_fullscreenCtrl);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, amp.getLayoutParams().height);
        assertEquals(R.drawable.pause_big, icon(R.id.androidsdk_playPauseCtrl));
        assertEquals(R.drawable.fullscreen_exit, icon(R.id.androidsdk_fullscreenCtrl));
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.pause_big, icon(R.id.androidsdk_playPauseCtrl));
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertFalse(MuteHelper.isMuted());
        assertEquals(600, amp.getLayoutParams().height);
        assertEquals(R.drawable.pause, icon(R.id.androidsdk_playPauseCtrl));
        assertEquals(R.drawable.fullscreen, icon(R.id.androidsdk_fullscreenCtrl));

        tap(R.id.mute_button);
        assertTrue(MuteHelper.isMuted());
        assertEquals(R.drawable.volume_off, icon(R.id.mute_button));
        amp.unMute();
        assertFalse(MuteHelper.isMuted());
        assertEquals(R.drawable.volume_high, icon(R.id.mute_button));

        tap(R.id.share_button);
        tap(R.id.close_player);
        assertEquals(Arrays.asList("button 5", "button 1", "button 0", "button 2", "button 2", "button 2", "button 2",
                "button 4", "button 5", "button 3", "button 6", "button 6", "button 6", "button 6", "button 7", "button 6",
                "button 10", "button 9"), logs("ExampleActivity"));

        // The mini player starts muted, its controls hidden but for the volume button, until the video is touched
        amp.configureVisually(FNPlayerControlsOverlay.State.INLINE_PLAYER, FNPlayerControlsOverlay.Mode.INLINE, false, true);
        amp.preparePlayback(ExampleActivity.URL);
        assertTrue(MuteHelper.isMuted());
        assertEquals(R.drawable.volume_off, icon(R.id.mute_button));
        assertEquals(View.INVISIBLE, view(R.id.center_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.miniplayer_panel).getVisibility());
        amp.unMute();
        assertFalse(MuteHelper.isMuted());
        assertEquals(R.drawable.volume_high, icon(R.id.mute_button));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 300, 0);
        amp.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, view(R.id.center_panel).getVisibility());
    }

    private void rotate(int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        amp.dispatchConfigurationChanged(config);
        idle(0);
    }

    static View find(View root, Class<?> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? root : null;
    }

    @Test
    public void adsAndAnalyticsPluginsAreWiredWhenThePlayerIsCreated() {
        amp.setAdsPlugins(new YospaceComponent(activity, ExampleActivity.URL));
        try {
            amp.prepareStreamWithClientAds(ExampleActivity.URL, "http://127.0.0.1/ad.mp4");
            fail("no plug-in can prepare playback");
        } catch (IllegalStateException expected) {
        }

        IMAManager ima = new IMAManager(activity);
        MediaAnalyticsData data = new MediaAnalyticsData();
        data.setMediaAnalyticsBeacon("http://127.0.0.1/beacon.xml");
        MediaAnalyticsTracker tracker = new MediaAnalyticsTracker(data);
        amp.setPlugins(ima, tracker);
        amp.prepareStreamWithClientAds(ExampleActivity.URL, "http://127.0.0.1/ad.mp4");
        SimpleExoPlayer engine = playBehindLicence(amp.getVideoPlayerView(), new Timeline(60000, false, 0));
        assertEquals(Arrays.asList("requestAds: http://127.0.0.1/ad.mp4"), logs("AdsLoader"));
        TrackingVideoView ad = (TrackingVideoView) find(amp, TrackingVideoView.class);
        shadowOf(ad).setDuration(2000);
        shadowOf(ad).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        assertTrue(amp.isAdPlayingAtCurrentPosition());
        assertEquals(View.INVISIBLE, view(R.id.bottom_panel).getVisibility());
        shadowOf(ad).getOnCompletionListener().onCompletion(null);
        idle(0);
        assertFalse(amp.isAdPlayingAtCurrentPosition());
        assertTrue(engine.getPlayWhenReady());
        List<String> tracked = logs("AkamaiMediaAnalytics");
        assertTrue(tracked.get(6), tracked.get(6).startsWith("handleSessionInit(streamURL=" + ExampleActivity.URL));
        assertTrue(tracked.contains("handleAdStarted({adName=ad.mp4, adType=null, adId=http://127.0.0.1/ad.mp4})"));
        assertTrue(tracked.contains("handleAdComplete()"));

        amp.prepareVodStreamWithServerAds("cms", "vid");
        amp.prepareLiveStreamWithServerAdsAndManifestSuffix("news", "token=1");
        idle(0);
        assertEquals(Arrays.asList("requestStream: StreamRequest{vod cms/vid, suffix=null, adTagParameters={}}",
                "requestStream: StreamRequest{live news, suffix=token=1, adTagParameters={}}"), logs("AdsLoader").subList(1, 3));
        // the analytics session is the app's until a tracker is destroyed
        tracker.onDestroy();
    }

    @Test
    public void errorsReachTheCallbackOncePerException() {
        // the example sets its callback before configure
        SimpleExoPlayer engine = playBehindLicence(amp.getVideoPlayerView(), new Timeline(60000, false, 0));
        engine.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);
        engine.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);
        assertEquals(404, amp.errors().getLastHttpErrorCode());
        engine.reportError(ExoPlaybackException.createForRenderer(new IllegalStateException("decoder")));
        idle(0);
        assertEquals(8, amp.errors().getLastErrorCode());
        amp.preparePlayback("");
        amp.preparePlayback("");
        // a new load (event 14) reports the same exception again
        amp.preparePlayback(ExampleActivity.URL);
        engine = playBehindLicence(amp.getVideoPlayerView(), new Timeline(60000, false, 0));
        engine.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);
        String http404 = "TYPE_SOURCE: " + InvalidResponseCodeException.class.getName() + ": Response code: 404";
        assertEquals(Arrays.asList(http404, "TYPE_RENDERER: java.lang.IllegalStateException: decoder",
                "VIDEO_PLAYER_CONTAINER_ERROR: java.lang.IllegalArgumentException: The media resource has no URL", http404),
                logs("ExampleActivity").stream().filter(m -> !m.startsWith("button")).collect(Collectors.toList()));
    }

    @Test
    public void aSecondPlayerReleasesTheSessionOfTheFirst() {
        MediaSessionCompat first = PlayerManager.mSession;
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // released, it no longer hands media buttons to the first screen's player
        assertNull(read(first.getMediaSession(), "mCallback"));
    }

    @Test
    public void playbackStateIsSavedAndRestored() throws Exception {
        SimpleExoPlayer engine = playBehindLicence(amp.getVideoPlayerView(), new Timeline(600000, false, 0));
        engine.reportPosition(120000);
        tap(R.id.androidsdk_playPauseCtrl);
        AMPPlaybackState saved = amp.savePlaybackState();
        assertEquals(120, saved.getStartPosition());
        assertTrue(saved.isShouldPause());
        assertFalse(saved.isMuted());

        // The app keeps the state (serialized) and restores it on another screen, where it starts paused
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(saved);
        AMPPlaybackState copy = (AMPPlaybackState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        amp = Robolectric.buildActivity(ExampleActivity.class).setup().get().player;
        VideoPlayerView before = amp.getVideoPlayerView();
        assertEquals(R.drawable.pause, icon(R.id.androidsdk_playPauseCtrl));
        amp.restorePlaybackState(copy);
        idle(0);
        assertTrue(before != amp.getVideoPlayerView());
        assertEquals(R.drawable.play, icon(R.id.androidsdk_playPauseCtrl));

        // A stream with server-side ads is prepared again through the ads plug-in
        amp.setAdsPlugins(new IMAManager(activity));
        amp.prepareVodStreamWithServerAds("cms", "vid");
        amp.restorePlaybackState(amp.savePlaybackState());
        idle(0);
        String request = "requestStream: StreamRequest{vod cms/vid, suffix=null, adTagParameters={}}";
        assertEquals(Arrays.asList(request, request), logs("AdsLoader"));
    }
}
