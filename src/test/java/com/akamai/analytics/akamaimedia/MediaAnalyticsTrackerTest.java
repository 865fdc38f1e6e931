/*
 * Drives MediaAnalyticsTracker through the ExoPlayback harness: playback, a pause and resume, a
 * seek, one preroll ad, the end of content and a source error. It checks the resulting calls on
 * the AkamaiMediaAnalytics recorder. methods gives the ordered call names, and logs gives the full
 * text used to check arguments by position.
 */
package com.akamai.analytics.akamaimedia;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.methods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.config.data.MediaAnalyticsData;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.akamai.media.ExoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaAnalyticsTrackerTest {

    @Test
    public void sessionPlaybackAndAdEventsReachThePlugin() {
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        MediaAnalyticsData data = new MediaAnalyticsData();
        data.setMediaAnalyticsBeacon("http://127.0.0.1/beacon.xml");
        data.putValue("title", "Clip");
        // The tracker is built on a view whose resource was prepared first. handleSessionInit is
        // then expected to carry that resource's URL as streamURL.
        MediaAnalyticsTracker tracker = new MediaAnalyticsTracker(player.view, data);
        player.play(new Timeline(120000, false, 0));
        player.view.pause();
        player.view.resume();
        // A seek to 30 s is reported as handleSeekStart(30000.0), in milliseconds.
        player.view.seek(30);
        idle(0);
        // as an ad plugin reports a preroll
        AdsInfo ad = new AdsInfo();
        ad.adId = "ad-1";
        ad.name = "Spot";
        tracker.onAdsLoaded(new AdsCount(1, 0, 0));
        tracker.onAdsStarted(ad);
        // A progress of 0 shows up as handleAdFirstQuartile in the expected list.
        tracker.onAdsTrackProgress(0);
        tracker.onAdsEnded();
        // Reaching the 120000 ms duration is expected to give handlePlayEnd twice in a row.
        player.engine.reportPosition(120000);
        idle(0);
        // A 404 response becomes the message "Error code 7: Response code: 404" at index 26.
        player.engine.reportError(ExoPlaybackException.createForSource(new InvalidResponseCodeException(404)));
        idle(0);

        assertEquals(Arrays.asList("AkamaiMediaAnalytics", "setData", "setData", "setData", "setData", "setData",
                "setData", "handleSessionInit", "handleBufferStart", "handleBufferEnd", "handleBitRateSwitch",
                "handlePlaying", "handleBitRateSwitch", "handlePause", "handleResume", "handleSeekStart",
                "handleSeekEnd", "handleBufferStart", "handleBufferEnd", "handleBitRateSwitch", "handleAdLoaded",
                "handleAdStarted", "handleAdFirstQuartile", "handleAdComplete", "handlePlayEnd", "handlePlayEnd",
                "handleError"), methods("AkamaiMediaAnalytics"));
        List<String> calls = logs("AkamaiMediaAnalytics");
        assertEquals("AkamaiMediaAnalytics(http://127.0.0.1/beacon.xml)", calls.get(0));
        // The title value from the data is passed on as a setData call.
        assertTrue(calls.contains("setData(title, Clip)"));
        assertTrue(calls.get(7), calls.get(7).startsWith("handleSessionInit(streamURL=http://127.0.0.1/clip.m3u8"));
        assertTrue(calls.contains("handleSeekStart(30000.0)"));
        // Index 21 is handleAdStarted, and its text includes the ad's id.
        assertTrue(calls.get(21), calls.get(21).contains("adId=ad-1"));
        assertEquals("handleError(Error code 7: Response code: 404)", calls.get(26));
        // the session is shared by every tracker of the app until one is destroyed
        tracker.onDestroy();
        // with no session left, the viewer ids are dropped like the labels
        tracker.setMediaAnalyticsViewerId("viewer-1");
        // Both setters must return without throwing after onDestroy has dropped the session.
        tracker.setMediaAnalyticsViewerDiagnosticsId("diagnostics-1");
    }
}
