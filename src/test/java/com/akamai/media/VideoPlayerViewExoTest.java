/*
 * Robolectric tests that drive an Exo-backed player view through its container and check which
 * integer event codes the view reports and what reaches the engine. Each test loads a resource
 * through load, which prepares it on a fresh ExoPlayback and records the view's events into the
 * shared events list. play is checked to stop before any engine exists. playBehindLicence then
 * builds the engine player directly, so the test can feed it timelines, positions, cues and
 * errors. Engine calls are read back as log lines through engineCalls, the local TestServer
 * answers stream, licence and poster requests, and the tests call idle after each step before
 * asserting.
 */
package com.akamai.media;

import static com.akamai.media.ExoPlayback.adsAtStart;
import static com.akamai.media.ExoPlayback.children;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.akamai.config.RequestPreSettings;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.text.Cue;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.poster.Poster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Exo view the container makes; playback runs behind the refused licence through DemoWrapper. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewExoTest {
    /**
     * A copy-on-write list lets the tests compare, clear and filter the recorded codes while the
     * recorder keeps adding to it.
     */
    final List<Integer> events = new CopyOnWriteArrayList<>();
    TestServer server;
    ExoPlayback p;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a clear, non-DRM /vod.m3u8 load in p, which most tests
        // use as they find it.
        server = new TestServer();
        p = load(server.url("/vod.m3u8"), null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Headers, user agent, chunkless preparation and buffer sizes are held by the shared
        // presettings instance, so they are flushed here to keep them out of the next test.
        RequestPreSettings.getPresettingsInstance().flush();
    }

    /**
     * A null scheme prepares the URL alone; any other scheme is prepared with the server's
     * /licence URL as its licence address.
     */
    ExoPlayback load(String url, DrmScheme scheme) {
        ExoPlayback playback = new ExoPlayback();
        if (scheme == null) {
            playback.container.prepareResource(url);
        } else {
            playback.container.prepareResource(url, scheme, server.url("/licence"));
        }
        record(playback.view, events);
        return playback;
    }

    /** What VideoPlayerViewExo.play does once the licence check passes. */
    SimpleExoPlayer playBehindLicence(ExoPlayback playback) {
        SimpleExoPlayer player = ExoPlayback.playBehindLicence(playback.view, playback.resource, 0);
        idle(0);
        // The list holds Integer values, so removeAll drops every 9, 22 and 14 by value rather
        // than by index; each asserted sequence then starts after the engine's start-up codes.
        events.removeAll(Arrays.asList(9, 22, 14));
        return player;
    }

    List<String> engineCalls(String prefix) {
        // As used here, an empty prefix matches every engine call, and a prefix such as "prepare"
        // picks out only those calls.
        return logs("SimpleExoPlayer", prefix);
    }

    @Test
    public void playStopsAtTheLicenceAndBehindItTheEngineDrivesTheEvents() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        p.container.setRequestHeaders(headers);
        p.container.setUserAgent("TestAgent");
        p.container.allowChunklessPreparation(true);
        p.container.setBufferDimensions(1000, 5000, 500, 800);
        // The settings above were made on the first container, yet the engine built for this
        // second load shows them, because they live in the shared presettings.
        p = load(server.url("/drm.m3u8"), DrmScheme.WIDEVINE);
        p.view.setLicense("some licence");
        p.view.play(p.resource);
        idle(0);
        // With the licence check holding play back, no code is recorded and no engine call is
        // logged.
        assertEquals(Collections.emptyList(), events);
        assertTrue(engineCalls("").isEmpty());

        SimpleExoPlayer player = playBehindLicence(p);
        // The four buffer values reach the engine in order as buffer 1000 to 5000 ms, start 500 ms
        // and restart 800 ms.
        assertEquals(Arrays.asList("new player, buffer 1000-5000 ms, start 500 ms, restart 800 ms, DRM "
                + "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed, licence " + server.url("/licence")), engineCalls("new"));
        assertEquals(Arrays.asList("prepare HlsMediaSource " + server.url("/drm.m3u8")
                + " (user agent TestAgent, headers {X-Token=t1}) chunkless"), engineCalls("prepare"));
        // A 10000 ms timeline that is not live; the 2100 ms idle gives scheduled work time to run
        // before pause.
        player.reportTimeline(new Timeline(10000, false, 0));
        idle(2100);
        p.view.pause();
        idle(0);
        p.view.resume();
        idle(0);
        p.view.seek(5);
        idle(0);
        // The position reported equals the 10000 ms duration set above.
        player.reportPosition(10000);
        idle(0);
        assertEquals(Arrays.asList(5, 6, 3, 0, 0, 0, 16, 15, 19, 5, 6, 11, 2, 21), events);

        // A new engine for the same playback; clearing events leaves only what the error itself
        // reports.
        player = playBehindLicence(p);
        events.clear();
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);
        assertEquals(Arrays.asList(4), events);
        // A source error carrying HTTP 404 gives error code 7 and keeps 404 as the HTTP code, and
        // p.errors gets one line of type plus exception.
        assertEquals(7, p.view.getLastErrorCode());
        assertEquals(404, p.view.getLastHttpErrorCode());
        assertTrue(p.view.getLastException() instanceof InvalidResponseCodeException);
        assertEquals(Arrays.asList("TYPE_SOURCE " + new InvalidResponseCodeException(404)), p.errors);
        // A load error reported straight to the view replaces the HTTP code without any engine
        // error.
        p.view.onLoadError(new InvalidResponseCodeException(503));
        assertEquals(503, p.view.getLastHttpErrorCode());
        player.reportError(ExoPlaybackException.createForRenderer(new IllegalStateException("decoder")));
        idle(0);
        assertEquals(8, p.view.getLastErrorCode());
        // A renderer error gives code 8 and sets the HTTP code back to -1, as it carries no
        // response.
        assertEquals(-1, p.view.getLastHttpErrorCode());
    }

    @Test
    public void anErrorThenANewLoadReportsTheErrorOnce() {
        SimpleExoPlayer player = playBehindLicence(p);
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(403)));
        idle(0);
        // The new resource is prepared after the 403; starting its engine must not add a second
        // entry to p.errors.
        p.container.prepareResource(server.url("/other.m3u8"));
        playBehindLicence(p);
        assertEquals(Arrays.asList("TYPE_SOURCE " + new InvalidResponseCodeException(403)), p.errors);
    }

    @Test
    public void captionsAndId3OutputsAreHandedToTheEngine() {
        // Before any file is loaded the view returns an empty list, not null.
        assertEquals(Collections.emptyList(), p.view.getSideloadedCaptions());
        SimpleExoPlayer player = playBehindLicence(p);
        List<CharSequence> shown = new ArrayList<>();
        TextRenderer.Output output = cues -> shown.add(cues.get(0).text);
        p.view.setTextRendererOutput(output);
        // Cues reported before captions are enabled never reach the output, so only "hello" is
        // shown.
        player.reportCues(Arrays.asList(new Cue("before")));
        idle(0);
        p.view.enableCloseCaptions();
        player.reportCues(Arrays.asList(new Cue("hello")));
        idle(0);
        assertEquals(Arrays.asList("hello"), shown);
        p.view.setID3MetadataListener(metadata -> { });
        // Setting an ID3 listener sets the engine's metadata output exactly once.
        assertEquals(1, engineCalls("setMetadataOutput").size());
        // Loading a WebVTT file prepares the engine a second time; prepares.get(1) is that
        // prepare, a merge of the HLS source with a single-sample source for the file, and it is
        // also the failure message.
        p.view.loadExternalVTTResource(new SideloadedCaptionsData("English", "en", server.url("/en.vtt"), "text/vtt"));
        List<String> prepares = engineCalls("prepare");
        assertTrue(prepares.get(1), prepares.get(1).startsWith("prepare MergingMediaSource [HlsMediaSource")
                && prepares.get(1).contains("SingleSampleMediaSource " + server.url("/en.vtt")));
    }

    @Test
    public void audioFocusNoisyOutputAndMuteReachTheEngine() {
        SimpleExoPlayer player = playBehindLicence(p);
        p.view.resumeAndRequestAudioFocus();
        AudioManager audioManager = (AudioManager) p.activity.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from Robolectric's record of the last focus request, so the test
        // can call it as the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        events.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss lowers the volume to 0.2 instead of pausing.
        assertEquals(0.2f, player.getVolume(), 0f);
        p.activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(player.getPlayWhenReady());
        p.view.mute();
        assertEquals(0f, player.getVolume(), 0f);
        p.view.unmute();
        assertEquals(1f, player.getVolume(), 0f);
        // Only three codes follow the six changes above.
        assertEquals(Arrays.asList(16, 15, 16), events);
        p.view.stop();
        // stop gives up focus with the very listener that requested it.
        assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void muteStateIsSharedByTwoPlayers() {
        SimpleExoPlayer firstPlayer = playBehindLicence(p);
        p.view.mute();
        // The second view reports muted before it plays, because the mute flag is shared between
        // views.
        ExoPlayback second = load(server.url("/other.m3u8"), null);
        assertTrue(second.view.isMuted());
        second.view.onResume();
        SimpleExoPlayer secondPlayer = playBehindLicence(second);
        assertEquals(0f, secondPlayer.getVolume(), 0f);
        // Unmuting the second view clears the shared flag but sets only the second engine's
        // volume, so the first engine stays at 0.
        second.view.unmute();
        assertFalse(p.view.isMuted());
        assertEquals(0f, firstPlayer.getVolume(), 0f);
        assertEquals(1f, secondPlayer.getVolume(), 0f);
    }

    @Test
    public void timelineMapsThroughTheAdListenerOnlyWhenOneIsUsed() {
        SimpleExoPlayer player = playBehindLicence(p);
        player.reportTimeline(new Timeline(100000, false, 0));
        player.reportPosition(40000);
        p.view.useContentTimeline(true);
        // Without an ad listener, 40000 ms of a 100000 ms timeline read as 40 s of 100 s.
        assertEquals(40, p.view.getCurrentTimelinePosition());
        assertEquals(100, p.view.getTimelineDuration());
        // 30 s of ads at the start of the stream
        p.view.setTimelineListener(adsAtStart(30));
        // With 30 s of ads at the start, 40 s of stream is 40 - 30 = 10 s of content, the duration
        // is 100 - 30 = 70 s, and content second 10 maps back to stream second 40.
        assertEquals(10, p.view.getCurrentTimelinePosition());
        assertEquals(10000, p.view.getCurrentTimelinePositionMS());
        assertEquals(70, p.view.getTimelineDuration());
        assertEquals(40, p.view.getTimelineStreamPosition(10));
        events.clear();
        // A seek to 80 lies past the 70 s of content and reports nothing; the seek to 60 reports
        // the single 19.
        p.view.seek(80);
        p.view.seek(60);
        assertEquals("the seek is bounded by the content duration", Arrays.asList(19), events);
        p.view.useContentTimeline(false);
        // With the content timeline off, the stream's 100 s is reported again even though the
        // listener stays set.
        assertEquals(100, p.view.getTimelineDuration());
        idle(0);
    }

    @Test
    public void recoveryPreparesAgainWhenTheNetworkOrTheStreamComesBack() throws Exception {
        SimpleExoPlayer player = playBehindLicence(p);
        p.container.enableAutoRecovery();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        p.activity.sendBroadcast(connectivity);
        idle(0);
        // A connectivity broadcast while playing leaves the single prepare as it is.
        assertEquals("a READY player goes on", 1, engineCalls("prepare").size());
        player.reportError(ExoPlaybackException.createForSource(new IOException("network")));
        // After a source error, the same broadcast prepares the stream a second time.
        p.activity.sendBroadcast(connectivity);
        idle(0);
        assertEquals(2, engineCalls("prepare").size());

        p.container.enableStreamAutoRecovery(server.url("/poster.png"), 20);
        events.clear();
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(503)));
        idle(0);
        // Stream recovery answers the 503 by adding a Poster to the container and polling the
        // stream URL.
        assertFalse(children(p.container, Poster.class).isEmpty());
        // Waits for two polls before /vod.m3u8 has a body served, so both fail; the bound of 300
        // rounds keeps a hang from running forever.
        for (int i = 0; i < 300 && streamPolls() < 2; i++) {
            idle(20);
            Thread.sleep(5);
        }
        // From now on the poll gets 200, and recovery prepares the engine a third time.
        server.serve("/vod.m3u8", 200, "application/x-mpegURL", "#EXTM3U");
        for (int i = 0; i < 300 && engineCalls("prepare").size() < 3; i++) {
            idle(20);
            Thread.sleep(5);
        }
        idle(0);
        // Exactly three polls: the two failures and the one that succeeds.
        assertEquals(3, streamPolls());
        assertEquals(3, engineCalls("prepare").size());
        assertEquals(Arrays.asList(4, 5, 6, 1), events);
        assertTrue("the poster goes once playback starts again", children(p.container, Poster.class).isEmpty());
    }

    @Test
    public void streamRecoveryStopsPollingWhenTheViewIsDestroyed() throws Exception {
        SimpleExoPlayer player = playBehindLicence(p);
        p.container.enableStreamAutoRecovery(server.url("/poster.png"), 20);
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(503)));
        for (int i = 0; i < 300 && streamPolls() < 1; i++) {
            idle(20);
            Thread.sleep(5);
        }
        p.container.onDestroy();
        long polls = streamPolls();
        for (int i = 0; i < 100; i++) {
            idle(20);
            Thread.sleep(5);
        }
        // A poll already in flight when onDestroy runs may still be counted, hence polls + 1.
        assertTrue("at most the poll already sent ends", streamPolls() <= polls + 1);
    }

    long streamPolls() {
        // Counts the server's recorded request lines that begin with GET /vod.m3u8.
        return server.requests.stream().filter(r -> r.startsWith("GET /vod.m3u8")).count();
    }
}
