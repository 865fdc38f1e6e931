/*
 * Drives ComscoreStreamsenseAnalyticsTracker through the ExoPlayback harness and checks the
 * StreamingAnalytics and PlaybackSession calls it logs. First the app-level configuration is set
 * up once. Then the test covers content play, pause, seek, one mid-roll ad, the end of content and
 * an error. The calls are compared by name in order, and selected calls by their labels.
 */
package com.akamai.analytics.comscorestreamsense;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsInfo;
import com.akamai.config.data.streamsense.StreamsenseAppData;
import com.akamai.config.data.streamsense.StreamsenseData;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ComscoreStreamsenseAnalyticsTrackerTest {

    @Test
    public void labelsAndPlaybackAndAdEventsReachStreamSense() {
        StreamsenseAppData appData = new StreamsenseAppData();
        appData.addValue("publisherId", "1000");
        // the app's Application.onCreate
        ComscoreStreamsenseAnalyticsTracker.onApplicationCreate(appData, RuntimeEnvironment.getApplication());
        assertTrue(logs("Configuration").get(0).contains("publisherId=1000"));
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        StreamsenseData data = new StreamsenseData();
        data.getPersistentLabels().addValue("c3", "site");
        data.getVideoLabels().addValue("ns_st_ci", "clip-1");
        data.getVideoLabels().addValue("ns_st_pr", "Show");
        ComscoreStreamsenseAnalyticsTracker tracker = new ComscoreStreamsenseAnalyticsTracker(player.view, data);
        // A 1200000 ms timeline appears as ns_st_cl=1200000 with content type vc12.
        player.play(new Timeline(1200000, false, 0));
        // The position reported here is the one notifyPause carries at index 9.
        player.engine.reportPosition(40000);
        player.view.pause();
        player.view.resume();
        player.view.seek(60);
        idle(0);
        AdsInfo ad = new AdsInfo();
        ad.adId = "ad-1";
        ad.length = 15;
        ad.adPosition = AdPosition.MIDROLL;
        // A mid-roll of 15 s gives ns_st_ad=mid-roll, ns_st_cl=15000 in milliseconds, and ad type
        // va12.
        tracker.onAdsStarted(ad);
        tracker.onAdsEnded();
        // After the break, content gets a new setAsset with ns_st_pn=2.
        tracker.onAdBreakEnded();
        player.engine.reportPosition(1200000);
        idle(0);
        // The error is reported at the last known position, 1200000, with ns_st_er built from the
        // exception's message.
        player.engine.reportError(ExoPlaybackException.createForSource(new IOException("gone")));
        idle(0);

        // Messages from both tags are merged in logged order and cut at their first "(".
        List<String> calls = ShadowLog.getLogs().stream()
                .filter(l -> l.tag.equals("StreamingAnalytics") || l.tag.equals("PlaybackSession"))
                .map(l -> l.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("StreamingAnalytics", "setLabels", "notifyLoad", "notifyBufferStart",
                "notifyBufferStop", "createPlaybackSession", "getPlaybackSession", "setAsset", "notifyPlay",
                "notifyPause", "notifyPlay", "notifySeekStart", "notifyPlay", "notifyBufferStart", "notifyBufferStop",
                "getPlaybackSession", "setAsset", "notifyPlay", "notifyEnd", "getPlaybackSession", "setAsset",
                "notifyPlay", "notifyEnd", "notifyPause", "notifyError"),
                calls.stream().map(m -> m.split("\\(")[0]).collect(Collectors.toList()));
        // ns_st_mv equals CORE_VERSION in Utils.
        assertLabels(calls.get(1), "c3=site", "ns_st_mv=6.111.e8", "ns_st_vo=100");
        // long-form VOD content; the missing mandatory episode title gets the placeholder
        assertLabels(calls.get(7), "ns_st_ci=clip-1", "ns_st_pr=Show", "ns_st_cl=1200000", "ns_st_ct=vc12",
                "ns_st_pn=1", "ns_st_ep=*null");
        assertEquals("notifyPause(40000)", calls.get(9));
        assertLabels(calls.get(16), "ns_st_ad=mid-roll", "ns_st_ci=ad-1", "ns_st_cl=15000", "ns_st_ct=va12");
        assertLabels(calls.get(20), "ns_st_ci=clip-1", "ns_st_pn=2");
        assertEquals("notifyError(1200000, {ns_st_er=Error code 7: gone})", calls.get(24));
    }

    /**
     * Each label must be followed by "," or "}", so that "ns_st_pn=1" does not also match a value
     * such as "ns_st_pn=12".
     */
    static void assertLabels(String call, String... labels) {
        for (String label : labels) {
            assertTrue(call, call.contains(label + ",") || call.contains(label + "}"));
        }
    }
}
