/*
 * Robolectric tests for YospaceComponent, run inside the ExoPlayback harness, which supplies the
 * activity, container and player view. setUp builds the component for URL, gives it the container
 * and registers an ads listener that writes each callback into adEvents. The anonymous playback
 * subclass passes each view it creates to the component, and it records and plays each resource
 * reported ready. Each test starts the session in either session mode or proxy mode. It lets
 * SessionLive's pending callbacks run with awaitCallbacks, then drains the main looper with
 * idle(0) before asserting. tearDown shuts down any session still current, so the next test starts
 * without one.
 */
package com.akamai.amp_yospace;

import static com.akamai.media.ExoPlayback.children;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.akamai.ads.AdsCount;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.media.ExoPlayback;
import com.akamai.media.elements.MediaResource;
import com.yospace.android.hls.analytic.SessionLive;
import com.yospace.android.hls.analytic.advert.AdBreak;
import com.yospace.android.hls.analytic.advert.Advert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class YospaceComponentTest {

    /**
     * Each prepared resource is expected to carry exactly this URL, in both session mode and proxy
     * mode.
     */
    private static final String URL = "http://127.0.0.1/live/master.m3u8";

    /**
     * Holds callback names in order; for onAdsStarted the name is followed by the ad as formatted
     * in setUp. The advert test compares the whole list as one string.
     */
    private final List<String> adEvents = new ArrayList<>();
    /**
     * Its size counts how often the player was prepared. In the proxy test it grows to 1, then 2,
     * then 3.
     */
    private final List<MediaResource> prepared = new ArrayList<>();
    private YospaceComponent yospace;
    // As an app does: the plug-in made for the stream, given the container, then handed each player the
    // container creates; the app plays each resource it is told is ready.
    private final ExoPlayback p = new ExoPlayback() {
        @Override
        public void onVideoPlayerCreated() {
            super.onVideoPlayerCreated();
            // The component gets each new view only after the harness's own handling in super.
            yospace.setVideoPlayerView(view);
        }

        @Override
        public void onResourceReady(MediaResource mediaResource) {
            super.onResourceReady(mediaResource);
            // The resource is recorded before play, so prepared counts it even if playing it
            // fails.
            prepared.add(mediaResource);
            view.play(mediaResource);
        }
    };

    @Before
    public void setUp() {
        yospace = new YospaceComponent(p.activity, URL);
        yospace.setVideoPlayerContainer(p.container);
        // Each started ad is written as id, name, length and position in break, separated by
        // spaces. For example, Advert("a1", "Shoes", 15, 1, ...) gives "onAdsStarted a1 Shoes 15
        // 1".
        yospace.addEventsListener(ExoPlayback.adsListener(adEvents,
                ad -> ad.adId + " " + ad.name + " " + ad.length + " " + ad.positionInAdBreak));
    }

    @After
    public void tearDown() {
        // After the background test there may be no current session; the null check keeps tearDown
        // from throwing.
        if (SessionLive.current() != null) {
            SessionLive.current().shutdown();
        }
    }

    @Test
    public void sessionModePreparesPlayerUrlAndFeedsPlayerStates() throws Exception {
        yospace.doSessionInit();
        SessionLive session = SessionLive.current();
        // In session mode the prepare is posted, not run at once. awaitCallbacks followed by
        // idle(0) is what makes prepared non-empty.
        session.awaitCallbacks();
        idle(0);
        assertTrue(yospace.getIsStarted());
        assertEquals(1, prepared.size());
        assertEquals(URL, prepared.get(0).getUrl());
        assertEquals("application/x-mpegURL", prepared.get(0).getMimeType());
        // The component is expected to hand its PlayerPolicyImpl to the session, as the
        // SessionLive log shows.
        assertTrue(log("SessionLive").contains("setPlayerPolicy PlayerPolicyImpl"));

        // Behind the licence check: the engine's state changes as the player reports them, then the app goes
        // to the background
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The assertions below require these two reports, followed by the container's onPause, to
        // produce BUFFERING_START, BUFFERING_END, PLAYING and PAUSED in the session's log.
        p.view.onPlayerStateChanged(true, 2);
        p.view.onPlayerStateChanged(true, 3);
        p.container.onPause();
        // PLAYHEAD_UPDATE comes from a timer thread, not from the looper, so the log is polled
        // every 20 ms for up to 5 s. If the time runs out the loop just ends, and the assertion on
        // PLAYHEAD_UPDATE fails with the whole log as its message.
        long end = System.currentTimeMillis() + 5000;
        while (!log("SessionLive").contains("PLAYHEAD_UPDATE") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String states = log("SessionLive");
        assertTrue(states, states.contains("player state BUFFERING_START"));
        assertTrue(states, states.contains("player state BUFFERING_END"));
        assertTrue(states, states.contains("player state PLAYING"));
        assertTrue(states, states.contains("player state PAUSED"));
        assertTrue(states, states.contains("player state PLAYHEAD_UPDATE"));
        // session mode keeps its session in the background
        assertTrue(yospace.getIsStarted());

        // a stop ends the playhead timer
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        // join waits at most 5 s. The isAlive check then separates a timer that really ended from
        // a join that only timed out.
        p.view.stop();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void sessionStoppedBeforeItsPlayerIsPreparedPreparesNothing() {
        yospace.doSessionInit();
        SessionLive.current().awaitCallbacks();
        // onStop runs after the session callbacks but before idle(0), so the posted prepare is
        // still queued and must then do nothing.
        yospace.onStop();
        idle(0);
        assertTrue(prepared.isEmpty());
        assertFalse(yospace.getIsStarted());
    }

    @Test
    public void advertsShowOverlayAndReachListeners() {
        yospace.doProxyInit();
        SessionLive session = SessionLive.current();
        session.awaitCallbacks();
        idle(0);
        // Before any advert the overlay is attached but GONE. At the end of the break it becomes
        // INVISIBLE instead.
        YospaceUi overlay = children(p.container, YospaceUi.class).get(0);
        assertEquals(View.GONE, overlay.getVisibility());
        // The button is the first child of the overlay's first child group. The casts throw if
        // that layout changes.
        Button button = (Button) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);

        // shown before any advert, the overlay's button takes no tap
        overlay.setVisibility(View.VISIBLE);
        touch(button, MotionEvent.ACTION_DOWN, 1);
        touch(button, MotionEvent.ACTION_UP, 1);
        idle(0);
        // A tap before any advert must start no activity.
        assertNull(shadowOf(p.activity).getNextStartedActivity());

        // A break at 10000 ms with three adverts. a1 has a click URL and shows an enabled "More
        // Info". a2 has none and shows a disabled "Advert". f1, whose boolean is true, shows a
        // disabled "Filler".
        session.raiseAdvertBreak(new AdBreak(10000, true,
                new Advert("a1", "Shoes", 15, 1, false, "http://127.0.0.1/shoes"),
                new Advert("a2", "Cars", 10, 2, false, null),
                new Advert("f1", "Slate", 5, 3, true, null)));
        idle(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("More Info", button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        Intent browser = shadowOf(p.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Clicking opens a browser intent (ACTION_VIEW) on the current advert's URL.
        assertEquals("http://127.0.0.1/shoes", browser.getDataString());

        // Each endAdvert moves to the next advert. The third one ends the break, which also emits
        // onAdsEnded and onAdBreakEnded.
        session.endAdvert();
        idle(0);
        assertEquals("Advert", button.getText().toString());
        assertFalse(button.isEnabled());
        session.endAdvert();
        idle(0);
        assertEquals("Filler", button.getText().toString());
        assertFalse(button.isEnabled());
        session.endAdvert();
        idle(0);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals("[onAdBreakStarted, onAdsStarted a1 Shoes 15 1, onAdsEnded, onAdsStarted a2 Cars 10 2, onAdsEnded, "
                + "onAdsStarted f1 Slate 5 3, onAdsEnded, onAdBreakEnded]", adEvents.toString());
    }

    @Test
    public void proxySessionStopsInBackgroundAndRestartsInForegroundOrAfterAlternateAd() {
        yospace.doProxyInit();
        // Unlike session mode, proxy mode has prepared the player by the time doProxyInit returns;
        // no awaitCallbacks or idle comes before this check.
        assertEquals(URL, prepared.get(0).getUrl());
        SessionLive first = started();
        // In proxy mode, going to the background drops the session completely. On resume a
        // different SessionLive instance starts and the player is prepared a second time.
        p.container.onPause();
        assertFalse(yospace.getIsStarted());
        assertNull(SessionLive.current());
        p.container.onResume();
        SessionLive second = started();
        assertNotSame(first, second);
        assertEquals(2, prepared.size());

        // back from the background while another provider's ad plays: the restart waits for its end
        IAdsComponentListener alternate = yospace.getAlternateAdProviderListener();
        // One ad from another provider is loaded. A pause and resume during it must leave no
        // session until onAdsEnded, which then prepares the player a third time with URL.
        alternate.onAdsLoaded(new AdsCount(1, 0, 0));
        p.container.onPause();
        p.container.onResume();
        assertNull(SessionLive.current());
        alternate.onAdsEnded();
        assertNotSame(second, started());
        assertEquals(3, prepared.size());
        assertEquals(URL, prepared.get(2).getUrl());
    }

    /**
     * Requires a current session and lets its callbacks and looper tasks run before checking that
     * the component started. The session is returned so callers can compare identities with
     * assertNotSame.
     */
    private SessionLive started() {
        SessionLive session = SessionLive.current();
        assertNotNull(session);
        session.awaitCallbacks();
        idle(0);
        assertTrue(yospace.getIsStarted());
        return session;
    }

    /**
     * The tag's messages are joined with newlines, so one contains() call searches every logged
     * line.
     */
    private static String log(String tag) {
        return String.join("\n", logs(tag));
    }
}
