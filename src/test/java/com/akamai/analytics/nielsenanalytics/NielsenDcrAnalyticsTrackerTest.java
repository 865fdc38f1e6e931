package com.akamai.analytics.nielsenanalytics;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsInfo;
import com.akamai.config.data.NielsenData;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.metadata.Metadata;
import com.akamai.exoplayer2.metadata.id3.PrivFrame;
import com.akamai.exoplayer2.metadata.id3.TextInformationFrame;
import com.akamai.media.ExoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NielsenDcrAnalyticsTrackerTest {

    @Test
    public void sdkMetadataPlayheadsAdsAndId3TagsReachTheAppSdk() {
        NielsenData data = new NielsenData();
        data.getAppData().addValue("appid", "P1234");
        data.getAppData().addValue("channelName", "News");
        data.getContentData().addValue("assetid", "clip-1");
        data.getContentData().addValue("program", "Show");
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        NielsenDcrAnalyticsTracker tracker = new NielsenDcrAnalyticsTracker(player.view, data);
        player.play(new Timeline(120000, false, 0));
        player.engine.reportPosition(5000);
        idle(1100);
        AdsInfo ad = new AdsInfo();
        ad.adId = "ad-1";
        ad.adPosition = AdPosition.MIDROLL;
        tracker.onAdsStarted(ad);
        tracker.onAdsPlayheadUpdate(3);
        tracker.onAdsEnded();
        player.view.pause();
        player.view.resume();
        player.engine.reportPosition(120000);
        idle(0);
        // the stream turns out live; its ID3 tags go to the SDK when they are Nielsen's
        player.engine.reportTimeline(new Timeline(0, true, 0));
        player.engine.reportMetadata(new Metadata(new PrivFrame("www.nielsen.com/X100zdCIGeIlgZnkYj6UvQ==/1", new byte[0]),
                new TextInformationFrame("TXXX", null, "other tag")));
        idle(0);
        String content = "loadMetadata({\"assetid\":\"clip-1\",\"program\":\"Show\",\"type\":\"content\","
                + "\"length\":\"120\",\"adloadtype\":\"2\",\"title\":\"" + NielsenDcrAnalyticsTracker.NIELSEN_NULL + "\"})";
        assertEquals(Arrays.asList("AppSdk({\"appid\":\"P1234\",\"channelName\":\"News\"})",
                "play({\"channelName\":\"News\"})", content, "setPlayheadPosition(0)", "setPlayheadPosition(5)",
                "loadMetadata({\"type\":\"ad\",\"assetid\":\"ad-1\"})", "setPlayheadPosition(3)", "stop()", content,
                "stop()", "end()", "sendID3(www.nielsen.com/X100zdCIGeIlgZnkYj6UvQ==/1)"),
                logs("AppSdk").stream().filter(m -> !m.startsWith("is") && !m.startsWith("get")
                        && !m.startsWith("user")).collect(Collectors.toList()));
        // the SDK's start-up event makes the tracker read the ids again
        assertEquals(2, logs("AppSdk").stream().filter(m -> m.equals("getNielsenId()")).count());
    }
}
