/*
 * Robolectric tests drive the TV control bar manager inside a real activity. The activity holds a
 * player container at the bottom, an ad overlay and a dock holding the control fragment. setUp
 * wires the manager to that fragment and overlay, loads a clip through the native engine, captures
 * the MediaPlayer the engine creates and prepares it with a 60 s duration. Tests then fire engine
 * events, click the row's actions or send remote keys. They check the player state, the row's
 * texts, the list of reported RemoteControlAction values and what reached the media session.
 * RecordingMediaSession replaces the framework session's setters and release so those calls can be
 * read back.
 */
package com.akamai.uitv;

import static com.akamai.media.ExoPlayback.adsAtStart;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.akamai.ads.AdPosition;
import com.akamai.ads.AdsInfo;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.uitv.MediaControlBarManager.RemoteControlAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaControlBarManagerTest.RecordingMediaSession.class)
public class MediaControlBarManagerTest {

    private static final String URL = "http://127.0.0.1/clip.mp4";

    /** The framework session as a media controller sees it: the last state and metadata it was given. */
    @Implements(MediaSession.class)
    public static class RecordingMediaSession extends ShadowMediaSession {
        /**
         * Static, so tests read them without the session object; setUp clears all three because
         * they would otherwise carry over from an earlier test.
         */
        static PlaybackState state;
        static MediaMetadata metadata;
        static boolean released;

        @Implementation
        protected void setPlaybackState(PlaybackState playbackState) {
            state = playbackState;
        }

        @Implementation
        protected void setMetadata(MediaMetadata mediaMetadata) {
            metadata = mediaMetadata;
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    /**
     * Every action the manager hands its listener, in order.
     */
    private final List<RemoteControlAction> actions = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;
    private MediaResource resource;
    private MediaPlayerController fragment;
    private MediaControlBarManager manager;
    private AdsUIContainer adsUI;
    private VideoPlayerView view;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // This static field outlives a test, like the recorder's fields, so it is reset before the
        // manager builds a session.
        MediaSessionManager.mediaSessionManager = null;
        RecordingMediaSession.state = null;
        RecordingMediaSession.metadata = null;
        RecordingMediaSession.released = false;
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created from here on; the last one after load is the engine's
        // player.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));

        // The app's TV activity: the player container, the ad overlay and the control bar fragment
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        adsUI = new AdsUIContainer(activity, null);
        // The overlay goes in before the dock, and load later puts the player container at index
        // 0, beneath both.
        root.addView(adsUI);
        FrameLayout dock = new FrameLayout(activity);
        dock.setId(View.generateViewId());
        root.addView(dock);
        activity.setContentView(root);
        fragment = new MediaPlayerController();
        // commitNow runs the transaction at once, so the fragment's view exists before the manager
        // and the row helpers use it.
        activity.getFragmentManager().beginTransaction().add(dock.getId(), fragment).commitNow();

        manager = new MediaControlBarManager(activity, action -> actions.add(action), fragment);
        manager.setAdsUIContainer(adsUI);
        // The caption action is shown, and its first click reports CAPTION_ON in the first test.
        manager.CCActionEnabled(true, false);
        manager.setTitle("Clip");
        view = load(VideoPlayerContainer.MODE_NATIVE_BASIC);
        player = players.get(players.size() - 1);

        // Behind the licence check: the load the engine hands its MediaPlayer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The 60000 in the MediaInfo above is the clip's duration, which the row shows as 1:00;
        // its 0 is the preparation delay.
        player.setDataSource(URL);
        player.prepareAsync();
        idle(0);
    }

