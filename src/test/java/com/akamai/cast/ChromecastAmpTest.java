package com.akamai.cast;

import static com.akamai.media.ExoPlayback.children;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.cast.activity.CastAmpCompatActivity;
import com.akamai.cast.activity.CastAmpExpandedControllerActivity;
import com.akamai.cast.utils.CastResources;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.poster.Poster;
import com.akamai.uimobile.R;
import com.akamai.uimobile.generic.media.PlayerControlsOverlay;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.common.images.WebImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An app's cast-enabled screen: a container, the overlay controls and a cast button, joined by ChromecastAmp. */
@RunWith(RobolectricTestRunner.class)
public class ChromecastAmpTest {
    static final String URL = "http://127.0.0.1:9/movie.mp4";
    static final String POSTER = "http://127.0.0.1:9/poster.png";
    static final String EXPANDED = CastAmpExpandedControllerActivity.class.getName();

    final List<String> loaded = new ArrayList<>();
    ExoPlayback p;
    PlayerControlsOverlay controls;
    ImageButton playPause;
    MediaRouteButton castButton;
    SessionManager sessions;
    MediaInfo media;

    @Before
    public void setUp() {
        p = new ExoPlayback(Robolectric.buildActivity(CastAmpCompatActivity.class).setup().get()) {
            @Override
            public void onResourceReady(MediaResource resource) {
                super.onResourceReady(resource);
                loaded.add(resource.getUrl());
            }
        };
        controls = new PlayerControlsOverlay(p.activity, null);
        castButton = new MediaRouteButton(p.activity);
        castButton.setId(View.generateViewId());
        playPause = add(new ImageButton(p.activity));
        SeekBar scrubBar = add(new SeekBar(p.activity));
        TextView live = add(new TextView(p.activity));
        ImageButton fullScreen = add(new ImageButton(p.activity));
        p.root.addView(controls);
        p.root.addView(castButton);
        controls.managePlayPause(playPause.getId());
        controls.manageScrubbing(scrubBar.getId(), live.getId());
        controls.manageFullScreen(fullScreen.getId());

        CastResources resources = new CastResources();
        resources.setMenuPopupAddToQueue(R.menu.cast_popup_add_to_queue);
        resources.setMenuPopupDetachedQueue(R.menu.cast_popup_detached_queue);
        resources.setIdActionPlayNow(R.id.cast_action_play_now);
        resources.setIdActionPlayNext(R.id.cast_action_play_next);
        resources.setIdActionAddToQueue(R.id.cast_action_add_to_queue);
        resources.setStringQueueItemAddedToPlayNext(R.string.cast_queue_item_added_to_play_next);
        resources.setStringQueueItemAddedToQueue(R.string.cast_queue_item_added_to_queue);
        ChromecastAmp.clearEventsListener();
        ChromecastAmp.config("A1B2C3D4", CastAmpExpandedControllerActivity.class);
        ChromecastAmp.init(p.activity, p.container, controls, "cast licence", resources, castButton.getId());
        sessions = CastContext.getSharedInstance(p.activity).getSessionManager();

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Movie");
        metadata.addImage(new WebImage(Uri.parse(POSTER)));
        media = new MediaInfo.Builder(URL).setContentType("video/mp4").setMetadata(metadata).build();
    }

    <T extends View> T add(T view) {
        view.setId(View.generateViewId());
        controls.addView(view);
        return view;
    }

    /** ChromecastAmp's play stopped at the licence check; behind it the engine plays the resource. */
    SimpleExoPlayer playBehindLicence() {
        return ExoPlayback.play(p.view, p.resource, new Timeline(600000, false, 0));
    }

    @Test
    public void frameworkGetsOptionsWithReceiverActionsAndActivities() {
        String options = logs("CastContext", "options").get(0);
        assertTrue(options, options.contains("receiver=A1B2C3D4"));
        assertTrue(options, options.contains("actions=[com.google.android.gms.cast.framework.action.SKIP_NEXT, "
                + "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK, "
                + "com.google.android.gms.cast.framework.action.STOP_CASTING], compact=[1, 2], target=" + EXPANDED + "}"));
        assertTrue(options, options.contains("expanded=" + EXPANDED));
    }

