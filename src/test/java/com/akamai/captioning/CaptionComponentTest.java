package com.akamai.captioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.ads.AdsInfo;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.akamai.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.akamai.exoplayer2.text.Cue;
import com.akamai.exoplayer2.text.webvtt.WebvttSubtitle;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The caption view linked, as an app links it, to the Exo view a container makes; the engine runs behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class CaptionComponentTest {
    static final String HOST = "http://127.0.0.1:9/";
    Activity activity;
    FrameLayout root;
    VideoPlayerContainer container;
    VideoPlayerViewExo view;
    MediaResource resource;
    CaptionComponent captions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        container = new VideoPlayerContainer(activity);
        captions = new CaptionComponent(activity);
        root.addView(container);
        root.addView(captions);
        activity.setContentView(root);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource r) {
                resource = r;
            }

            public void onResourceError(ErrorType type, Exception e) {
            }

            public void onVideoPlayerCreated() {
                view = (VideoPlayerViewExo) container.getVideoPlayer();
                captions.setVideoPlayerView(view);
            }
        });
        container.prepareResource(HOST + "vod.m3u8");
    }

    @After
    public void tearDown() {
        HlsPlaylistTracker.forceVtt = false;
        WebvttSubtitle.forcedVttVerticalAlignment = 0;
        VideoPlayerViewExo.nTrackIndex = -1;
        VideoPlayerViewExo.nFormatIndex = -1;
    }

    static Object read(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What VideoPlayerViewExo.play does once the licence check passes; the engine's events are still queued. */
    SimpleExoPlayer startBehindLicence() {
        view.setMediaResource(resource);
        view.fireEvent(9);
        view.fireEvent(22);
        view.fireEvent(14);
        DemoWrapper exo = (DemoWrapper) read(view, "exo");
        exo.setPlayWhenReady(true);
        exo.play(resource, 0);
        return (SimpleExoPlayer) read(exo, "player");
    }

    static TrackGroup text(String... languages) {
        Format[] formats = new Format[languages.length];
        for (int i = 0; i < languages.length; i++) {
            formats[i] = new Format(languages[i], "text/vtt", -1, -1, -1, -1, languages[i]);
        }
        return new TrackGroup(formats);
    }

    /** What the view draws, top line first. */
    List<ShadowCanvas.TextHistoryEvent> drawn() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(captions.getWidth(), captions.getHeight(), Bitmap.Config.ARGB_8888));
        captions.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<ShadowCanvas.TextHistoryEvent> events = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            events.add(shadow.getDrawnTextEvent(i));
        }
        events.sort(Comparator.comparingDouble(e -> e.y));
        return events;
    }

    List<String> drawnText() {
        return drawn().stream().map(e -> e.text).collect(Collectors.toList());
    }

    List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void cuesTheEngineEmitsAreDrawnAndStayOverTheVideo() {
        SimpleExoPlayer player = startBehindLicence();
        idle(0);
        player.reportCues(Arrays.asList(new Cue("Hello"), new Cue("two\nlines")));
        idle(0);
        assertEquals(Arrays.asList("Hello", "two", "lines"), drawnText());

        View cover = new View(activity);
        root.addView(cover);
        view.setX(12);
        player.reportTimeline(new Timeline(60000, false, 0));
        idle(1100);
        assertSame("a position update brings the captions to the front", captions, root.getChildAt(root.getChildCount() - 1));
        assertEquals(12f, captions.getX(), 0f);
    }

    @Test
    public void languageIsPickedFromTheDataTracksAndARequestBeforeTheTracksIsRetriedOnStart() {
        assertFalse(captions.loadCaptionsLanguage(true, "EN"));
        assertEquals(View.VISIBLE, captions.getVisibility());
        assertFalse(CaptionComponent.hasCaptions());

        SimpleExoPlayer player = startBehindLicence();
        player.reportTracks(new TrackGroupArray(new TrackGroup(new Format("v", "video/avc", 800000, 640, 360, 25, null)),
                text("fre"), text("deu", "eng")), null);
        idle(0);
        assertEquals(Arrays.asList("setSelectionOverride 3: 1, 1"), logs("DefaultTrackSelector", "setSelectionOverride 3"));

        assertFalse(captions.loadCaptionsLanguage(false, "fr"));
        assertEquals(View.GONE, captions.getVisibility());
        assertTrue(CaptionComponent.hasCaptions());
        assertTrue(captions.loadCaptionsLanguage(true, "De"));
        assertEquals(View.VISIBLE, captions.getVisibility());
        assertFalse(captions.loadCaptionsLanguage(true, "it"));
        assertFalse(CaptionComponent.hasCaptions());
        assertEquals(Arrays.asList("setSelectionOverride 3: 1, 1", "setSelectionOverride 3: 1, 0"),
                logs("DefaultTrackSelector", "setSelectionOverride 3"));

        player.reportTimeline(new Timeline(0, true, 0));
        idle(0);
        assertTrue("a live stream takes its first captions whatever the language", captions.loadCaptionsLanguage(true, "it"));
    }

    @Test
    public void sideloadedVttFilesReachTheEngineAndOtherUrlsAreRefused() {
        startBehindLicence();
        idle(0);
        captions.loadExternalM3u8Resource(HOST + "subs.m3u8");
        captions.enableCaptioning(false);
        captions.loadExternalVTTResource("English", "en", HOST + "en.vtt");
        assertEquals(View.VISIBLE, captions.getVisibility());
        assertNull("a sideloaded file replaces the sidecar playlist", HlsMasterPlaylist.getSidecarSubtitlesUrl());
        List<String> prepares = logs("SimpleExoPlayer", "prepare");
        assertTrue(prepares.get(1), prepares.get(1).contains("SingleSampleMediaSource " + HOST + "en.vtt"));
        try {
            captions.loadExternalVTTResource("English", "en", HOST + "en.srt");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        SideloadedCaptionsData[] files = {
                new SideloadedCaptionsData("English", "en", HOST + "en.vtt", "text/vtt"),
                new SideloadedCaptionsData("Deutsch", "de", HOST + "de.vtt", "text/vtt")};
        captions.sideloadCaptions(files, 2);
        captions.sideloadCaptions(files, 1);
        prepares = logs("SimpleExoPlayer", "prepare");
        assertEquals(3, prepares.size());
        assertTrue(prepares.get(2), prepares.get(2).contains("SingleSampleMediaSource " + HOST + "de.vtt"));
    }

    @Test
    public void sidecarPlaylistAndVttSwitchesReachTheEngine() {
        SimpleExoPlayer player = startBehindLicence();
        idle(0);
        captions.loadExternalM3u8Resource(HOST + "subs.m3u8");
        assertEquals(HOST + "subs.m3u8", HlsMasterPlaylist.getSidecarSubtitlesUrl());
        captions.forceVttVerticalAlignment(1f);
        assertEquals(1f, WebvttSubtitle.forcedVttVerticalAlignment, 0f);

        player.reportTracks(new TrackGroupArray(text("eng"), text("spa")), null);
        idle(0);
        assertTrue(captions.loadCaptionsLanguage(true, "spa"));
        HlsPlaylistTracker.forceVtt = true;
        view.onPause();
        view.onResume();
        player = (SimpleExoPlayer) read(read(view, "exo"), "player");
        player.reportTracks(new TrackGroupArray(text("eng"), text("spa")), null);
        idle(0);
        assertEquals("the selection is made again on the new content",
                Arrays.asList("setSelectionOverride 3: 1, 0", "setSelectionOverride 3: 1, 0"),
                logs("DefaultTrackSelector", "setSelectionOverride 3"));
    }

    @Test
    public void textSizeColourAndTypefaceChangeWhatIsDrawn() {
        SimpleExoPlayer player = startBehindLicence();
        player.reportCues(Arrays.asList(new Cue("Hi")));
        idle(0);
        ShadowCanvas.TextHistoryEvent before = drawn().get(0);
        float size = before.paint.getTextSize();
        int colour = before.paint.getColor();
        captions.setTextSize(2f);
        captions.setTextColor(Color.YELLOW);
        captions.setTypeface(Typeface.MONOSPACE);
        ShadowCanvas.TextHistoryEvent after = drawn().get(0);
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20f * sp, size, 0.01f);
        assertEquals(10f * sp, after.paint.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, colour);
        assertEquals(Color.YELLOW, after.paint.getColor());
        assertSame(Typeface.MONOSPACE, after.paint.getTypeface());
    }

    @Test
    public void captionsHideDuringAdsAndShowAfterUnlessTurnedOff() {
        IAdsComponentListener ads = captions;
        captions.enableCaptioning(true);
        ads.onAdsStarted(new AdsInfo());
        assertEquals(View.GONE, captions.getVisibility());
        ads.onAdsEnded();
        assertEquals(View.VISIBLE, captions.getVisibility());
        ads.onAdsResumed();
        ads.onAdsError("timeout");
        assertEquals(View.VISIBLE, captions.getVisibility());
        ads.onAdsResumed();
        ads.onResumeContentRequested();
        assertEquals(View.VISIBLE, captions.getVisibility());
        captions.enableCaptioning(false);
        ads.onAdsStarted(new AdsInfo());
        ads.onAdsEnded();
        assertEquals(View.GONE, captions.getVisibility());
    }
}
