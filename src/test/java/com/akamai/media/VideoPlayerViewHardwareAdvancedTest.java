package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewHardwareAdvancedTest {
    // Listed out of order: the first variant (800 bps) is index 1 once sorted.
    static final String MASTER = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800,CODECS=\"avc1.42e01e,mp4a.40.2\"\nv1.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=300\nv0.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1500\nv2.m3u8\n";

    TestServer server;
    String base;
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    VideoPlayerViewHardwareAdvanced view;

    /**
     * The server has the master with live variants of six 10 s segments, vod.m3u8 (a media playlist of the same
     * segments) and bad.m3u8, whose variant is missing.
     */
    @Before
    public void setUp() throws IOException {
        server = new TestServer();
        server.serve("/master.m3u8", 200, "application/x-mpegURL", MASTER);
        server.serve("/bad.m3u8", 200, "application/x-mpegURL", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=300\ngone.m3u8\n");
        for (String name : new String[] {"v0", "v1", "v2", "vod"}) {
            String body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n";
            for (int i = 0; i < 6; i++) {
                body += "#EXTINF:10.0,\n" + name.substring(0, 2) + "_" + i + ".ts\n";
            }
            server.serve("/" + name + ".m3u8", 200, "application/x-mpegURL", name.equals("vod") ? body + "#EXT-X-ENDLIST\n" : body);
        }
        base = server.url("/");
        view = new VideoPlayerViewHardwareAdvanced(RuntimeEnvironment.getApplication());
        view.addEventsListener(recorder(events));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static IPlayerEventsListener recorder(final List<String> events) {
        return new IPlayerEventsListener() {
            @Override
            public boolean onPlayerEvent(int eventType) {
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
        assertEquals("nothing loads past the licence check", "[]", events.toString());
        return (MediaCodecHelper) behindTheLicenceCheck(audio, 0);
    }

    IPlayerCodecHelper behindTheLicenceCheck(boolean audio, int position) throws Exception {
        String url = view.getMediaResource().getResourceUrl();
        view.playStandardURL(url, audio, position);
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(1));
            }
        });
        IPlayerCodecHelper helper = ExoPlayback.read(view, "mPlayerCodecHelper");
        helper.createStreamingMediaPlayer();
        Method loadMainPlaylist = VideoPlayerViewHardwareAdvanced.class.getDeclaredMethod("loadMainPlaylist", String.class);
        loadMainPlaylist.setAccessible(true);
        loadMainPlaylist.invoke(view, url);
        return helper;
    }

    /** What the HLS client's segment pipeline hands over. */
    boolean buffer(String segment, int variant, int position, boolean afterSeek) {
        return view.processBuffer(base + segment, new byte[188], variant, false, false, position, 0, afterSeek);
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    static void await(String tag, String message) throws InterruptedException {
        for (int i = 0; i < 300 && !logged(tag, message); i++) {
            Thread.sleep(10);
        }
        assertTrue(tag + ": " + message, logged(tag, message));
    }

    /** The engine's clock runs while it plays; the view takes its time offset on the first position read. */
    void runPlayClock(MediaCodecHelper helper) throws InterruptedException {
        for (int i = 0; i < 300 && helper.getTimePosition() == 0; i++) {
            Thread.sleep(10);
        }
        view.getCurrentStreamPosition();
    }

    @Test
    public void playsHlsThroughTheMediaCodecHelper() throws Exception {
        view.setManualSwitching(true);
        MediaCodecHelper helper = load("master.m3u8", false);
        assertEquals(Arrays.asList("14", "9"), events);
        assertTrue("the playlist's first variant", logged("HlsClient", "start(1, -1, -1, 0, true)"));
        assertEquals(300, view.getBitrateByIndex(0));
        assertFalse("the engine has the surface", logged("MediaEngine", "MediaEngine(" + helper + ", null)"));

        events.clear();
        assertTrue(buffer("v1_0.ts", 1, 0, false));
        assertTrue(logged("MediaEngine", "enqueueBuffer(" + base + "v1_0.ts)"));
        assertEquals(1, view.getBuffersInQueue());
        assertEquals("3", events.get(0));

        events.clear();
        helper.onVideoPropertiesChange(4000, 3000, 25, 1);
        helper.onStartBuffering();
        helper.onEndBuffering();
        helper.onPlaybackFinished();
        assertEquals(Arrays.asList("13", "5", "6", "2"), events);
        assertEquals(4000, view.getVideoWidth());
        assertFalse("larger than the screen", view.isBitrateSupported(1));
        assertTrue(view.isFinished());
    }

    @Test
    public void reportsAVariantThatFailsToLoadWithItsCode() throws Exception {
        load("bad.m3u8", false);
        assertEquals(Arrays.asList("14", "9", "4"), events);
        assertEquals(2, view.getLastErrorCode());
    }

    @Test
    public void playsAudioWithoutASurface() throws Exception {
        MediaCodecHelper helper = load("master.m3u8", true);
        assertTrue(logged("MediaEngine", "MediaEngine(" + helper + ", null)"));
        buffer("v1_0.ts", 1, 0, false);
        helper.onVideoPropertiesChange(-2, -2, -2, 1);
        assertTrue(events.containsAll(Arrays.asList("3", "13")));
    }

    @Test
    public void switchesBitrateByBandwidthAndByHand() throws Exception {
        MediaCodecHelper helper = load("master.m3u8", false);
        helper.onVideoPropertiesChange(640, 360, 25, 1);
        events.clear();
        // Any bandwidth measured on 127.0.0.1 is far above every variant: index 2 is recommended.
        assertFalse("the segment brings a switch", buffer("v1_0.ts", 1, 0, false));
        assertEquals("3", events.get(0));
        assertTrue(events.get(1), events.get(1).matches("10:\\d+:2"));
        assertEquals("7", events.get(2));
        runPlayClock(helper);
        await("HlsClient", "start(2, -1, -1, 0, true)");
        buffer("v2_1.ts", 2, 10, false);
        helper.onVideoPropertiesChange(1280, 720, 25, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("switch done", events.contains("8"));

        view.setManualSwitching(true);
        switchTo(new Runnable() { public void run() { view.switchBitrateDown(); } }, 2, 1);
        switchTo(new Runnable() { public void run() { view.setBitrateToPlay(0); } }, 1, 0);
        switchTo(new Runnable() { public void run() { view.switchBitrateUp(); } }, 0, 1);
        switchTo(new Runnable() { public void run() { view.setMaxBitrate(500); } }, 1, 0);
    }

    /** The switch goes on from the position of the segment in play. */
    void switchTo(Runnable request, int from, int to) throws Exception {
        ShadowLog.clear();
        request.run();
        assertFalse(buffer("v" + from + "_2.ts", from, 20, false));
        await("HlsClient", "start(" + to + ", -1, -1, 20, true)");
    }

    @Test
    public void defersStopWhileLoadingThenPausesResumesSeeksAndStops() throws Exception {
        load("master.m3u8", false);
        view.stop();
        assertFalse(events.contains("2"));
        buffer("v1_0.ts", 1, 0, false);
        assertEquals(Arrays.asList("14", "9", "3", "2"), events.subList(0, 4));

        events.clear();
        MediaCodecHelper helper = load("master.m3u8", false);
        view.setManualSwitching(true);
        buffer("v1_0.ts", 1, 0, false);
        events.clear();
        view.pause();
        view.resume();
        runPlayClock(helper);
        view.seek(10);
        await("HlsClient", "seekTo(10)");
        assertTrue(buffer("v1_1.ts", 1, 10, true));
        view.seekToLive();
        await("HlsClient", "seekTo(30)");
        assertTrue(buffer("v1_3.ts", 1, 30, true));
        view.stop();
        for (String e : new ArrayList<String>(events)) {
            if (e.startsWith("10:")) {
                events.remove(e);
            }
        }
        assertEquals(Arrays.asList("16", "15", "19", "5", "6", "11:10:0", "19", "5", "6", "11:30:0", "2"), events);
    }

    @Test
    public void fallsBackToTheNativeHelperOnAMediaCodecError() throws Exception {
        MediaCodecHelper helper = load("vod.m3u8", false);
        buffer("vo_0.ts", 0, 0, false);
        events.clear();
        ShadowLog.clear();
        helper.onError();
        assertTrue(logged("HlsClient", "stop(true)"));
        assertTrue("the replay stops at the licence check", logged("LicenseManager", "isLicenseValid"));

        // Behind the check, with the position play() was given: 5 s after the one reached.
        IPlayerCodecHelper omx = behindTheLicenceCheck(false,
                ExoPlayback.<Integer>read(view, "startPositionInSeconds"));
        assertTrue(omx instanceof NativeMediaPlayerHelper);
        assertTrue(logged("HlsClient", "start(0, -1, -1, 5, true)"));
        buffer("vo_1.ts", 0, 10, false);
        assertEquals("the native engine's segment in play", base + "vo_1.ts", view.getCurrentSegmentUrl());
        assertEquals("no stop, load or start events", "14", events.get(0));
        assertFalse(events.contains("2") || events.contains("9") || events.contains("3"));
    }

    @Test
    public void outlivesItsEngineOnceDetached() {
        view.onDetachedFromWindow();
        // The segment timer goes on asking for the segment in play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", view.getCurrentSegmentUrl());
    }
}