    @Test
    public void castButtonIsSetUpHandedToControlsAndFollowsCastState() {
        List<String> setUp = logs("CastButtonFactory");
        assertEquals(1, setUp.size());
        assertTrue(setUp.get(0).startsWith("setUpMediaRouteButton: " + MediaRouteButton.class.getName()));
        assertEquals("no devices", View.GONE, castButton.getVisibility());
        sessions.startSession("Living room");
        assertEquals(View.VISIBLE, castButton.getVisibility());
        sessions.endCurrentSession();
        assertEquals("a device is still known", View.VISIBLE, castButton.getVisibility());
        controls.setControlsVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, castButton.getVisibility());
    }

    @Test
    public void localPlaybackLoadsTheUrlWithTheLicenceAndShowsThePosterWhileIdle() {
        ChromecastAmp.shouldStartPlayback(media, false, 0);
        assertEquals(Arrays.asList(URL), loaded);
        assertEquals(1, children(p.container, Poster.class).size());
        assertTrue(logs("LicenseManager", "isLicenseValid").isEmpty());

        ChromecastAmp.shouldStartPlayback(media, true, 30);
        assertEquals(Arrays.asList(URL, URL), loaded);
        assertEquals(0, children(p.container, Poster.class).size());
        assertEquals(Arrays.asList("isLicenseValid(cast licence): refused"), logs("LicenseManager", "isLicenseValid"));
        assertTrue("behind the licence, the engine's load-start event is not vetoed", p.container.getVideoPlayer().fireEvent(14));

        // The next media, not started, shows its poster again
        ChromecastAmp.shouldStartPlayback(media, false, 0);
        assertEquals(1, children(p.container, Poster.class).size());
    }

    @Test
    public void sessionStartHandsPlaybackToTheReceiverAndSessionEndBringsItBack() {
        ChromecastAmp.shouldStartPlayback(media, true, 0);
        SimpleExoPlayer player = playBehindLicence();
        player.reportPosition(42000);
        idle(0);
        assertTrue(p.container.isPlaying());
        p.container.onResume();
        ShadowLog.clear();

        sessions.startSession("Living room");
        assertFalse(p.container.isPlaying());
        List<String> loads = logs("RemoteMediaClient", "load");
        assertEquals(1, loads.size());
        assertTrue(loads.get(0), loads.get(0).startsWith("load: MediaInfo{" + URL + ",")
                && loads.get(0).endsWith("autoplay true, position 42000"));
        assertEquals(EXPANDED, shadowOf(p.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("onCastAppConnected"), logs("PlayerControlsOverlay", "onCastAppC"));

        sessions.endCurrentSession();
        assertFalse(ChromecastAmp.isConnected());
        assertEquals(Arrays.asList("onCastAppDisconnected"), logs("PlayerControlsOverlay", "onCastAppD"));
        loaded.clear();
        playPause.performClick();
        assertEquals("played locally again", Arrays.asList(URL), loaded);
        assertEquals(1, logs("RemoteMediaClient", "load").size());
    }

    @Test
    public void playButtonTogglesLocallyAndOffersTheQueueWhenIdleOnTheReceiver() {
        ChromecastAmp.shouldStartPlayback(media, true, 0);
        playBehindLicence();
        playPause.performClick();
        assertFalse(p.container.isPlaying());
        playPause.performClick();
        idle(0);
        assertTrue(p.container.isPlaying());
        playPause.performClick();
        p.container.onResume();

        sessions.startSession("Living room");
        assertTrue("paused media is not handed over", logs("RemoteMediaClient").isEmpty());
        playPause.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("no queue yet", 2, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.cast_action_play_now));
        assertEquals(1, logs("RemoteMediaClient", "load: MediaInfo{" + URL).size());

        playPause.performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.cast_action_add_to_queue));
        assertEquals(1, logs("RemoteMediaClient", "queueAppendItem").size());
        assertEquals("Added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideloadedCaptionsAreSentAsTextTracks() {
        ChromecastAmp.shouldStartPlayback(media, true, 0);
        ChromecastAmp.sideloadCaptions(new SideloadedCaptionsData("English", "en", "http://127.0.0.1:9/en.vtt", "text/vtt"),
                new SideloadedCaptionsData("Deutsch", "de", "http://127.0.0.1:9/de.vtt", "text/vtt"));
        p.container.onResume();
        sessions.startSession("Living room");
        String load = logs("RemoteMediaClient", "load").get(0);
        assertTrue(load, load.contains(", video/mp4, "));
        assertTrue(load, load.contains("tracks=[MediaTrack{1, type=1/1, English, en, http://127.0.0.1:9/en.vtt}, "
                + "MediaTrack{2, type=1/1, Deutsch, de, http://127.0.0.1:9/de.vtt}]"));
    }
}