    /** A container in the activity loads the URL with the given engine, whose play stops at the licence check. */
    private VideoPlayerView load(int mode) {
        VideoPlayerContainer container = new VideoPlayerContainer(activity);
        // Index 0 keeps the container under the overlay and dock; MATCH_PARENT fills the root.
        root.addView(container, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setDefaultMode(mode);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource mediaResource) {
                resource = mediaResource;
                // The manager gets the player view before play is called, so it is wired for the
                // events play leads to.
                manager.setVideoPlayerView(container.getVideoPlayer());
                container.getVideoPlayer().play(resource);
            }

            public void onResourceError(ErrorType type, Exception exception) {
            }

            public void onVideoPlayerCreated() {
            }
        });
        container.prepareResource(URL);
        return container.getVideoPlayer();
    }

    /** The engine reports that playback started (event 3) and, after ms of playing, a position tick (event 0). */
    private void startAndPlay(long ms) {
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // The wait between start and tick is what the row's current time reflects: 10000 ms leads
        // to a time starting with 0:10.
        idle(ms);
        view.fireEvent(0);
        idle(0);
    }

    private View row() {
        // container_list is the fragment's RecyclerView; its first child is the controls row.
        ViewGroup list = (ViewGroup) fragment.getView().findViewById(R.id.container_list);
        return list.getChildAt(0);
    }

    /**
     * Primary actions by index: 0 rewind, 1 play/pause, 2 fast-forward.
     */
    private void click(int index) {
        ((ViewGroup) row().findViewById(R.id.lb_primary_actions)).getChildAt(index).performClick();
        idle(0);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startedEventBuildsTheRowWhoseActionsDriveThePlayer() {
        startAndPlay(10000);
        assertEquals("Clip", text(row(), R.id.lb_title));
        assertEquals("1:00", text(row(), R.id.total_time));
        assertTrue(text(row(), R.id.current_time).startsWith("0:10"));

        // rewind, play/pause, fast-forward
        click(1);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        click(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // At 10 s, fast-forward goes to 25 s and rewind back to 10 s, a 15 s step each way.
        click(2);
        assertEquals(25, player.getCurrentPosition() / 1000);
        click(0);
        assertEquals(10, player.getCurrentPosition() / 1000);
        ((ViewGroup) row().findViewById(R.id.lb_secondary_actions)).getChildAt(0).performClick();
        // The first secondary action is the caption action; pause and play clicks are reported as
        // actions too.
        assertEquals(Arrays.asList(RemoteControlAction.PAUSE, RemoteControlAction.PLAY, RemoteControlAction.FAST_FORWARD,
                RemoteControlAction.REWIND, RemoteControlAction.CAPTION_ON), actions);
    }

    @Test
    public void aBarNotLaidOutYetTakesAPositionUpdate() {
        FrameLayout dock = new FrameLayout(activity);
        dock.setId(View.generateViewId());
        root.addView(dock);
        MediaPlayerController bar = new MediaPlayerController();
        activity.getFragmentManager().beginTransaction().add(dock.getId(), bar).commitNow();
        // A second control fragment gets a presenter and a position right after commitNow, with no
        // layout pass in between; the row's time is read after idle(0).
        bar.setupControlsPresenter(60, "Clip", "", Color.BLACK, Color.WHITE);
        bar.updateProgressAutomation(10000);
        idle(0);
        ViewGroup list = (ViewGroup) bar.getView().findViewById(R.id.container_list);
        assertEquals("0:11", text(list.getChildAt(0), R.id.current_time));
    }

    @Test
    public void liveStreamGetsTheLiveSubtitleAndHidesTheTimes() {
        // Here the EXO engine's play stops at the licence check, so the test sets what that play
        // would have set.
        VideoPlayerView live = load(VideoPlayerContainer.MODE_EXO);
        // what the engine's play does behind the licence check, then its start event
        resource.setVideoContentType("LIVE");
        live.setMediaResource(resource);
        live.fireEvent(3);
        idle(0);
        // A LIVE resource gives the subtitle Live, and the two times are hidden by a transparent
        // text color.
        assertEquals("Live", text(row(), R.id.lb_subtitle));
        assertEquals(Color.TRANSPARENT, ((TextView) row().findViewById(R.id.current_time)).getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((TextView) row().findViewById(R.id.total_time)).getCurrentTextColor());
    }

    @Test
    public void fastForwardToTheEndOfADvrWindowWithAnAdGoesToTheLiveEdge() {
        VideoPlayerView live = load(VideoPlayerContainer.MODE_EXO);
        resource.setVideoContentType("LIVE");
        live.enableDVRfeatures(true);
        // a 30 s ad opens the 120 s window; the bar shows the 90 s of content
        live.setTimelineListener(adsAtStart(30));
        live.useContentTimeline(true);
        // The window is 120000 ms; with the content timeline on and a 30 s ad at its start, the
        // bar counts 120 - 30 = 90 s.
        ExoPlayback.play(live, resource, new Timeline(120000, true, 0));
        // the bar starts at the live edge; fast-forward there
        click(2);
        // Both recorded seeks go to 120000 ms, the window's end, and the row shows 1:30, the 90 s
        // of content at that edge.
        assertEquals(Arrays.asList("seekTo 120000", "seekTo 120000"), logs("SimpleExoPlayer", "seekTo"));
        assertEquals("1:30", text(row(), R.id.current_time));
    }

    @Test
    public void remoteKeysDriveTheSameActionsAndKeyUpEndsScrubbing() {
        // An array, so the listener lambda can change the count.
        final int[] scrubbingEnded = {0};
        manager.addUIEventListener(() -> scrubbingEnded[0]++);
        // before playback starts a key only shows the controls
        assertTrue(manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        // The key above was consumed (true) but reported no action, as playback had not started.
        assertEquals(0, actions.size());

        startAndPlay(10000);
        manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The key gives the same 15 s step as the row: 10 s + 15 s = 25 s.
        assertTrue(manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        idle(0);
        assertEquals(25, player.getCurrentPosition() / 1000);
        // Key up calls the UI event listener once.
        manager.onKeyUp(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(1, scrubbingEnded[0]);
        assertEquals(Arrays.asList(RemoteControlAction.PAUSE, RemoteControlAction.PLAY, RemoteControlAction.FAST_FORWARD), actions);
    }

    @Test
    public void adStartShowsCountdownAndPositionAndBlocksSeeking() {
        // as an ads plugin does when the manager is added as its listener
        manager.onListenerRegistered();
        startAndPlay(0);
        // With the manager registered as an ads listener, this fast-forward reports no action.
        manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(0, actions.size());

        AdsInfo ad = new AdsInfo();
        ad.length = 3;
        ad.positionInAdBreak = 1;
        ad.adBreakTotal = 2;
        ad.adPosition = AdPosition.PREROLL;
        // Preroll ad 1 of 2, 3 s long: the overlay shows its number and counts down from the
        // length.
        manager.onAdsStarted(ad);
        assertEquals(View.VISIBLE, adsUI.getVisibility());
        assertEquals("1 of 2", text(adsUI, R.id.ad_number));
        assertEquals("Video will start in 3 seconds", text(adsUI, R.id.ad_countdown));
        // a VOD countdown ticks with the engine's position updates
        idle(1000);
        // After 1000 ms and a position tick, 3 - 1 = 2 seconds remain.
        view.fireEvent(0);
        assertEquals("Video will start in 2 seconds", text(adsUI, R.id.ad_countdown));
        manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        idle(0);
        // Fast-forward during the ad does not jump: the player is at 1 s, the second it played.
        assertEquals(1, player.getCurrentPosition() / 1000);

        manager.onAdsEnded();
        assertEquals(View.GONE, adsUI.getVisibility());
        // from where the bar stopped when the ad began
        manager.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        idle(0);
        // The step starts from 0 s, the bar's position when the ad began: 0 + 15 = 15, not 1 + 15
        // = 16.
        assertEquals(15, player.getCurrentPosition() / 1000);
    }

    @Test
    public void sessionPublishesStateAndTitleAndIsReleasedAtTheEnd() {
        // The session is already active once setUp has built the manager, before playback.
        assertTrue(MediaSessionManager.getSession().isSessionActive());
        startAndPlay(10000);
        click(1);
        // Pausing publishes STATE_PAUSED, and the title reaches the session's metadata.
        assertEquals(PlaybackState.STATE_PAUSED, RecordingMediaSession.state.getState());
        assertEquals("Clip", RecordingMediaSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        click(1);
        assertEquals(PlaybackState.STATE_PLAYING, RecordingMediaSession.state.getState());

        // Completion of the player releases the session.
        shadowOf(player).invokeCompletionListener();
        assertTrue(RecordingMediaSession.released);
    }
}
