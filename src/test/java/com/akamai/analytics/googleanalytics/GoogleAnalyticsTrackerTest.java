package com.akamai.analytics.googleanalytics;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;

import com.akamai.config.data.GoogleAnalyticsData;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTrackerTest {

    @Test
    public void screenPlaybackErrorAndCaptionEventsAreSent() {
        GoogleAnalyticsData data = new GoogleAnalyticsData();
        data.setTrackingId("UA-1");
        ExoPlayback player = new ExoPlayback();
        player.container.prepareResource("http://127.0.0.1/clip.m3u8");
        GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker(player.view, data);
        tracker.trackOnStart("Player");
        player.play(new Timeline(120000, false, 0));
        player.view.pause();
        player.view.resume();
        player.engine.reportPosition(120000);
        idle(0);
        player.engine.reportError(ExoPlaybackException.createForSource(new IOException("gone")));
        idle(0);
        // the app's caption settings
        tracker.trackSubtitlesEnabled();
        tracker.trackTextSizeChanged(18);
        tracker.trackFontColorChanges(0x80FF0000);
        String play = "hitType=event, category=ak_sdk_play_cat, action=";
        String settings = "hitType=event, category=ak_sdk_settings_category, action=";
        assertEquals(Arrays.asList("hitType=appview, &cd=Player", play + "ak_sdk_rebuffers_time, label=<ms>",
                "hitType=appview, customDimension1=120", play + "ak_sdk_play_event, label=pause",
                play + "ak_sdk_play_time, label=<ms>", play + "ak_sdk_play_event, label=play",
                play + "ak_sdk_play_event, label=end", play + "ak_sdk_play_event, label=pause",
                play + "ak_sdk_play_time, label=<ms>", play + "ak_sdk_error_event, label=Error code 7: gone",
                settings + "app_captions_display, label=enabled", settings + "ak_sdk_app_captions_fontsize, label=18",
                settings + "ak_sdk_app_captions_textcolor, label=#FF0000"),
                logs("Tracker").stream().map(m -> m.replaceAll("^send\\(\\{(.*)}\\) \\| trackingId=UA-1$", "$1")
                        .replaceAll("time, label=\\d+", "time, label=<ms>")).collect(Collectors.toList()));
    }
}
