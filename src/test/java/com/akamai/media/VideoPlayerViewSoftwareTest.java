/*
 * Checks the software view against a local server that serves a one-variant VOD of two 2 s
 * segments, reaching the view's PlayerRenderer through its private field. play() must stop at the
 * licence check. The test then calls the renderer's playUrl itself, holds the load back through
 * the events listener until resume, and checks the ordered events, the duration and the bitrate.
 * Two smaller tests check a progress view cleared while its message waits, and mute reaching the
 * AudioTrack.
 */
package com.akamai.media;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;
import android.view.View;

import com.akamai.media.elements.MediaResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The renderer's engine is the native stand-in android_player, loaded from target/native; it reads the
 * server's VOD (a master playlist and a variant of two 2 s segments).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewSoftwareTest {
    final List<String> events = new ArrayList<String>();
    final VideoPlayerViewSoftware view = new VideoPlayerViewSoftware(RuntimeEnvironment.getApplication());
    /**
     * Read by reflection when the field is initialised, so each test works on this one view's
     * renderer.
     */
    final PlayerRenderer renderer = read(view, "mPlayerRenderer");
    /**
     * While this is true the listener refuses code 14, which holds the load back.
     */
    boolean vetoLoad = true;
    TestServer server;

    @Before
    public void setUp() throws IOException {
        server = new TestServer();
        server.serve("/master.m3u8", 200, "application/x-mpegURL", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=500000\nv.m3u8\n");
        server.serve("/v.m3u8", 200, "application/x-mpegURL",
                "#EXTM3U\n#EXTINF:2.0,\ns0.ts\n#EXTINF:2.0,\ns1.ts\n#EXT-X-ENDLIST\n");
    }

    /** The native engine is one per process: the next test's renderer finds it stopped. */
    @After
    public void tearDown() {
        view.stop();
        server.stop();
    }

    @Test
    public void playsAVodToItsEndBehindTheLicenceCheckThroughTheRenderer() {
        view.addEventsListener(new IPlayerEventsListener() {
            @Override
            public boolean onPlayerEvent(int eventType) {
                // A position event keeps the position
                events.add(eventType == 0 ? "0:" + view.getCurrentStreamPosition() : "" + eventType);
                // Code 14 is refused only while vetoLoad is set; every other code is accepted.
                return eventType != 14 || !vetoLoad;
            }

            @Override
            public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                events.add(eventType + ":" + arg1 + ":" + arg2);
                return true;
            }
        });
        MediaResource resource = new MediaResource(server.url("/master.m3u8"), null);
        view.play(resource, 0);
        assertEquals("nothing loads past the licence check", "[]", events.toString());
        view.stop();

        // Behind the check, as playContent goes on; the listener holds the load back until resume.
        renderer.playUrl(resource.getResourceUrl(), false, 0);
        // Lifting the veto before resume lets the held load go ahead.
        vetoLoad = false;
        view.resume();
        renderer.onSurfaceChanged(null, 320, 240);
        // 4 s is the two 2 s segments; 500000 is the only variant's bandwidth.
        assertEquals(4, view.getStreamDuration());
        assertEquals(500000, view.getCurrentBitrate());
        view.pause();
        view.resume();
        view.seek(1);
        // Five seconds of idling play from the 1 s seek to the end, which gives position events at
        // 1, 2 and 3 s before code 2.
        idle(5000);
        assertEquals(Arrays.asList("21", "14", "9", "13", "16", "15", "19", "3", "11:1:0", "0:1", "0:2", "0:3", "2"),
                events);
    }

    @Test
    public void aProgressViewClearedWhileItsMessageWaitsIsNoCrash() {
        renderer.setProgressBarControl(new View(RuntimeEnvironment.getApplication()));
        // The event is handled as a posted message; clearing the progress view before that message
        // runs must not throw.
        renderer.fireEvent(5);
        renderer.setProgressBarControl(null);
        idle(0);
    }

    @Test
    public void muteOfTheViewReachesTheAudioOutput() {
        // The AudioTrack is reached by reflection through the renderer's audio controller.
        AudioTrack track = read(read(renderer, "mAudioController"), "mAudioTrack");
        view.mute();
        assertEquals(0f, ExoPlayback.<Float>read(track, "mLeftVolume"), 0);
        view.unmute();
        assertEquals(1f, ExoPlayback.<Float>read(track, "mLeftVolume"), 0);
    }
}
