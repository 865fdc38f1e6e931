/*
 * Drives the hardware view through a whole HLS session under Robolectric. A local server serves
 * master, variant and segment playlists. The HLS service is bound in-process, and the shadow
 * MediaPlayer is given a 29.5 s clip at the RTSP address the view ends up playing. Because play()
 * stops at the licence check, each test calls startBehindLicence, which sends the service the load
 * message itself with the view's messenger as the reply target, so the service's replies drive the
 * view from then on. The view's event codes are recorded in order, and the service log and the
 * server's request list show which variant and which segments were used.
 */
package com.akamai.media;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.akamai.media.elements.MediaResource;
import com.akamai.media.exceptions.BitrateNotSupportedException;
import com.akamai.media.hls.AkamaiHLSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewHardwareTest {

    /**
     * Only this address is registered with the shadow player, and after start the view's data
     * source is checked against it.
     */
    private static final String RTSP = "rtsp://localhost:7655/hls_stream.mp4";
    // Playlist order is not bitrate order; the first variant is the highest
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1920x1080,CODECS=\"avc1.640028,mp4a.40.2\"\nhigh.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=480x270,CODECS=\"avc1.4d401e,mp4a.40.2\"\nlow.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720,CODECS=\"avc1.42c01f,mp4a.40.2\"\nmid.m3u8\n";
    /**
     * Three segments of 10, 10 and 9.5 s, 29.5 s in all; without an end tag this body is a live
     * window, and each VOD variant appends #EXT-X-ENDLIST to it.
     */
    private static final String SEGMENTS = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\ns1.ts\n#EXTINF:10.0,\ns2.ts\n#EXTINF:9.5,\ns3.ts\n";

    /**
     * Codes in the order the view fires them; tests clear the list before a step so they check
     * only that step's events.
     */
    private final List<Integer> events = new ArrayList<>();
    private TestServer server;
    private String base;
    /**
     * Binder returned by the service's onBind; startBehindLicence sends its load message through
     * it.
     */
    private IBinder service;
    /**
     * The last MediaPlayer the shadow create listener saw, so callbacks can be fired on the player
     * the view uses.
     */
    private MediaPlayer player;
    private VideoPlayerViewHardware view;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        serve("/master.m3u8", MASTER);
        // The live master has one 500000 variant pointing at window.m3u8, which has no end tag, so
        // the stream is live; tests rewrite window.m3u8 to move the window.
        serve("/live.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=500000\nwindow.m3u8\n");
        serve("/window.m3u8", SEGMENTS);
        serve("/high.m3u8", SEGMENTS + "#EXT-X-ENDLIST\n");
        serve("/low.m3u8", SEGMENTS + "#EXT-X-ENDLIST\n");
        serve("/mid.m3u8", SEGMENTS + "#EXT-X-ENDLIST\n");
        for (int i = 1; i <= 3; i++) {
            // Each segment is 188 bytes, so a VOD played through counts 3 * 188 = 564 bytes
            // loaded.
            server.serve("/s" + i + ".ts", 200, "video/MP2T", new byte[188]);
        }
        base = server.url("");

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AkamaiHLSService.class);
        service = Robolectric.setupService(AkamaiHLSService.class).onBind(intent);
        // Makes the application's bindService for this intent connect to the service set up above,
        // so the view and the test talk to the same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // A duration of 29500 ms; getStreamDuration later reads 29, the seconds truncated.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RTSP), new ShadowMediaPlayer.MediaInfo(29500, 0));

        view = new VideoPlayerViewHardware(app);
        // The view fills its parent, as it would inside a container.
        new FrameLayout(app).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        record(view, events);
        idle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceRepliesPickTheStartingBitrateAndBitrateSwitchesKeepTheLimits() throws Exception {
        view.setHLSStartingAlgorithm(0);
        view.setAkamaiAlgorithmValue(2000000);
        // The cap of 1000000 rules out the 1500000 variant, which leaves 800000 and 300000; the
        // start is 800000, as the log and getCurrentBitrate confirm.
        view.setMaxBitrate(1000000);
        startBehindLicence(base + "/master.m3u8");
        assertTrue(serviceLog().contains("start at bitrate 800000"));
        assertEquals(800000, view.getCurrentBitrate());
        assertEquals(DataSource.toDataSource(RTSP), shadowOf(player).getDataSource());
        assertEquals(29, view.getStreamDuration());
        assertFalse(view.isLive());
        assertEquals(Arrays.asList(3, 8), events);
        // After 1.5 s of play the view has fired code 0 at least once.
        idle(1500);
        assertTrue(events.contains(0));

        events.clear();
        // Neither call fires any event, as the empty list below checks.
        view.setBitrateToPlay(2);
        view.setBitrateToPlay(1);
        assertEquals(Collections.emptyList(), events);
        // With profile avoidance on, the down switch is refused with BitrateNotSupportedException;
        // avoidance is turned off again before the real switch.
        view.setAvoidIncompatibleVideoProfiles(true);
        assertThrows(BitrateNotSupportedException.class, view::switchBitrateDown);
        view.setAvoidIncompatibleVideoProfiles(false);
        // A variant is judged by its own size (480x270 fits the screen), not by the size in play.
        view.setAvoidIncompatibleVideoResolutions(true);
        view.onVideoSizeChanged(player, 1920, 1080);
        events.clear();
        // Play is 1 s into the first segment when the switch is requested.
        assertEquals(1, view.getCurrentStreamPosition());
        view.switchBitrateDown();
        // The switch is complete when code 8 fires again; 300000 is the only variant below 800000,
        // and because the first segment is 10 s long, play resumes at 10 s.
        waitFor(8);
        assertTrue(serviceLog().contains("switch to bitrate 300000"));
        assertEquals(300000, view.getCurrentBitrate());
        assertEquals(Arrays.asList(5, 6, 8), events.subList(0, 3));
        // The new variant goes on with the next segment.
        assertEquals(10, view.getCurrentStreamPosition());
    }

    @Test
    public void resolutionProtectionStartsAtTheHighestVariantThatFitsTheScreen() throws Exception {
        view.setHLSStartingAlgorithm(0);
        view.setAkamaiAlgorithmValue(2000000);
        // No bitrate cap is set here, so only screen size limits the starting variant.
        view.setAvoidIncompatibleVideoResolutions(true);
        startBehindLicence(base + "/master.m3u8");
        // 1920x1080 and 1280x720 are larger than the screen.
        assertTrue(serviceLog().contains("start at bitrate 300000"));
    }

    @Test
    public void aPlayerErrorWhilePausedIsReported() throws Exception {
        startBehindLicence(base + "/master.m3u8");
        view.pause();
        events.clear();
        // An unknown MediaPlayer error raised while paused still yields exactly one event, 4, and
        // getLastErrorCode then returns 4.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(Collections.singletonList(4), events);
        assertEquals(4, view.getLastErrorCode());
    }

    @Test
    public void aViewThatPlayedNothingIsDestroyed() {
        // Passes as long as destroying a view that never loaded anything throws nothing.
        view.onDestroy();
    }

    @Test
    public void playsAVodToItsEndAsTheServiceServesItsSegments() throws Exception {
        startBehindLicence(base + "/master.m3u8");
        // Waits until code 2 appears; among the events between the first 3 and that 2 there must
        // be at least 20 zeros.
        ExoPlayback.waitFor(500, () -> events.contains(2));
        List<Integer> playing = events.subList(events.indexOf(3), events.indexOf(2));
        assertTrue("position events: " + playing, Collections.frequency(playing, 0) >= 20);
        // All three 188-byte segments were fetched and counted.
        assertEquals("the segments measured", 3 * 188, view.getBytesLoaded());
        assertTrue(view.getLastMeasuredBandwidth() > 0);
    }

    @Test
    public void aLiveStreamStartsAtItsLastSegmentAndGoesOnPastAPlaylistReload() throws Exception {
        startBehindLicence(base + "/live.m3u8");
        // window.m3u8 has no end tag, so the stream is live: the DVR window is 29 s (29.5
        // truncated) and the stream duration reads 0.
        assertTrue(view.isLive());
        assertEquals(29, view.getDVRLength());
        assertEquals(0, view.getStreamDuration());
        // Play starts at the last segment, s3, which begins 10 + 10 = 20 s into the window.
        ExoPlayback.waitFor(100, () -> view.getPositionInDVR() == 20);

        // The window moves on by one segment and grows by one.
        serve("/window.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:1\n"
                + "#EXTINF:10.0,\ns2.ts\n#EXTINF:9.5,\ns3.ts\n#EXTINF:10.0,\ns4.ts\n#EXTINF:10.0,\ns5.ts\n");
        // s4 and s5 exist only from this point, after the window has been rewritten.
        for (int i = 4; i <= 5; i++) {
            server.serve("/s" + i + ".ts", 200, "video/MP2T", new byte[188]);
        }
        ExoPlayback.waitFor(500, () -> view.getPositionInDVR() == 29);
        // Only s3, s4 and s5 are ever fetched, so after the reload play neither restarts at the
        // window's head nor fetches a segment twice.
        assertEquals(Arrays.asList("GET /s3.ts ", "GET /s4.ts ", "GET /s5.ts "), segments());
    }

    @Test
    public void aLiveStreamThatCompletesIsRecoveredAtTheBitrateInPlay() throws Exception {
        startBehindLicence(base + "/live.m3u8");
        // A live stream that completes does not end: the service is asked to switch to 500000, the
        // one variant in play.
        shadowOf(player).invokeCompletionListener();
        idle(0);
        assertTrue(serviceLog().contains("switch to bitrate 500000"));
    }

    @Test
    public void aLivePauseStopsTheDownloadsAndTheStreamGoesOnFromTheCurrentWindow() throws Exception {
        startBehindLicence(base + "/live.m3u8");
        // Waits until play is at 20 s with only s3 fetched, so the pause comes before any further
        // download.
        ExoPlayback.waitFor(100, () -> view.getPositionInDVR() == 20 && segments().size() == 1);
        view.pause();
        // The window moves on by three segments while paused.
        serve("/window.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:2\n"
                + "#EXTINF:9.5,\ns3.ts\n#EXTINF:10.0,\ns4.ts\n#EXTINF:10.0,\ns5.ts\n#EXTINF:10.0,\ns6.ts\n");
        for (int i = 4; i <= 6; i++) {
            server.serve("/s" + i + ".ts", 200, "video/MP2T", new byte[188]);
        }
        // Thirty seconds of idling, with short real sleeps that give background work time to run,
        // must still leave s3 as the only segment requested while paused.
        for (int i = 0; i < 30; i++) {
            idle(1000);
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("GET /s3.ts "), segments());

        view.resume();
        // In the new window s3 is 9.5 s long, so a position of 9 is near the end of s3, and s4 is
        // the next fetch.
        ExoPlayback.waitFor(100, () -> view.getPositionInDVR() == 9);
        assertEquals(Arrays.asList("GET /s3.ts ", "GET /s4.ts "), segments());
        // Going to live jumps to the window's last segment, s6, and skips s5.
        view.seekToLive();
        ExoPlayback.waitFor(100, () -> segments().size() == 3);
        assertEquals("GET /s6.ts ", segments().get(2));
    }

    /**
     * play() stops at the licence check; behind it the test sends the service the load request the
     * view would send, then waits for the view to start playing.
     */
    private void startBehindLicence(String url) throws Exception {
        view.play(new MediaResource(url, null));
        idle(0);
        // No event and no playlist load in the service log show that play() got no further than
        // the licence check.
        assertEquals(Collections.emptyList(), events);
        assertFalse(serviceLog().contains("load main playlist"));

        // Message 3 is the load request, with the stream URL and a start position of -1 in its
        // bundle.
        Message load = Message.obtain(null, 3);
        Bundle data = new Bundle();
        data.putString("HlsServerUrl", url);
        data.putInt("StartPositionKey", -1);
        load.setData(data);
        // Replies go to the view's own messenger, so the view reacts as if it had sent the request
        // itself.
        load.replyTo = view.mMessenger;
        new Messenger(service).send(load);
        // Returns once the view fires code 3.
        waitFor(3);
    }

    private void waitFor(int event) throws InterruptedException {
        // Up to 250 rounds of an idle pass plus a 20 ms sleep, about 5 s, then fails with the
        // events seen so far.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            idle(0);
            Thread.sleep(20);
        }
        assertTrue("event " + event + " in " + events, events.contains(event));
    }

    private String serviceLog() {
        return String.join("\n", logs("AkamaiHLSService"));
    }

    private List<String> segments() {
        // Works on a copy so the server's own list stays whole; request entries end with a space
        // after the path, hence the ".ts " suffix.
        List<String> segments = new ArrayList<>(server.requests);
        segments.removeIf(r -> !r.endsWith(".ts "));
        return segments;
    }

    private void serve(String path, String body) {
        server.serve(path, 200, "application/x-mpegURL", body);
    }
}
