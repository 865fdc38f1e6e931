/*
 * Checks that a MediaAnalyticsTracker built from data alone stays silent until it gets a view.
 * Once it has one, it must take part in loading without vetoing it, and must forward the session
 * start and a seek to the AkamaiMediaAnalytics recorder, read back through methods(tag).
 */
package com.akamai.analytics;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.methods;
import static com.akamai.media.ExoPlayback.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.akamai.analytics.akamaimedia.MediaAnalyticsTracker;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.media.VideoPlayerViewSoftware;
import com.akamai.media.elements.MediaResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void initWaitsForAViewAndLoadsAreNeverVetoed() throws Exception {
        MediaAnalyticsData data = new MediaAnalyticsData();
        data.setMediaAnalyticsBeacon("http://127.0.0.1/beacon.xml");
        // as an app hands it to the player widget, which gives it the view later
        MediaAnalyticsTracker tracker = new MediaAnalyticsTracker(data);
        VideoPlayerViewSoftware view = new VideoPlayerViewSoftware(RuntimeEnvironment.getApplication());
        view.setMediaResource(new MediaResource("http://127.0.0.1:9/master.m3u8", null));
        // An event fired before any view is attached must record no analytics call at all.
        view.fireEvent(16);
        assertEquals(Collections.emptyList(), methods("AkamaiMediaAnalytics"));
        tracker.setVideoPlayerView(view);
        // Setting the same view twice must still produce one constructor call in the expected
        // list.
        tracker.setVideoPlayerView(view);

        // Behind the licence check the renderer asks the listeners before it loads
        Object renderer = read(view, "mPlayerRenderer");
        // playUrl is private on the renderer, so it is reached through reflection with the stream
        // URL, false and 0.
        Method playUrl = renderer.getClass().getDeclaredMethod("playUrl", String.class, boolean.class, int.class);
        playUrl.setAccessible(true);
        playUrl.invoke(renderer, "http://127.0.0.1:9/master.m3u8", false, 0);
        // An uninterrupted playback process shows that no listener vetoed the load.
        assertFalse(view.isPlaybackProcessInterrupted());
        view.seek(0);
        idle(400);
        // The five setData calls come after the constructor and before handleSessionInit. The seek
        // adds a start and an end.
        assertEquals(Arrays.asList("AkamaiMediaAnalytics", "setData", "setData", "setData", "setData", "setData",
                "handleSessionInit", "handleSeekStart", "handleSeekEnd"), methods("AkamaiMediaAnalytics"));
        // the session is shared by every tracker of the app until one is destroyed
        tracker.onDestroy();
    }
}
