package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.akamai.ads.AlternativeTimelineListener;
import com.akamai.config.RequestPreSettings;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.text.Cue;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.poster.Poster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The Exo view the container makes; playback runs behind the refused licence through DemoWrapper. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewExoTest {
    final List<Integer> events = new CopyOnWriteArrayList<>();
    final List<String> errors = new ArrayList<>();
    TestServer server;
    Activity activity;
    VideoPlayerContainer container;
    MediaResource resource;
    VideoPlayerViewExo view;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = load(server.url("/vod.m3u8"), null);
    }

    @After
    public void tearDown() {
        server.stop();
        RequestPreSettings.getPresettingsInstance().flush();
    }

    VideoPlayerContainer load(String url, DrmScheme scheme) {
        VideoPlayerContainer c = new VideoPlayerContainer(activity);
        activity.setContentView(c);
        c.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource r) {
                resource = r;
            }

            public void onResourceError(ErrorType type, Exception e) {
                errors.add(type + " " + e.getMessage());
            }

            public void onVideoPlayerCreated() {
                view = (VideoPlayerViewExo) c.getVideoPlayer();
                view.addEventsListener(new IPlayerEventsListener() {
                    public boolean onPlayerEvent(int eventType) {
                        events.add(eventType);
                        return true;
                    }

                    public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                        return true;
                    }
                });
            }
        });
        if (scheme == null) {
            c.prepareResource(url);
        } else {
            c.prepareResource(url, scheme, server.url("/licence"));
        }
        return c;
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

    /** What VideoPlayerViewExo.play does once the licence check passes. */
    SimpleExoPlayer playBehindLicence(VideoPlayerViewExo view) {
        view.setMediaResource(resource);
        view.fireEvent(9);
        view.fireEvent(22);
        view.fireEvent(14);
        DemoWrapper exo = (DemoWrapper) read(view, "exo");
        exo.setPlayWhenReady(true);
        exo.play(resource, 0);
        idle(0);
        events.removeAll(Arrays.asList(9, 22, 14));
        return (SimpleExoPlayer) read(exo, "player");
    }

    List<String> engineCalls(String prefix) {
        return ShadowLog.getLogsForTag("SimpleExoPlayer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void playStopsAtTheLicenceAndBehindItTheEngineDrivesTheEvents() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        container.setRequestHeaders(headers);
        container.setUserAgent("TestAgent");
        container.allowChunklessPreparation(true);
        container.setBufferDimensions(1000, 5000, 500, 800);
        container = load(server.url("/drm.m3u8"), DrmScheme.WIDEVINE);
        view.setLicense("some licence");
        view.play(resource);
        idle(0);
        assertEquals(Collections.emptyList(), events);
        assertTrue(engineCalls("").isEmpty());

        SimpleExoPlayer player = playBehindLicence(view);
        assertEquals(Arrays.asList("new player, buffer 1000-5000 ms, start 500 ms, restart 800 ms, DRM "
                + "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed, licence " + server.url("/licence")), engineCalls("new"));
        assertEquals(Arrays.asList("prepare HlsMediaSource " + server.url("/drm.m3u8")
                + " (user agent TestAgent, headers {X-Token=t1}) chunkless"), engineCalls("prepare"));
        player.reportTimeline(new Timeline(10000, false, 0));
        idle(2100);
        view.pause();
        idle(0);
        view.resume();
        idle(0);
        view.seek(5);
        idle(0);
        player.reportPosition(10000);
        idle(0);
        assertEquals(Arrays.asList(5, 6, 3, 0, 0, 0, 16, 15, 19, 5, 6, 11, 2, 21), events);

        events.clear();
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);
        assertEquals(Arrays.asList(4), events);
        assertEquals(7, view.getLastErrorCode());
        assertEquals(404, view.getLastHttpErrorCode());
        assertTrue(view.getLastException() instanceof InvalidResponseCodeException);
        assertEquals(Arrays.asList("TYPE_SOURCE Response code: 404"), errors);
        view.onLoadError(new InvalidResponseCodeException(503));
        assertEquals(503, view.getLastHttpErrorCode());
        player.reportError(ExoPlaybackException.createForRenderer(new IllegalStateException("decoder")));
        idle(0);
        assertEquals(8, view.getLastErrorCode());
        assertEquals(-1, view.getLastHttpErrorCode());
    }

    @Test
    public void captionsAndId3OutputsAreHandedToTheEngine() {
        SimpleExoPlayer player = playBehindLicence(view);
        List<CharSequence> shown = new ArrayList<>();
        TextRenderer.Output output = cues -> shown.add(cues.get(0).text);
        view.setTextRendererOutput(output);
        player.reportCues(Arrays.asList(new Cue("before")));
        idle(0);
        view.enableCloseCaptions();
        player.reportCues(Arrays.asList(new Cue("hello")));
        idle(0);
        assertEquals(Arrays.asList("hello"), shown);
        view.setID3MetadataListener(metadata -> { });
        assertEquals(1, engineCalls("setMetadataOutput").size());
        view.loadExternalVTTResource(new SideloadedCaptionsData("English", "en", server.url("/en.vtt"), "text/vtt"));
        List<String> prepares = engineCalls("prepare");
        assertTrue(prepares.get(1), prepares.get(1).startsWith("prepare MergingMediaSource [HlsMediaSource")
                && prepares.get(1).contains("SingleSampleMediaSource " + server.url("/en.vtt")));
    }

    @Test
    public void audioFocusNoisyOutputAndMuteReachTheEngine() {
        SimpleExoPlayer player = playBehindLicence(view);
        view.resumeAndRequestAudioFocus();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        events.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, player.getVolume(), 0f);
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(player.getPlayWhenReady());
        view.mute();
        assertEquals(0f, player.getVolume(), 0f);
        view.unmute();
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(Arrays.asList(16, 15, 16), events);
        view.stop();
        assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void muteStateIsSharedByTwoPlayers() {
        VideoPlayerViewExo first = view;
        SimpleExoPlayer firstPlayer = playBehindLicence(first);
        first.mute();
        load(server.url("/other.m3u8"), null);
        assertTrue(view.isMuted());
        view.onResume();
        SimpleExoPlayer secondPlayer = playBehindLicence(view);
        assertEquals(0f, secondPlayer.getVolume(), 0f);
        view.unmute();
        assertFalse(first.isMuted());
        assertEquals(0f, firstPlayer.getVolume(), 0f);
        assertEquals(1f, secondPlayer.getVolume(), 0f);
    }

    @Test
    public void timelineMapsThroughTheAdListenerOnlyWhenOneIsUsed() {
        SimpleExoPlayer player = playBehindLicence(view);
        player.reportTimeline(new Timeline(100000, false, 0));
        player.reportPosition(40000);
        view.useContentTimeline(true);
        assertEquals(40, view.getCurrentTimelinePosition());
        assertEquals(100, view.getTimelineDuration());
        // 30 s of ads at the start of the stream
        view.setTimelineListener(new AlternativeTimelineListener() {
            public int getContentPosition(int streamPosition) {
                return Math.max(0, streamPosition - 30);
            }

            public int getStreamPosition(int contentPosition) {
                return contentPosition + 30;
            }

            public int getContentDuration(int streamDuration) {
                return streamDuration - 30;
            }
        });
        assertEquals(10, view.getCurrentTimelinePosition());
        assertEquals(10000, view.getCurrentTimelinePositionMS());
        assertEquals(70, view.getTimelineDuration());
        assertEquals(40, view.getTimelineStreamPosition(10));
        events.clear();
        view.seek(80);
        view.seek(60);
        assertEquals("the seek is bounded by the content duration", Arrays.asList(19), events);
        view.useContentTimeline(false);
        assertEquals(100, view.getTimelineDuration());
        idle(0);
    }

    @Test
    public void recoveryPreparesAgainWhenTheNetworkOrTheStreamComesBack() throws Exception {
        SimpleExoPlayer player = playBehindLicence(view);
        container.enableAutoRecovery();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(connectivity);
        idle(0);
        assertEquals("a READY player goes on", 1, engineCalls("prepare").size());
        player.reportError(ExoPlaybackException.createForSource(new IOException("network")));
        activity.sendBroadcast(connectivity);
        idle(0);
        assertEquals(2, engineCalls("prepare").size());

        container.enableStreamAutoRecovery(server.url("/poster.png"), 20);
        events.clear();
        player.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(503)));
        idle(0);
        assertTrue(findPoster() != null);
        for (int i = 0; i < 300 && streamPolls() < 2; i++) {
            idle(20);
            Thread.sleep(5);
        }
        server.serve("/vod.m3u8", 200, "application/x-mpegURL", "#EXTM3U");
        for (int i = 0; i < 300 && engineCalls("prepare").size() < 3; i++) {
            idle(20);
            Thread.sleep(5);
        }
        idle(0);
        assertEquals(3, streamPolls());
        assertEquals(3, engineCalls("prepare").size());
        assertEquals(Arrays.asList(4, 5, 6, 1), events);
        assertNull("the poster goes once playback starts again", findPoster());
    }

    long streamPolls() {
        return server.requests.stream().filter(r -> r.startsWith("GET /vod.m3u8")).count();
    }

    Poster findPoster() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Poster) return (Poster) container.getChildAt(i);
        }
        return null;
    }
}
