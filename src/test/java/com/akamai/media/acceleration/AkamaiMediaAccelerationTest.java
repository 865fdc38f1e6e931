/*
 * Checks that AkamaiMediaAcceleration.prepareResource hands each resource back through the
 * container's callback and starts the acceleration SDK only when it is not already running. The
 * SDK calls are read from the "MediaAcceleration" log, with version() entries dropped, and
 * compared in order.
 */
package com.akamai.media.acceleration;

import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AkamaiMediaAccelerationTest {

    @Test
    public void prepareResourceGoesThroughTheAccelerationSdkToTheContainer() {
        String url = "http://127.0.0.1:9/live.m3u8";
        List<String> ready = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerContainer container = new VideoPlayerContainer(activity);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource resource) {
                ready.add(resource.getUrl());
            }

            public void onResourceError(ErrorType type, Exception exception) {
            }

            public void onVideoPlayerCreated() {
            }
        });
        // Two prepares but a single start: the SDK is started on the first call only, and each
        // call asks for a localhost URI.
        AkamaiMediaAcceleration.prepareResource(url, container);
        AkamaiMediaAcceleration.prepareResource(url, container);
        assertEquals(2, ready.size());
        // The localhost URI equals the input URL, so the callback receives the URL unchanged.
        assertEquals(url, ready.get(0));
        assertTrue(AkamaiMediaAcceleration.isLatestStreamAccelerated());
        assertEquals(url, AkamaiMediaAcceleration.getLatestLocalhostUrl());
        List<String> calls = logs("MediaAcceleration").stream().filter(m -> !m.equals("version()")).collect(Collectors.toList());
        assertEquals("[start(" + activity.getPackageName() + ", error), getLocalhostURI(" + url + "), getLocalhostURI(" + url + ")]",
                calls.toString());

        AkamaiMediaAcceleration.stop();
        // After stop, the next prepare starts the SDK again.
        AkamaiMediaAcceleration.prepareResource(url, container);
        calls = logs("MediaAcceleration").stream().filter(m -> !m.equals("version()")).collect(Collectors.toList());
        // subList(3, ...) skips the three calls already checked above.
        assertEquals("a stopped SDK is started again",
                "[stop(), start(" + activity.getPackageName() + ", error), getLocalhostURI(" + url + ")]",
                calls.subList(3, calls.size()).toString());
    }
}
