package com.akamai.freewheel;

import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.akamai.ads.AdsInfo;
import com.akamai.config.Config;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;
import com.akamai.ui.UIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.freewheel.ad.Slot;
import tv.freewheel.renderers.temporal.VideoAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** FreeWheel ads on a container's Exo view; the play request is fired behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class FWAdComponentTest {
    static final String ADS_URL = "https://ads.example/ad/g/1";
    static final long AD_MS = (long) (Slot.AD_DURATION * 1000);

    final List<String> ads = new CopyOnWriteArrayList<>();
    FWAdComponent fw;
    /** What an app does: hands the plugin the view and container once the player exists. */
    final ExoPlayback p = new ExoPlayback() {
        @Override
        public void onVideoPlayerCreated() {
            super.onVideoPlayerCreated();
            fw.setVideoPlayerView(view);
            fw.setVideoPlayerContainer(container);
        }
    };

    @After
    public void tearDown() {
        if (fw != null) {
            p.view.fireEvent(2);
            idle(0);
            fw.onDestroy();
        }
        Config.getConfig().clearConfig();
    }

    /** The app makes the plugin, adds its slots and listener, and loads. */
    void load(FWAdComponent plugin, AdSlot... slots) {
        fw = plugin;
        fw.addTemporalSlots(slots);
        fw.addEventsListener(ExoPlayback.adsListener(ads, info -> info.name + " " + info.adPosition + " at "
                + info.positionInStream + " " + info.length + " s " + info.positionInAdBreak + "/" + info.adBreakTotal));
        p.container.prepareResource("http://127.0.0.1/vod.mp4", "video/mp4");
    }

    /** The app plays; behind the licence check the engine reports 60 s of content. */
    void playBehindLicence() {
        p.play(new Timeline(60000, false, 0));
    }

    List<String> adEvents() {
        return ads.stream().filter(a -> !a.startsWith("onAdsPlayheadUpdate")).collect(Collectors.toList());
    }

    boolean contentShown() {
        return p.view.getVisibility() == View.VISIBLE && fw.getVisibility() != View.VISIBLE && p.engine.getPlayWhenReady();
    }

    boolean adShown() {
        return p.view.getVisibility() == View.GONE && fw.getVisibility() == View.VISIBLE && !p.engine.getPlayWhenReady();
    }

    /** Waits (up to 2 s) for the FreeWheel midroll timer, a 500 ms timer thread, to post a midroll; runs it. */
    static void waitForMidrollCheck() throws InterruptedException {
        for (int i = 0; i < 40 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        idle(0);
    }

    @Test
    public void playRequestAsksForAdsPausesContentPlaysPrerollThenContent() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "section-1", "asset-1", "profile-1"),
                new AdSlot("pre-1", FWAdComponent.PREROLL, 0), new AdSlot("mid-1", FWAdComponent.MIDROLL, 30),
                new AdSlot("post-1", FWAdComponent.POSTROLL, 0));
        p.view.setLicense("some licence");
        p.view.play(p.resource);
        idle(0);
        assertTrue("nothing asked before the licence passes", logs("AdManager").isEmpty());

        playBehindLicence();
        assertEquals(Arrays.asList("setNetwork 42"), logs("AdManager", "setNetwork"));
        assertEquals(Arrays.asList("submitRequestWithConfiguration server " + ADS_URL + " profile profile-1, "
                + "site section section-1 (CUSTOM), video asset asset-1 (CUSTOM) 60.0 s EXACT ATTENDED, "
                + "[slot pre-1 preroll at 0.0 s, slot mid-1 midroll at 30.0 s, slot post-1 postroll at 0.0 s], "
                + "timeout 10.0 s"), logs("AdContext", "submit"));
        assertEquals(Arrays.asList("onListenerRegistered", "onAdsLoaded AdsCount{prerolls=1, midrolls=1, postrolls=1}",
                "onAdBreakStarted", "onAdsStarted pre-1 PREROLL at 0.0 10 s 1/1"), adEvents());
        assertTrue("content paused under the ad", adShown());
        assertTrue("the ad shows in the plugin", fw.getChildAt(fw.getChildCount() - 1) instanceof VideoAdView);

        idle(AD_MS);
        assertEquals(Arrays.asList("onAdsEnded", "onAdBreakEnded"), adEvents().subList(4, 6));
        assertTrue("content resumed", contentShown());
    }

    @Test
    public void midrollPlaysAtItsTimeAndPostrollAfterTheEnd() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"),
                new AdSlot("mid-30", FWAdComponent.MIDROLL, 30), new AdSlot("mid-45", FWAdComponent.MIDROLL, 45),
                new AdSlot("mid-50", FWAdComponent.MIDROLL, 50), new AdSlot("post-1", FWAdComponent.POSTROLL, 0));
        playBehindLicence();
        assertTrue("no preroll: content plays", contentShown());

        p.engine.reportPosition(30000);
        waitForMidrollCheck();
        assertTrue(adShown());
        idle(AD_MS);
        assertTrue(contentShown());
        p.engine.reportPosition(45000);
        waitForMidrollCheck();
        assertTrue(adShown());
        idle(AD_MS);
        assertTrue("the 50 s midroll waits for its time", contentShown());

        p.engine.reportPosition(60000);
        idle(0);
        assertEquals(View.GONE, p.view.getVisibility());
        idle(AD_MS);
        assertEquals(Arrays.asList("onAdsStarted mid-30 MIDROLL at 30.0 10 s 1/1",
                "onAdsStarted mid-45 MIDROLL at 45.0 10 s 1/1", "onAdsStarted post-1 POSTROLL at 0.0 10 s 1/1"),
                adEvents().stream().filter(a -> a.startsWith("onAdsStarted")).collect(Collectors.toList()));
        assertEquals(View.INVISIBLE, fw.getVisibility());
        assertEquals("onAdBreakEnded", ads.get(ads.size() - 1));
    }

    @Test
    public void listenersHearBreakAdPlayheadAndEndInOrder() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"), new AdSlot("pre-1", FWAdComponent.PREROLL, 0),
                new AdSlot("pre-2", FWAdComponent.PREROLL, 0));
        playBehindLicence();
        idle(AD_MS + 500);
        assertTrue("the second preroll plays over the paused content", adShown());
        idle(AD_MS + 500);
        List<String> expected = new ArrayList<>(Arrays.asList("onListenerRegistered",
                "onAdsLoaded AdsCount{prerolls=2, midrolls=0, postrolls=0}"));
        for (String name : new String[] {"pre-1", "pre-2"}) {
            expected.addAll(Arrays.asList("onAdBreakStarted", "onAdsStarted " + name + " PREROLL at 0.0 10 s 1/1"));
            for (int second = 0; second < 9; second++) {
                expected.add("onAdsPlayheadUpdate " + second);
            }
            expected.addAll(Arrays.asList("onAdsEnded", "onAdBreakEnded"));
        }
        assertEquals(expected, ads);
        assertTrue(contentShown());
    }

    @Test
    public void componentFromALayoutPlaysItsAds() throws Exception {
        p.container.setConfigData("{\"adsInfo\": {\"freewheelData\": {\"fwNetworkId\": 7, "
                + "\"fwAdsURL\": \"" + ADS_URL + "\", \"fwSiteSectionId\": \"section-7\"}}}");
        load(new FWAdComponent(p.activity, null), new AdSlot("pre-1", FWAdComponent.PREROLL, 0));
        waitFor(() -> p.resource != null);
        playBehindLicence();
        assertEquals("onAdsStarted pre-1 PREROLL at 0.0 10 s 1/1", ads.get(ads.size() - 1));
        assertTrue(adShown());
        assertTrue(fw.getChildAt(fw.getChildCount() - 1) instanceof VideoAdView);
    }

    @Test
    public void destroyEndsTheMidrollTimer() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"), new AdSlot("mid-30", FWAdComponent.MIDROLL, 30));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        playBehindLicence();
        Thread timer = newThread(before, "Timer-");
        fw.onDestroy();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    /** The thread with the given name prefix started since the given set was taken. */
    static Thread newThread(Set<Thread> before, String prefix) {
        List<Thread> started = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith(prefix)).collect(Collectors.toList());
        assertEquals(1, started.size());
        return started.get(0);
    }

    @Test
    public void failedRequestFromTheConfigGivesAdsErrorAndContentPlays() throws Exception {
        p.container.setConfigData("{\"adsInfo\": {\"freewheelData\": {\"fwNetworkId\": 7, "
                + "\"fwAdsURL\": \"ftp://ads.example/\", \"fwSiteSectionId\": \"section-7\"}}}");
        load(new FWAdComponent(p.activity), new AdSlot("pre-1", FWAdComponent.PREROLL, 0));
        waitFor(() -> p.resource != null);
        playBehindLicence();
        assertEquals(Arrays.asList("setNetwork 7"), logs("AdManager", "setNetwork"));
        assertTrue(logs("AdContext", "submit").get(0).contains("site section section-7"));
        assertEquals(Arrays.asList("onListenerRegistered",
                "onAdsError Request failed: Invalid server URL: ftp://ads.example/"), adEvents());
        assertTrue(contentShown());
    }

    @Test
    public void forwardScrubPastAMidrollPlaysIt() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"), new AdSlot("mid-30", FWAdComponent.MIDROLL, 30));
        UIController controls = new UIController();
        controls.addEventsListener(fw);
        playBehindLicence();
        p.engine.reportPosition(10000);
        idle(1000);
        p.view.seek(50);
        controls.onScrubbingEnded();
        idle(0);
        assertTrue(adShown());
        assertEquals("onAdsStarted mid-30 MIDROLL at 30.0 10 s 1/1", ads.get(ads.size() - 1));

        idle(AD_MS);
        p.view.seek(5);
        controls.onScrubbingEnded();
        idle(0);
        assertTrue("a backward scrub plays nothing", contentShown());
    }

    @Test
    public void adClickIsConfirmedFirst() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"), new AdSlot("pre-1", FWAdComponent.PREROLL, 0),
                new AdSlot("pre-2", FWAdComponent.PREROLL, 0));
        fw.warnOnAdClick("Leave for the advertiser?");
        playBehindLicence();
        assertEquals(Arrays.asList("setParameter clickDetection=false GLOBAL"), logs("AdContext", "setParameter"));

        idle(2000);
        fw.getChildAt(fw.getChildCount() - 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave for the advertiser?", shadowOf(dialog).getMessage().toString());
        idle(AD_MS);
        assertFalse("the ad waits for the answer", adEvents().contains("onAdsEnded"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(AD_MS - 1000);
        assertTrue("no: the ad resumes and ends", adEvents().contains("onAdsEnded"));
        assertTrue(logs("AdInstance", "").isEmpty());

        fw.getChildAt(fw.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("processEvent adClick ad 2 in pre-2"), logs("AdInstance", ""));
    }

    @Test
    public void cuePointsAreTheMidrollsStillToPlay() throws Exception {
        load(new FWAdComponent(p.activity, 42, ADS_URL, "s", "a", "p"), new AdSlot("pre-1", FWAdComponent.PREROLL, 0),
                new AdSlot("mid-30", FWAdComponent.MIDROLL, 30), new AdSlot("mid-45.5", FWAdComponent.MIDROLL, 45.5));
        assertTrue(fw.getCuePoints().isEmpty());
        playBehindLicence();
        assertEquals(Arrays.asList(30.0, 45.5), positions(fw.getCuePoints()));
        idle(AD_MS);
        p.engine.reportPosition(30000);
        waitForMidrollCheck();
        assertEquals(Arrays.asList(45.5), positions(fw.getCuePoints()));
    }

    static List<Double> positions(List<AdsInfo> cuePoints) {
        return cuePoints.stream().map(c -> c.positionInStream).collect(Collectors.toList());
    }
}
