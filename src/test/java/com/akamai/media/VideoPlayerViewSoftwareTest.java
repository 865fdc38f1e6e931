package com.akamai.media;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.akamai.media.elements.MediaResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The renderer's engine is the native stand-in android_player, loaded from target/native. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewSoftwareTest {
    final List<String> events = new ArrayList<String>();
    final VideoPlayerViewSoftware view = new VideoPlayerViewSoftware(RuntimeEnvironment.getApplication());
    final PlayerRenderer renderer = read(view, "mPlayerRenderer");
    boolean vetoLoad = true;

    @Test
    public void playsBehindTheLicenceCheckThroughTheRenderer() {
        view.addEventsListener(new IPlayerEventsListener() {
            @Override
            public boolean onPlayerEvent(int eventType) {
                events.add("" + eventType);
                return eventType != 14 || !vetoLoad;
            }

            @Override
            public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                events.add(eventType + ":" + arg1 + ":" + arg2);
                return true;
            }
        });
        MediaResource resource = new MediaResource("http://127.0.0.1:9/master.m3u8", null);
        view.play(resource, 0);
        assertEquals("nothing loads past the licence check", "[]", events.toString());
        view.stop();

        // Behind the check, as playContent goes on; the listener holds the load back until resume.
        renderer.playUrl(resource.getResourceUrl(), false, 0);
        vetoLoad = false;
        view.resume();
        renderer.onSurfaceChanged(null, 320, 240);
        view.pause();
        view.resume();
        view.seek(0);
        idle(400);
        // The idle engine never reports playing, so the renderer is still loading and the stop waits.
        view.stop();
        assertEquals(Arrays.asList("21", "14", "9", "13", "16", "15", "19", "11:0:0"), events);
    }

    @Test
    public void muteOfTheViewReachesTheAudioOutput() {
        AudioTrack track = read(read(renderer, "mAudioController"), "mAudioTrack");
        view.mute();
        assertEquals(0f, ExoPlayback.<Float>read(track, "mLeftVolume"), 0);
        view.unmute();
        assertEquals(1f, ExoPlayback.<Float>read(track, "mLeftVolume"), 0);
    }
}
