package com.akamai.captioning;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.playBehindLicence;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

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
import com.akamai.media.ExoPlayback;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The caption view linked, as an app links it, to the Exo view a container makes; the engine runs behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class CaptionComponentTest {
    static final String HOST = "http://127.0.0.1:9/";
    ExoPlayback p;
    CaptionComponent captions;

    @Before
    public void setUp() {
        p = new ExoPlayback();
        captions = new CaptionComponent(p.activity);
        p.root.addView(captions);
        p.container.prepareResource(HOST + "vod.m3u8");
        captions.setVideoPlayerView(p.view);
    }

    @After
    public void tearDown() {
        HlsPlaylistTracker.forceVtt = false;
        WebvttSubtitle.forcedVttVerticalAlignment = 0;
        VideoPlayerViewExo.nTrackIndex = -1;
        VideoPlayerViewExo.nFormatIndex = -1;
    }

    SimpleExoPlayer startBehindLicence() {
        return playBehindLicence(p.view, p.resource, 0);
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

    @Test
    public void cuesTheEngineEmitsAreDrawnAndStayOverTheVideo() {
        SimpleExoPlayer player = startBehindLicence();
        idle(0);
        player.reportCues(Arrays.asList(new Cue("Hello"), new Cue("two\nlines")));
        idle(0);
        assertEquals(Arrays.asList("Hello", "two", "lines"), drawnText());

        View cover = new View(p.activity);
        p.root.addView(cover);
        p.view.setX(12);
        player.reportTimeline(new Timeline(60000, false, 0));
        idle(1100);
        assertSame("a position update brings the captions to the front", captions, p.root.getChildAt(p.root.getChildCount() - 1));
        assertEquals(12f, captions.getX(), 0f);
    }

    @Test
    public void onceTheEngineReportsTheVideoSizeCuesAreDrawnInsideThePlayer() {
        SimpleExoPlayer player = startBehindLicence();
        player.reportTimeline(new Timeline(60000, false, 0));
        player.reportCues(Arrays.asList(new Cue("Hello")));
        player.reportVideoSize(640, 360);
        idle(0);
        // What a SurfaceView does when its holder is given a fixed size; Robolectric's holder does not.
        p.view.requestLayout();
        idle(1100);
        float y = captions.getY() + drawn().get(0).y;
        assertTrue(y + " in " + p.view.getY() + " + " + p.view.getHeight(),
                y > p.view.getY() && y < p.view.getY() + p.view.getHeight());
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
    public void aRequestBeforeTheTracksIsDroppedWhenCaptionsAreTurnedOff() {
        assertFalse(captions.loadCaptionsLanguage(true, "eng"));
        assertFalse(captions.loadCaptionsLanguage(false, "eng"));

        SimpleExoPlayer player = startBehindLicence();
        player.reportTracks(new TrackGroupArray(text("eng")), null);
        idle(0);
        assertEquals(View.GONE, captions.getVisibility());
        assertEquals(Arrays.asList(), logs("DefaultTrackSelector", "setSelectionOverride 3"));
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
        p.view.onPause();
        p.view.onResume();
        player = read(read(p.view, "exo"), "player");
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
        float sp = p.activity.getResources().getDisplayMetrics().scaledDensity;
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
