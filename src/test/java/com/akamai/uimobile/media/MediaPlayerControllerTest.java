/*
 * Robolectric tests drive the mobile control bar against a simulated ExoPlayer playback, checking
 * both directions. Player events and positions update the bar's seek bar, time label, icons and
 * visibility, and the bar's buttons, drag and quality dialog act on the player view. Each test
 * goes through start, which prepares a resource in the playback container, attaches a new bar to
 * it and records into codes every code the bar reports. The icon and tap helpers read and press
 * the bar's buttons by view id. JUnit makes a new instance per test, so codes and the playback
 * fixture are never shared between tests.
 */
package com.akamai.uimobile.media;

import static com.akamai.media.ExoPlayback.adPlugin;
import static com.akamai.media.ExoPlayback.drag;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.touch;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.media.ExoPlayback;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.uimobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {
    /**
     * Codes from the bar's events listener, appended in the order they arrive; tests compare the
     * whole list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final ExoPlayback playback = new ExoPlayback();
    /**
     * Null until start runs, so icon and tap only work after start.
     */
    private MediaPlayerController bar;

    /** A config (JSON) loads on its own thread, then the player is made on the main thread. */
    private SimpleExoPlayer start(String url, String config, Timeline timeline, Format... formats) {
        // A null config skips setConfigData and leaves the container's config as it is.
        if (config != null) {
            playback.container.setConfigData(config);
        }
        playback.container.prepareResource(url);
        // Blocks until the container has produced a resource; the bar and the player are made only
        // after that.
        waitFor(() -> playback.resource != null);
        bar = new MediaPlayerController(playback.activity, null);
        playback.root.addView(bar);
        bar.setVideoPlayerContainer(playback.container);
        bar.setEventsListener(codes::add);
        // The formats form one track group, and the quality dialog lists them in this order, so
        // row 1 is the second format.
        return playback.play(timeline, new TrackGroup(formats));
    }

    private int icon(int id) {
        // Compares drawable resource ids rather than images: the drawable's shadow records which
        // resource it was created from.
        return shadowOf(((ImageButton) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        // Each tap is followed by idle(0) before the test reads the bar again.
        bar.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void eventsDriveTheBarAndItsButtonsReachTheViewAndTheQualityPicker() {
        SimpleExoPlayer player = start("http://127.0.0.1/vod.m3u8", null, new Timeline(600000, false, 0),
                new Format("lo", "video/avc", 800000, 640, 360, 25, null), new Format("hi", "video/avc", 2000000, 1280, 720, 25, null));
        VideoPlayerViewExo view = playback.view;
        SeekBar seekBar = bar.findViewById(R.id.androidsdk_seekbarCtrl);
        TextView position = bar.findViewById(R.id.androidsdk_seekbarTextCtrl);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.drawable.androidsdk_playpausectrl_pause, icon(R.id.androidsdk_playPauseCtrl));
        // The seek bar counts seconds: a 600000 ms timeline gives max 600, and 75000 ms gives
        // progress 75 and the label 01:15 (75 s is 1 min 15 s).
        player.reportPosition(75000);
        idle(1100);
        assertEquals(600, seekBar.getMax());
        assertTrue(seekBar.isEnabled());
        assertEquals(75, seekBar.getProgress());
        assertEquals("01:15", position.getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.androidsdk_seekToLiveAction).getVisibility());

        tap(R.id.androidsdk_playPauseCtrl);
        assertTrue(view.isPaused());
        assertEquals(R.drawable.androidsdk_playpausectrl_play, icon(R.id.androidsdk_playPauseCtrl));
        tap(R.id.androidsdk_playPauseCtrl);
        assertFalse(view.isPaused());
        // Paused from elsewhere (e.g. audio focus): the play icon shows and one tap resumes
        view.pause();
        idle(0);
        assertEquals(R.drawable.androidsdk_playpausectrl_play, icon(R.id.androidsdk_playPauseCtrl));
        tap(R.id.androidsdk_playPauseCtrl);
        assertFalse(view.isPaused());
        assertEquals(R.drawable.androidsdk_playpausectrl_pause, icon(R.id.androidsdk_playPauseCtrl));

        // Half of the 600 s bar lands near 300, within 10; the player must then be at exactly that
        // second in ms, and the label must show mm:ss (300 gives 05:00).
        drag(seekBar, 0.5f);
        int target = seekBar.getProgress();
        assertEquals(300, target, 10);
        assertEquals(target * 1000L, player.getCurrentPosition());
        assertEquals(String.format("%02d:%02d", target / 60, target % 60), position.getText().toString());

        // The first tap greys the caption label and the second makes it white again.
        bar.showCCButtonWithCaptionsEnabled();
        TextView cc = bar.findViewById(R.id.androidSdkCCAction);
        tap(R.id.androidSdkCCAction);
        assertEquals(Color.GRAY, cc.getCurrentTextColor());
        tap(R.id.androidSdkCCAction);
        assertEquals(Color.WHITE, cc.getCurrentTextColor());
        tap(R.id.androidsdk_fullscreenCtrl);
        // Seven codes, in the order of the seven bar actions above: three play/pause taps, the
        // drag, two caption taps and full screen.
        assertEquals(Arrays.asList(1, 0, 0, 2, 5, 4, 3), codes);

        assertEquals(View.GONE, bar.findViewById(R.id.androidsdk_settings).getVisibility());
        bar.showSettingsButton(true);
        tap(R.id.androidsdk_settings);
        assertTrue(bar.isQualityPickerShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView levels = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Row text is width x height and the bitrate in kbps: 2000000 / 1000 = 2000 for the
        // 1280x720 format.
        assertEquals("1280x720, 2000 kbps", levels.getAdapter().getItem(1).toString());
        // Picking row 1 must select quality level 1 on the view and close the dialog.
        shadowOf(levels).performItemClick(1);
        assertEquals(1, view.getSelectedQualityLevelIndex());
        assertFalse(bar.isQualityPickerShowing());
        // After reopening, row 1 is still checked, matching the level chosen before.
        tap(R.id.androidsdk_settings);
        assertTrue(bar.isQualityPickerShowing());
        assertEquals(1, levels.getCheckedItemPosition());
    }

    /**
     * While an ad plugin is set, play/pause taps toggle the plugin's playing flag and the icon
     * instead of the content.
     */
    @Test
    public void playPauseDuringAnAdShowsTheAdsStateAndASeekWhilePausedMovesThePlayer() {
        SimpleExoPlayer player = start("http://127.0.0.1/vod.m3u8", null, new Timeline(600000, false, 0));
        boolean[] adPlaying = {true};
        bar.setVideoAdsPlayerView(adPlugin(adPlaying));
        tap(R.id.androidsdk_playPauseCtrl);
        assertFalse(adPlaying[0]);
        assertEquals(R.drawable.androidsdk_playpausectrl_play, icon(R.id.androidsdk_playPauseCtrl));
        tap(R.id.androidsdk_playPauseCtrl);
        assertTrue(adPlaying[0]);
        assertEquals(R.drawable.androidsdk_playpausectrl_pause, icon(R.id.androidsdk_playPauseCtrl));
        // With the plugin removed, play/pause acts on the content view again.
        bar.setVideoAdsPlayerView(null);

        idle(1100);
        tap(R.id.androidsdk_playPauseCtrl);
        assertTrue(playback.view.isPaused());
        SeekBar seekBar = bar.findViewById(R.id.androidsdk_seekbarCtrl);
        // A drag while paused still moves the player to the dragged second.
        drag(seekBar, 0.5f);
        assertEquals(300, seekBar.getProgress(), 10);
        assertEquals(seekBar.getProgress() * 1000L, player.getCurrentPosition());
    }

    @Test
    public void playAfterTheEndPreparesTheStreamAgain() {
        // 600000 ms is the timeline's full length, so this report puts playback at its end.
        start("http://127.0.0.1/vod.m3u8", null, new Timeline(600000, false, 0)).reportPosition(600000);
        idle(0);
        // Cleared so that waitFor can only succeed on a new prepare caused by the tap.
        playback.resource = null;
        tap(R.id.androidsdk_playPauseCtrl);
        waitFor(() -> playback.resource != null);
        assertEquals("http://127.0.0.1/vod.m3u8", playback.resource.getResourceUrl());
        // Only one code, 0, reaches the listener: nothing for reaching the end, one code for the
        // play tap.
        assertEquals(Arrays.asList(0), codes);
    }

    @Test
    public void liveStreamShowsLiveLabelAndConfigAutoHidesTheBar() {
        // Config turns on auto-hide with a 2 s show time and turns off the full screen button.
        SimpleExoPlayer player = start("http://127.0.0.1/live.m3u8",
                "{\"_autoHideControlBar\":true,\"_controlBarShowTime\":2,\"fullScreen\":false}", new Timeline(600000, true, 0));
        playback.view.enableDVRfeatures(true);
        assertEquals(View.GONE, bar.findViewById(R.id.androidsdk_fullscreenCtrl).getVisibility());
        idle(1100);
        TextView live = bar.findViewById(R.id.androidsdk_seekToLiveAction);
        assertEquals(View.VISIBLE, live.getVisibility());
        // A live timeline shows the live button and disables the seek bar, even with DVR features
        // on.
        assertFalse(bar.findViewById(R.id.androidsdk_seekbarCtrl).isEnabled());
        // From 100000 ms, the live button moves the player to 600000 ms, the end of the live
        // timeline.
        player.seekTo(100000);
        tap(R.id.androidsdk_seekToLiveAction);
        assertEquals(600000, player.getCurrentPosition());

        // 1100 + 1000 = 2100 ms idle is past the 2 s show time, so the bar becomes INVISIBLE, not
        // GONE.
        idle(1000);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // A touch on the player view shows the bar again; another 2100 ms hides it again.
        touch(playback.view, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(2100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
