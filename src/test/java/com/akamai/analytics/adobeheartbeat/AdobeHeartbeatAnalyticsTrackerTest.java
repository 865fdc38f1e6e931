/*
 * Drives AdobeHeartbeatAnalyticsTracker through the ExoPlayback harness and checks the calls it
 * makes to the heartbeat by reading the MediaHeartbeat log. logs returns each call's full text and
 * methods only its name. Each test prepares a resource on the container before building the
 * tracker on the view. The tests cover a full session with a preroll and quality data, ad-driven
 * pauses that must stay silent, and moving the tracker to a second view.
 */
package com.akamai.analytics.adobeheartbeat;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.methods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsCount;
import com.akamai.ads.AdsInfo;
import com.akamai.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.config.data.heartbeat.HeartbeatData;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdobeHeartbeatAnalyticsTrackerTest {

    @Test
    public void sessionPlaybackAdsAndQosReachTheHeartbeat() {
        HeartbeatConfigurationData config = new HeartbeatConfigurationData();
        config.addValue("adobeUserId", "user-7");
        config.addValue("audienceManagerDpid", "dpid-1");
        config.addValue("audienceManagerDpuuid", "dpuuid-2");
        config.addValue("trackingServer", "127.0.0.1");
        config.addValue("channel", "news");
        HeartbeatData data = new HeartbeatData(config);
        data.putContentData(AdobeHeartbeatAnalyticsTracker.KEY_MEDIA_ID, "v-1");
        data.putContentData(AdobeHeartbeatAnalyticsTracker.KEY_MEDIA_FRIENDLY_NAME, "Clip");
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        AdobeHeartbeatAnalyticsTracker tracker = new AdobeHeartbeatAnalyticsTracker(player.view, data);
        // The constructor is expected to push the configured user id and the audience-manager ids
        // into the static Config and AudienceManager state.
        assertEquals("user-7", Config.getUserIdentifier());
        assertEquals("dpid-1", AudienceManager.getDpid());
        assertEquals("dpuuid-2", AudienceManager.getDpuuid());
        // the ad plugin has loaded a preroll
        tracker.onAdsLoaded(new AdsCount(1, 0, 0));
        // A 120000 ms timeline appears in trackSessionStart as length=120.0, in seconds.
        player.play(new Timeline(120000, false, 0));
        AdsInfo ad = new AdsInfo();
        ad.adId = "ad-1";
        ad.name = "Spot";
        ad.length = 15;
        ad.adPosition = AdPosition.PREROLL;
        tracker.onAdsStarted(ad);
        tracker.onAdsPlayheadUpdate(5);
        tracker.onAdsEnded();
        // Pausing at a reported 30000 ms gives trackPause with playhead=30.0.
        player.engine.reportPosition(30000);
        player.view.pause();
        player.view.resume();
        // The seek gives SeekStart and SeekComplete, followed by a buffer start and complete.
        player.view.seek(60);
        idle(0);
        // Reporting the full 120000 ms duration ends the content with trackComplete and then
        // trackSessionEnd.
        player.engine.reportPosition(120000);
        idle(0);
        // createQoSObject calls are dropped before comparing. Each remaining call is cut at its
        // first "(" or ",", and trackEvent keeps its event name. For example, "trackEvent(AdStart,
        // ..." becomes "trackEvent(AdStart".
        List<String> calls = logs("MediaHeartbeat").stream().filter(m -> !m.startsWith("createQoSObject"))
                .collect(Collectors.toList());
        // the content's first play waits for the preroll's start
        assertEquals(Arrays.asList("MediaHeartbeat", "trackEvent(BufferStart", "trackEvent(BufferComplete",
                "createMediaObject", "trackSessionStart", "createAdBreakObject", "trackEvent(AdBreakStart",
                "createAdObject", "trackEvent(AdStart", "trackPlay", "trackEvent(AdComplete",
                "trackEvent(AdBreakComplete", "trackPause", "trackPlay", "trackEvent(SeekStart",
                "trackEvent(SeekComplete", "trackEvent(BufferStart", "trackEvent(BufferComplete", "trackComplete",
                "trackSessionEnd"), calls.stream().map(m -> m.split("[(,]")[0] + (m.startsWith("trackEvent")
                ? "(" + m.split("[(,]")[1] : "")).collect(Collectors.toList()));
        // Index 0 is the MediaHeartbeat constructor, whose log includes the configuration values.
        assertTrue(calls.get(0), calls.get(0).contains("trackingServer=127.0.0.1, channel=news"));
        // Index 4 carries the name and id from the content data, the length in seconds and a VOD
        // stream type.
        assertTrue(calls.get(4), calls.get(4).startsWith(
                "trackSessionStart(MediaObject{name=Clip, id=v-1, length=120.0, streamType=vod"));
        // The ad length of 15 appears as 15.0.
        assertEquals("createAdObject(Spot, ad-1, 0, 15.0)", calls.get(7));
        // Index 12 is the first trackPause; in this run every QoS field reads -1.
        assertEquals("trackPause() | playhead=30.0, qos=MediaObject{bitrate=-1, startupTime=-1.0, fps=-1.0, "
                + "droppedFrames=-1}", calls.get(12));
    }

    @Test
    public void anAdPauseAndResumeSendNoPauseOrPlay() {
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        AdobeHeartbeatAnalyticsTracker tracker = new AdobeHeartbeatAnalyticsTracker(player.view, clip());
        // No ads are loaded here. The single expected trackPlay is the content's, and nothing is
        // added by the ad-break pause and resume.
        tracker.trackPlayAfterSessionStart();
        player.play(new Timeline(120000, false, 0));
        // as an ads plug-in pauses the content for an ad break and resumes it after
        player.view.signalLogicalPause();
        player.view.pause();
        player.view.signalLogicalResume();
        player.view.resume();
        idle(0);
        assertEquals(Arrays.asList("trackPlay"), heartbeatCalls("trackPlay", "trackPause"));
    }

    @Test
    public void aSecondViewEndsTheFirstSessionAndStartsANewOne() {
        ExoPlayback first = new ExoPlayback();
        first.container.prepareResource("http://127.0.0.1/first.m3u8");
        AdobeHeartbeatAnalyticsTracker tracker = new AdobeHeartbeatAnalyticsTracker(first.view, clip());
        first.play(new Timeline(120000, false, 0));
        ExoPlayback second = new ExoPlayback();
        second.container.prepareResource("http://127.0.0.1/second.m3u8");
        // Moving the tracker to a second view must end the first session. Its play must then build
        // a new MediaHeartbeat and start a new session.
        tracker.setVideoPlayerView(second.view);
        second.play(new Timeline(60000, false, 0));
        assertEquals(Arrays.asList("MediaHeartbeat", "trackSessionStart", "trackSessionEnd", "MediaHeartbeat",
                "trackSessionStart"), heartbeatCalls("MediaHeartbeat", "trackSessionStart", "trackSessionEnd"));
    }

    /**
     * Content data with an empty configuration: only the media id and friendly name are set.
     */
    private static HeartbeatData clip() {
        HeartbeatData data = new HeartbeatData(new HeartbeatConfigurationData());
        data.putContentData(AdobeHeartbeatAnalyticsTracker.KEY_MEDIA_ID, "v-1");
        data.putContentData(AdobeHeartbeatAnalyticsTracker.KEY_MEDIA_FRIENDLY_NAME, "Clip");
        return data;
    }

    /**
     * Keeps only the listed call names and leaves their recorded order intact.
     */
    private static List<String> heartbeatCalls(String... names) {
        return methods("MediaHeartbeat").stream().filter(Arrays.asList(names)::contains).collect(Collectors.toList());
    }
}
