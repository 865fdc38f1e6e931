/*
 * Drives IMAManager end to end on Robolectric: p attaches ima to each player view the container
 * creates. Helpers start content behind the licence check, then fire the ad video's prepare,
 * completion and error callbacks by hand. Each test compares the ad listener's recorded calls, the
 * lines logged under AdsLoader, AdsManager and StreamManager, and the state of the views and the
 * engine. p's callbacks read ima, so they need setUp to have run first; tearDown clears the global
 * Config.
 */
package com.akamai.ima;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.config.Config;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.metadata.Metadata;
import com.akamai.exoplayer2.metadata.id3.TextInformationFrame;
import com.akamai.ima.ImaSDK.TrackingVideoView;
import com.akamai.media.ExoPlayback;
import com.akamai.media.elements.MediaResource;
import com.akamai.uimobile.R;
import com.akamai.uimobile.media.MediaPlayerController;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IMAManager as the player widget wires it into a container, with the IMA stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class IMAManagerTest {
    static final String CONTENT = "http://127.0.0.1/content.mp4";
    static final String MEDIA = "{\"media\":{\"title\":\"Big news\",\"metadata\":{\"genre\":\"sport\"},"
            + "\"sources\":[{\"type\":\"video/mp4\",\"src\":\"" + CONTENT + "\"}]}}";

    final List<String> ads = new ArrayList<>();
    IMAManager ima;
    /** What PlayerManager does: the plugin follows each player view the container makes, which plays when ready. */
    final ExoPlayback p = new ExoPlayback() {
        @Override
        public void onVideoPlayerCreated() {
            super.onVideoPlayerCreated();
            // ima maps between stream and content positions: with the content timeline on, a 100-s
            // stream holding one 10-s break shows a 90-s timeline, and stream 70 shows as 60.
            view.setTimelineListener(ima);
            view.useContentTimeline(true);
            ima.setVideoPlayerView(view);
            ima.setVideoPlayerContainer(container);
        }

        @Override
        public void onResourceReady(MediaResource r) {
            super.onResourceReady(r);
            // Also receives the stream URL ima resolves for server-side ads; per ExoPlayback this
            // play stops at the licence check, so tests follow it with playBehindLicence.
            view.play(r, 0);
        }
    };
    SimpleExoPlayer player;

    @Before
    public void setUp() {
        // The URL is the stream played when a server-side request fails, as the last test checks.
        ima = new IMAManager(p.activity, "http://127.0.0.1/fallback.m3u8", false);
        ima.addEventsListener(ExoPlayback.adsListener(ads, info -> info.adPosition + " " + info.adId + " " + info.length + " s"));
    }

    @After
    public void tearDown() {
        // Config.getConfig() is shared state, so clearing it keeps the midroll test's config out
        // of later tests.
        Config.getConfig().clearConfig();
    }

    /** What VideoPlayerViewExo.play does once the licence check passes; the content is durationS long. */
    void playBehindLicence(int durationS, int startS) {
        player = ExoPlayback.playBehindLicence(p.view, p.resource, startS);
        // The duration goes in as ms, so 60 s reports 60000; idle(0) then runs the queued engine
        // events before the caller asserts.
        player.reportTimeline(new Timeline(durationS * 1000L, false, 0));
        idle(0);
    }

    /** Client-side ads on the content the app gives, requested by the play request. */
    void playWithClientAds(String adTag) {
        ima.setVideoPlayerContainer(p.container);
        // Origin 0 is the client-side path; the server-side tests use 1.
        ima.setAdsOrigin(0);
        ima.setAdsUrl(adTag);
        p.container.setMediaData(MEDIA);
        playBehindLicence(60, 0);
    }

    ViewGroup adsFrame() {
        // Takes the container's second child as ima's ad frame; adVideo goes on to the first child
        // of that frame's first child.
        return (ViewGroup) p.container.getChildAt(1);
    }

    TrackingVideoView adVideo() {
        return (TrackingVideoView) ((ViewGroup) adsFrame().getChildAt(0)).getChildAt(0);
    }

    /** The ad video plays from 0 to the given ms, as the device would report it. */
    void adPlaysTo(int ms) {
        TrackingVideoView video = adVideo();
        // Seeks in 500-ms steps from the current position up to and including ms, with 250 ms of
        // looper time each: 0 to 4000 is nine seeks.
        for (int at = video.getCurrentPosition(); at <= ms; at += 500) {
            video.seekTo(at);
            idle(250);
        }
    }

    /** The loaded ad video is prepared, knowing its length, as the device would report it; the ad starts at the next poll. */
    TrackingVideoView prepareAd(int durationMs) {
        TrackingVideoView video = adVideo();
        shadowOf(video).setDuration(durationMs);
        // Calls the prepared listener ima set on the ad video directly; the duration set just
        // before is why the first test's ad shows as 4 s.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(250);
        return video;
    }

    /** Plays the prepared ad to its end as the device would report it; returns the ad video. */
    TrackingVideoView playAd(int durationMs) {
        TrackingVideoView video = adVideo();
        adPlaysTo(durationMs);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(0);
        return video;
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void prerollPlaysOverTheContentWhichResumesAfterIt() {
        String app = Uri.encode(String.valueOf(p.activity.getApplicationInfo().loadLabel(p.activity.getPackageManager())));
        playWithClientAds("http://127.0.0.1/ad.mp4?title=#{media.title}&genre=#{media.metadata.genre}"
                + "&mode=#{player.mode}&app=#{app.name}&q=#{encodeURIComponent(media.title)}&none=#{media.none}");
        // Spaces become %20, #{player.mode} gives "Android SDK", encodeURIComponent plus the outer
        // encoding makes %2520, and the unknown #{media.none} stays as media.none.
        String ad = "http://127.0.0.1/ad.mp4?title=Big%20news&genre=sport&mode=Android%20SDK&app=" + app
                + "&q=Big%2520news&none=media.none";
        assertEquals(Arrays.asList("requestAds: " + ad), logs("AdsLoader"));
        assertEquals(ad, shadowOf(adVideo()).getVideoPath());
        assertEquals(Color.BLACK, background(adsFrame()));
        assertEquals(View.VISIBLE, adVideo().getVisibility());
        // The content engine stays paused while the ad loads.
        assertFalse("the content pauses", player.getPlayWhenReady());
        prepareAd(4000);
        assertTrue(p.view.isAdPlaying());

        TrackingVideoView video = playAd(4000);
        // For a 4-s ad: playhead updates 0 to 4, track progress 0 to 3 after updates 1 to 4, and
        // the pause request twice, before and after the ads load.
        assertEquals(Arrays.asList("onAdsInitialized", "onPauseContentRequested",
                "onAdsLoaded AdsCount{prerolls=-1, midrolls=-1, postrolls=-1}", "onPauseContentRequested",
                "onAdsPlayheadUpdate 0", "onAdsStarted PREROLL " + ad + " 4 s", "onAdsPlayheadUpdate 1", "onAdsTrackProgress 0",
                "onAdsPlayheadUpdate 2", "onAdsTrackProgress 1", "onAdsPlayheadUpdate 3", "onAdsTrackProgress 2",
                "onAdsPlayheadUpdate 4", "onAdsTrackProgress 3", "onAdsEnded", "onResumeContentRequested"), ads);
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(Color.TRANSPARENT, background(adsFrame()));
        assertTrue("the content resumes", player.getPlayWhenReady());
        assertFalse(p.view.isAdPlaying());
    }

    @Test
    public void contentStartedInsideGetsAMidrollAndItsEndAPostroll() throws InterruptedException {
        p.container.setConfigData("{\"adsInfo\":{\"imaData\":{\"adTagUrl\":\"http://127.0.0.1/mid.mp4\"}}}");
        p.container.setMediaData(MEDIA);
        // The config loads on its own thread, then the player is made on the main thread
        waitFor(() -> p.resource != null);
        // Starting at 30 of 60 s makes the break a midroll.
        playBehindLicence(60, 30);
        prepareAd(2000);
        // During the ad, the content progress given to IMA is not ready.
        assertEquals(VideoProgressUpdate.VIDEO_TIME_NOT_READY, ima.getContentProgressProvider().getContentProgress());
        playAd(2000);
        assertEquals("onAdsStarted MIDROLL http://127.0.0.1/mid.mp4 2 s", ads.get(5));
        assertEquals(30f, ima.getContentProgressProvider().getContentProgress().getCurrentTime(), 0f);
        assertEquals(60f, ima.getContentProgressProvider().getContentProgress().getDuration(), 0f);

        // An end event at 30 of 60 s is no content end: the loader still logs only requestAds.
        p.view.fireEvent(2);
        assertEquals("an end far from the duration is no content end", 1, logs("AdsLoader").size());
        // At 60000 ms, the duration, ima tells the loader contentComplete.
        player.reportPosition(60000);
        idle(0);
        assertEquals("contentComplete", logs("AdsLoader").get(1));
    }

    @Test
    public void adFollowsTheControlBarAndTheAppLifecycleAndGoesOnDestroy() {
        playWithClientAds("http://127.0.0.1/ad.mp4");
        TrackingVideoView video = adVideo();
        shadowOf(video).setDuration(8000);
        adPlaysTo(1000);
        // Drops the start-up events, so only the pause and resume calls below are compared.
        ads.clear();
        MediaPlayerController bar = new MediaPlayerController(p.activity, null);
        p.activity.addContentView(bar, new ViewGroup.LayoutParams(-1, -2));
        bar.setVideoPlayerContainer(p.container);
        // With ima as the bar's ads player, play/pause acts on the ad and leaves the content
        // paused.
        bar.setVideoAdsPlayerView(ima);
        bar.findViewById(R.id.androidsdk_playPauseCtrl).performClick();
        idle(0);
        assertFalse(video.isPlaying());
        assertFalse("the bar leaves the content alone", player.getPlayWhenReady());
        bar.findViewById(R.id.androidsdk_playPauseCtrl).performClick();
        idle(0);
        assertTrue(video.isPlaying());
        // The container's onPause and onResume reach the ad as well.
        p.container.onPause();
        idle(0);
        assertFalse(video.isPlaying());
        p.container.onResume();
        idle(0);
        assertTrue(video.isPlaying());
        assertEquals(Arrays.asList("onAdsPaused", "onAdsResumed", "onAdsPaused", "onAdsResumed"), ads);

        p.container.onDestroy();
        // onDestroy's queued tear-down runs within this second; afterwards no child remains and no
        // further ad event is added.
        idle(1000);
        assertEquals(0, p.container.getChildCount());
        assertEquals("destroy", logs("AdsManager").get(logs("AdsManager").size() - 1));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertEquals(4, ads.size());
    }

    @Test
    public void serverSideStreamPlaysWithContentTimelineAndCuePointsThatCannotBeSkipped() {
        // Cue points in seconds: one break from 30 to 40, reported as the 10-s vid/break1.
        StreamManager.setCuePoints("vid", 30, 40);
        ima.setAdsOrigin(1);
        ima.setVideoPlayerContainer(p.container);
        ima.playWithServerAds("cms", "vid");
        idle(0);
        // The stream URL is built from the two arguments, cms then vid.
        assertEquals("https://dai.invalid/vod/cms/vid/master.m3u8", p.resource.getUrl());
        playBehindLicence(100, 0);
        player.reportPosition(20000);
        // 100 s of stream less the 10-s break; at stream 20, before the break, both timelines
        // agree.
        assertEquals("the view's timeline is the content's", 90, p.view.getTimelineDuration());
        assertEquals(20, p.view.getCurrentTimelinePosition());
        // An ID3 TXXX frame is passed to the StreamManager as user text.
        player.reportMetadata(new Metadata(new TextInformationFrame("TXXX", null, "google_1234")));
        idle(0);
        assertTrue(logs("StreamManager").contains("onUserTextReceived: google_1234"));

        // A seek to 70 crosses the unplayed break at 30 and is held there.
        p.view.seek(70);
        idle(300);
        assertEquals("the seek stops at the unplayed break", 30, p.view.getCurrentStreamPosition());
        assertEquals(Arrays.asList("onAdBreakStarted", "onAdBreakStarted", "onAdsStarted MIDROLL vid/break1 10 s"), ads);
        // The break ends at 40, the held seek goes on to 70, and stream 70 less the 10-s break is
        // content 60.
        player.reportPosition(40000);
        idle(300);
        assertEquals("after the break the seek goes on", 70, p.view.getCurrentStreamPosition());
        assertEquals(60, p.view.getCurrentTimelinePosition());
        assertEquals(Arrays.asList("onAdBreakStarted", "onAdBreakStarted", "onAdsStarted MIDROLL vid/break1 10 s",
                "onAdsTrackProgress 3", "onAdsEnded", "onAdBreakEnded", "onAdBreakEnded"), ads);
        // A seek back into the played break is not redirected.
        p.view.seek(35);
        idle(300);
        assertEquals("a played break is not forced again", 35, p.view.getCurrentStreamPosition());
    }

    @Test
    public void bookmarkIsSoughtAtTheFirstBreakEndOnly() {
        // A 10-s preroll from 0 to 10 and a later break from 70 to 80.
        StreamManager.setCuePoints("bookmarked", 0, 10, 70, 80);
        ima.setAdsOrigin(1);
        ima.setVideoPlayerContainer(p.container);
        ima.setBookMarkTime(30);
        ima.playWithServerAds("cms", "bookmarked");
        idle(0);
        playBehindLicence(100, 0);
        idle(300);
        player.reportPosition(10000);
        idle(300);
        // Bookmark 30 is in content seconds: plus the 10-s preroll it lands at stream 40.
        assertEquals("after the preroll: the bookmark", 40, p.view.getCurrentStreamPosition());
        player.reportPosition(70000);
        idle(300);
        player.reportPosition(80000);
        idle(300);
        // The later break's end does not seek to the bookmark again.
        assertEquals("after a later break the content goes on", 80, p.view.getCurrentStreamPosition());
    }

    @Test
    public void adErrorsAndTimeoutsLetTheContentPlay() {
        playWithClientAds("http://127.0.0.1/broken.mp4");
        shadowOf(adVideo()).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(0);
        assertTrue(ads.contains("onAdsError AdError: The ad player could not play http://127.0.0.1/broken.mp4"));
        // The ad error hands play back to the content.
        assertTrue(player.getPlayWhenReady());
        assertFalse(p.view.isAdPlaying());
        assertEquals(View.INVISIBLE, adVideo().getVisibility());

        // The app comes back while an ad plays, and the ad video does not start again in time
        ima.setAdsUrl("http://127.0.0.1/ad.mp4");
        p.container.setMediaData(MEDIA);
        playBehindLicence(60, 0);
        prepareAd(8000);
        ima.onPause();
        ima.onResume();
        // Ten seconds of looper time outlast the wait for the resumed ad, so ima stops it and
        // plays the content.
        idle(10000);
        assertTrue("the content plays after the timeout", player.getPlayWhenReady());
        assertEquals(ShadowVideoView.STOP, shadowOf(adVideo()).getCurrentVideoState());
        ads.clear();
        // A completion after the timeout adds no listener event.
        shadowOf(adVideo()).getOnCompletionListener().onCompletion(null);
        idle(0);
        assertEquals("late ad events are dropped", Arrays.asList(), ads);

        // A stream request the ad service refuses plays the fallback stream
        ima.setAdsOrigin(1);
        // An empty id fails the stream request, and ima plays the fallback URL given in setUp.
        ima.playWithServerAds("");
        idle(0);
        assertTrue(ads.get(0).startsWith("onAdsError AdError: The stream request names no stream"));
        assertEquals("http://127.0.0.1/fallback.m3u8", p.resource.getUrl());
    }
}
