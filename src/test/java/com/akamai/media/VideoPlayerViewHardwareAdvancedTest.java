/*
 * Robolectric tests for the hardware-decoding HLS view. A local TestServer serves a three-variant
 * master, a media playlist and TS segments, and a recorder turns every event into a string. play
 * or playAudio is checked to stop at the licence check, and load then carries on through two
 * steps. startLoading starts the standard URL path, gives the view a surface and creates the codec
 * helper's player, and loadMainPlaylist calls the view's private loader by reflection. Playback
 * then runs on the view's own threads, so tests wait with waitFor and read log lines through
 * logged to see what the HLS client and media engine were told.
 */
package com.akamai.media;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.akamai.media.elements.MediaResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewHardwareAdvancedTest {
    // Listed out of order: the first variant (800 bps) is index 1 once sorted.
    static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800,CODECS=\"avc1.42e01e,mp4a.40.2\"\nv1.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=300\nv0.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1500,RESOLUTION=4000x3000\nv2.m3u8\n";

    TestServer server;
    String base;
    /**
     * Events arrive from playback threads while the test polls and copies the list, so access is
     * synchronized.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    VideoPlayerViewHardwareAdvanced view;

    /**
     * The server has the master with live variants of six 2 s segments, vod.m3u8 (a media playlist of the same
     * segments), the segments, and bad.m3u8, whose variant is missing.
     */
    @Before
    public void setUp() throws IOException {
        server = new TestServer();
        server.serve("/master.m3u8", 200, "application/x-mpegURL", MASTER);
        server.serve("/bad.m3u8", 200, "application/x-mpegURL", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=300\ngone.m3u8\n");
        for (String name : new String[] {"v0", "v1", "v2", "vod"}) {
            String body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n";
            for (int i = 0; i < 6; i++) {
                // Segment names take the first two letters of the playlist name: v1.m3u8 lists
                // v1_0.ts to v1_5.ts, and vod.m3u8 lists vo_0.ts to vo_5.ts.
                body += "#EXTINF:2.0,\n" + name.substring(0, 2) + "_" + i + ".ts\n";
                server.serve("/" + name.substring(0, 2) + "_" + i + ".ts", 200, "video/MP2T", new byte[188]);
            }
            // Only vod gets EXT-X-ENDLIST; the variants have none and so play as live.
            server.serve("/" + name + ".m3u8", 200, "application/x-mpegURL", name.equals("vod") ? body + "#EXT-X-ENDLIST\n" : body);
        }
        base = server.url("/");
        view = new VideoPlayerViewHardwareAdvanced(RuntimeEnvironment.getApplication());
        view.addEventsListener(recorder(events));
    }

    @After
    public void tearDown() {
        server.stop();
        // Puts back a buffer size of 10 after tests such as the bitrate one set it to 2.
        view.setVideoBufferSize(10);
    }

    static IPlayerEventsListener recorder(final List<String> events) {
        return new IPlayerEventsListener() {
            @Override
            public boolean onPlayerEvent(int eventType) {
                // Plain events are stored as the bare number; extended ones as type:arg1:arg2, so
                // seek(2) shows up as "11:2:0".
                events.add("" + eventType);
                return true;
            }

            @Override
            public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                events.add(eventType + ":" + arg1 + ":" + arg2);
                return true;
            }
        };
    }

    /** play stops at the licence check; then the test goes on as playInternalUrl and playInternal would behind it. */
    MediaCodecHelper load(String master, boolean audio) throws Exception {
        MediaResource resource = new MediaResource(base + master, null);
        if (audio) {
            view.playAudio(resource, 0);
        } else {
            view.play(resource, 0);
        }
        // Compares the list's text, so any event at all fails here.
        assertEquals("nothing loads past the licence check", "[]", events.toString());
        // Without forced OMX decoding the helper is a MediaCodecHelper, hence the cast.
        MediaCodecHelper helper = (MediaCodecHelper) startLoading(audio, 0);
        loadMainPlaylist();
        return helper;
    }

    IPlayerCodecHelper startLoading(boolean audio, int position) {
        // The position is passed through as given; a live start uses -1.
        view.playStandardURL(view.getMediaResource().getResourceUrl(), audio, position);
        // The fake holder returns a real Surface backed by a SurfaceTexture, so the helper has a
        // target to render to.
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(1));
            }
        });
        // The helper is read from the view's private field after surfaceCreated.
        IPlayerCodecHelper helper = ExoPlayback.read(view, "mPlayerCodecHelper");
        helper.createStreamingMediaPlayer();
        return helper;
    }

    /** What MainPlaylistLoader does; the HLS client then hands the segments to the view. */
    void loadMainPlaylist() throws Exception {
        // The loader is private, so it is looked up by name and made accessible before being
        // called on this view.
        Method loadMainPlaylist = VideoPlayerViewHardwareAdvanced.class.getDeclaredMethod("loadMainPlaylist", String.class);
        loadMainPlaylist.setAccessible(true);
        loadMainPlaylist.invoke(view, view.getMediaResource().getResourceUrl());
    }

    static boolean logged(String tag, String message) {
        // Returns true at the first log item for the tag whose message starts with the given text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsAVodToItsEndThroughTheMediaCodecHelper() throws Exception {
        MediaCodecHelper helper = load("vod.m3u8", false);
        // A null second argument would mean the engine got no surface; the audio test asserts that
        // case.
        assertFalse("the engine has the surface", logged("MediaEngine", "MediaEngine(" + helper + ", null)"));
        waitFor(() -> events.contains("3"));
        // The engine tells the variant that begins to play; the stream, its size.
        assertEquals(Arrays.asList("14", "9", "13", "3"), new ArrayList<String>(events).subList(0, 4));
        // 4000x3000 is variant 2's size in MASTER; vod.m3u8 declares no RESOLUTION, so index 0
        // stays supported.
        helper.onVideoPropertiesChange(4000, 3000, 25, 1);
        assertEquals(4000, view.getVideoWidth());
        assertTrue("the variant's own size is not known", view.isBitrateSupported(0));

        waitFor(100, () -> events.contains("2"));
        List<String> playing = new ArrayList<String>(events).subList(4, events.indexOf("2"));
        // At least eight "0" codes must come between the start and the "2" code.
        assertTrue("position events: " + playing, playing.contains("13") && Collections.frequency(playing, "0") >= 8);
        assertTrue(view.isFinished());
    }

    @Test
    public void reportsAPlaylistThatFailsToLoadWithItsCode() throws Exception {
        load("bad.m3u8", false);
        // A variant that was never served gives the same codes and error code 2; the missing
        // master below adds the HTTP 404.
        assertEquals(Arrays.asList("14", "9", "4"), events);
        assertEquals(2, view.getLastErrorCode());

        events.clear();
        load("missing.m3u8", false);
        assertEquals(Arrays.asList("14", "9", "4"), events);
        assertEquals(404, view.getLastHttpErrorCode());
        assertEquals(2, view.getLastErrorCode());
    }

    @Test
    public void playsAudioWithoutASurface() throws Exception {
        MediaCodecHelper helper = load("master.m3u8", true);
        // Sorted by bandwidth, 300 is index 0, 800 index 1 and 1500 index 2, so the playlist's
        // first variant starts as index 1.
        assertTrue("the playlist's first variant", logged("HlsClient", "start(1, -1, -1, 0, true)"));
        assertEquals(300, view.getBitrateByIndex(0));
        // Audio is played with no surface, so the engine is given null.
        assertTrue(logged("MediaEngine", "MediaEngine(" + helper + ", null)"));
        waitFor(() -> events.contains("3"));
        helper.onVideoPropertiesChange(-2, -2, -2, 1);
        assertTrue(events.contains("13"));
    }

    @Test
    public void switchesBitrateByBandwidthUnderTheMax() throws Exception {
        // From the lowest variant; at most two buffers wait, so the segments come as they play.
        view.setHLSStartingAlgorithm(0);
        view.setAkamaiAlgorithmValue(0);
        view.setMaxBitrate(1000);
        view.setVideoBufferSize(2);
        load("master.m3u8", false);
        assertTrue(logged("HlsClient", "start(0, -1, -1, 0, true)"));
        // Variant 2 declares 4000x3000.
        assertFalse("larger than the screen", view.isBitrateSupported(2));
        // Any bandwidth measured on 127.0.0.1 is far above every variant: index 2 is recommended, 1 is under the max.
        waitFor(() -> logged("HlsClient", "start(1, -1, -1, 0, true)"));
        List<String> started = new ArrayList<String>(events);
        // "0" codes can interleave anywhere, so they are dropped before the order is checked.
        started.removeIf("0"::equals);
        assertEquals(Arrays.asList("14", "9", "13", "3"), started.subList(0, 4));
        // The extended 10 code must end in 2, the recommended index.
        assertTrue(started.get(4), started.get(4).matches("10:\\d+:2"));
        assertEquals("7", started.get(5));
        // Done once the engine plays the new variant.
        waitFor(100, () -> events.contains("8"));
        assertEquals(1, view.getCurrentBitrate());

        // Above the max: the segments go on in variant 1.
        view.setBitrateToPlay(2);
        // Segment v1_4 being enqueued shows the segments kept coming from variant 1 after the
        // request for 2, and the single "7" shows no second switch began.
        waitFor(100, () -> logged("MediaEngine", "enqueueBuffer(" + base + "v1_4.ts)"));
        assertEquals(1, Collections.frequency(events, "7"));
    }

    @Test
    public void startsALiveStreamAtItsLivePointAndKeepsItsTimelineOverAReload() throws Exception {
        view.setManualSwitching(true);
        view.play(new MediaResource(base + "master.m3u8", null));
        // -1 as the start position starts at the live point, as the client's start call shows.
        startLoading(false, -1);
        loadMainPlaylist();
        assertTrue(logged("HlsClient", "start(1, -1, -1, -1, true)"));
        waitFor(() -> events.contains("3"));
        assertEquals(6, view.getDVRLength());
        // At the live point the DVR length and position are equal.
        assertEquals(6, view.getPositionInDVR());

        // Three segments on, the live window has moved on by three.
        String window = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:3\n";
        for (int i = 3; i < 9; i++) {
            window += "#EXTINF:2.0,\nv1_" + i + ".ts\n";
            server.serve("/v1_" + i + ".ts", 200, "video/MP2T", new byte[188]);
        }
        server.serve("/v1.m3u8", 200, "application/x-mpegURL", window);
        // v1_6.ts is the first segment past the old window, which ended at v1_5.
        waitFor(100, () -> view.getCurrentSegmentUrl().equals(base + "v1_6.ts"));
        assertEquals(12, view.getDVRLength());
        // After the reload, length and position are still equal, both 12.
        assertEquals(12, view.getPositionInDVR());
    }

    @Test
    public void defersStopWhileLoadingThenPausesResumesSeeksAndStops() throws Exception {
        view.play(new MediaResource(base + "master.m3u8", null), 0);
        startLoading(false, 0);
        // stop before the main playlist is loaded is deferred: loading still runs and reports 14,
        // 9, 13 and 3 before the 2.
        view.stop();
        loadMainPlaylist();
        waitFor(() -> events.contains("2"));
        assertEquals(Arrays.asList("14", "9", "13", "3", "2"), events);

        events.clear();
        view.setManualSwitching(true);
        load("master.m3u8", false);
        waitFor(() -> events.contains("3"));
        events.clear();
        view.pause();
        view.resume();
        // Past 1 ms once the view has taken the engine's time offset and the clock has run on.
        waitFor(() -> view.getCurrentStreamPositionMS() > 1);
        view.seek(2);
        waitFor(() -> events.contains("11:2:0"));
        view.seekToLive();
        waitFor(() -> events.contains("11:6:0"));
        view.stop();
        // "0" and bandwidth "10:" codes depend on timing, so they are removed before the exact
        // sequence is compared.
        events.removeIf(e -> e.equals("0") || e.startsWith("10:"));
        // seek(2) reports 11:2:0; seekToLive reports 11:6:0.
        assertEquals(Arrays.asList("16", "15", "19", "5", "6", "11:2:0", "19", "5", "6", "11:6:0", "2"), events);
    }

    @Test
    public void fallsBackToTheNativeHelperOnAMediaCodecErrorAndPlaysToTheEnd() throws Exception {
        MediaCodecHelper helper = load("vod.m3u8", false);
        waitFor(() -> events.contains("3"));
        events.clear();
        ShadowLog.clear();
        // A MediaCodec error stops the HLS client and replays the resource, which stops at the
        // licence check again.
        helper.onError();
        assertTrue(logged("HlsClient", "stop(true)"));
        assertTrue("the replay stops at the licence check", logged("LicenseManager", "isLicenseValid"));

        // Behind the check, with the position play() was given: 5 s after the one reached.
        IPlayerCodecHelper omx = startLoading(false, ExoPlayback.<Integer>read(view, "startPositionInSeconds"));
        // After the MediaCodec failure the next helper is a NativeMediaPlayerHelper.
        assertTrue(omx instanceof NativeMediaPlayerHelper);
        loadMainPlaylist();
        assertTrue(logged("HlsClient", "start(0, -1, -1, 5, true)"));
        // With 2 s segments, 5 s falls in vo_2.ts, which covers 4 to 6 s.
        waitFor(() -> view.getCurrentSegmentUrl().equals(base + "vo_2.ts"));
        waitFor(100, () -> events.contains("2"));
        // Bandwidth measures may come at any time, from either helper.
        events.removeIf(e -> e.startsWith("10:"));
        assertEquals("no stop, load or start events", "14", events.get(0));
        assertFalse(events.contains("9") || events.contains("3"));
        // At least five "0" codes come before the "2" code.
        assertTrue("position events: " + events, Collections.frequency(events.subList(0, events.indexOf("2")), "0") >= 5);
    }

    @Test
    public void forcingOMXDecodingReleasesTheEngineOfTheHelperItReplaces() throws Exception {
        // The failed load leaves the MediaCodec helper's engine running.
        load("missing.m3u8", false);
        events.clear();
        ShadowLog.clear();
        // With OMX forced, the next helper is a NativeMediaPlayerHelper, and the engine left by
        // the failed load must be terminated.
        view.setForceOMXdecoding(true);
        view.play(new MediaResource(base + "vod.m3u8", null), 0);
        assertTrue(startLoading(false, 0) instanceof NativeMediaPlayerHelper);
        assertTrue(logged("MediaEngine", "terminate()"));
    }

    @Test
    public void aViewThatPlayedNothingIsDestroyed() {
        // Passes as long as onDestroy throws nothing when no helper or engine was ever made.
        view.onDestroy();
    }

    @Test
    public void outlivesItsEngineOnceDetached() {
        view.onDetachedFromWindow();
        // The segment timer goes on asking for the segment in play.
        idle(2000);
        // Nothing played, so the segment URL stays empty.
        assertEquals("", view.getCurrentSegmentUrl());
    }
}
