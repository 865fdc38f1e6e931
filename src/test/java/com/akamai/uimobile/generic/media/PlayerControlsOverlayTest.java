/*
 * Tests PlayerControlsOverlay wired to an app's own controls layout. Buttons, a CuePointSeekBar
 * and text views get generated ids, are added to the overlay and registered through the manage
 * calls, and then the overlay is bound to the ExoPlayback harness's container. The harness plays a
 * 10-minute VOD timeline, and the tests drive the reported position, taps, touches, broadcasts and
 * accessibility shadows, checking icons, texts, visibility and the listener codes collected in
 * codes. Separate tests cover ads, auto-hide with a screen reader, a live start with only a
 * time-remaining view, and the end of a scrub.
 */
package com.akamai.uimobile.generic.media;

import static com.akamai.media.ExoPlayback.adPlugin;
import static com.akamai.media.ExoPlayback.drag;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akamai.ads.AdsInfo;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;
import com.akamai.media.VideoPlayerView;
import com.akamai.ui.UIEventsListener;
import com.akamai.uimobile.R;
import com.akamai.uimobile.listeners.IMediaPlayerControllerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsOverlayTest {
    /**
     * Codes from the overlay's events listener, in the order they arrive.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;
    private ExoPlayback playback;
    private PlayerControlsOverlay overlay;
    private ImageButton playPause, back, forward, volume, cc, fullScreen;
    private CuePointSeekBar scrub;
    private TextView live, position, duration, remaining;
    private SimpleExoPlayer player;
    private VideoPlayerView view;

    private <T extends View> T add(LinearLayout layout, T v) {
        // The generated id is what the manage calls use to find each view.
        v.setId(View.generateViewId());
        // Width 0 with weights shares the row: the seek bar takes weight 6 and every other control
        // 1, each 60 high.
        layout.addView(v, new LinearLayout.LayoutParams(0, 60, v instanceof CuePointSeekBar ? 6 : 1));
        return v;
    }

    /** An app's controls layout handed to the overlay with the manage calls, over a 10-minute VOD. */
    @Before
    public void setUp() {
        playback = new ExoPlayback();
        playback.container.prepareResource("http://127.0.0.1/vod.m3u8");
        activity = playback.activity;
        overlay = new PlayerControlsOverlay(activity, null);
        LinearLayout layout = new LinearLayout(activity);
        playPause = add(layout, new ImageButton(activity));
        back = add(layout, new ImageButton(activity));
        forward = add(layout, new ImageButton(activity));
        scrub = add(layout, new CuePointSeekBar(activity));
        live = add(layout, new TextView(activity));
        position = add(layout, new TextView(activity));
        duration = add(layout, new TextView(activity));
        remaining = add(layout, new TextView(activity));
        volume = add(layout, new ImageButton(activity));
        cc = add(layout, new ImageButton(activity));
        fullScreen = add(layout, new ImageButton(activity));
        overlay.addView(layout);
        playback.root.addView(overlay);
        overlay.managePlayPause(playPause.getId());
        overlay.manageScrubbing(scrub.getId(), live.getId());
        overlay.manageCurrentPosition(position.getId());
        overlay.manageVideoDuration(duration.getId());
        overlay.manageTimeRemaining(remaining.getId());
        // Back moves 10 s and forward 30 s, as the 65000 and 95000 ms positions in the first test
        // show.
        overlay.manageReplayToPosition(back.getId(), 10);
        overlay.manageSkipToPosition(forward.getId(), 30);
        overlay.manageVolume(volume.getId(), android.R.drawable.ic_lock_silent_mode_off, android.R.drawable.ic_lock_silent_mode);
        overlay.manageClosedCaptions(cc.getId(), android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background);
        overlay.manageFullScreen(fullScreen.getId());
        overlay.setVideoPlayerContainer(playback.container);
        overlay.addEventsListener(codes::add);
        // 600000 ms and not live: a 10-minute VOD.
        player = playback.play(new Timeline(600000, false, 0));
        view = playback.view;
    }

    private static int icon(ImageButton button) {
        // Identifies a button's icon by the resource id its drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void tap(View v) {
        v.performClick();
        // The idle pass lets posted UI updates land before the test checks them.
        idle(0);
    }

    @Test
    public void controlsFollowThePlayerAndDriveIt() {
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.mipmap.amp_pause, icon(playPause));
        assertEquals("10:00", duration.getText().toString());
        // The bar counts seconds, so 600000 ms gives a max of 600.
        assertEquals(600, scrub.getMax());
        assertEquals(View.GONE, live.getVisibility());
        player.reportPosition(75000);
        idle(1000);
        // 75000 ms shows as 75 on the bar and as 01:15; the remaining time is 600 - 75 = 525 s,
        // shown as 08:45.
        assertEquals(75, scrub.getProgress());
        assertEquals("01:15", position.getText().toString());
        assertEquals("08:45", remaining.getText().toString());

        tap(back);
        // 75 s minus 10 is 65 s; adding 30 gives 95 s, shown as 01:35.
        assertEquals(65000, player.getCurrentPosition());
        tap(forward);
        assertEquals(95000, player.getCurrentPosition());
        assertEquals("01:35", position.getText().toString());
        tap(playPause);
        assertTrue(view.isPaused());
        assertEquals(R.mipmap.amp_play, icon(playPause));
        tap(playPause);
        assertFalse(view.isPaused());

        // The system volume turned down to 0 mutes the player; the button turns it back on
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The overlay reacts to the volume broadcast: with the music stream at 0 it mutes the
        // player, fires the mute code and switches to the silent icon.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
        assertTrue(view.isMuted());
        assertEquals(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_MUTE, (int) codes.get(codes.size() - 1));
        assertEquals(android.R.drawable.ic_lock_silent_mode, icon(volume));
        tap(volume);
        assertFalse(view.isMuted());

        tap(cc);
        assertEquals(android.R.drawable.checkbox_on_background, icon(cc));
        tap(fullScreen);
        assertEquals(R.mipmap.amp_non_fullscreen_btn, icon(fullScreen));

        // After 4.1 s without touch the overlay hides itself; a touch down on the view shows it
        // again.
        idle(4100);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        touch(view, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Reaching 600000 ms, the end, turns play/pause into a replay button; tapping it fires the
        // final 0.
        player.reportPosition(600000);
        idle(0);
        assertEquals(R.mipmap.amp_replay, icon(playPause));
        tap(playPause);
        // Captions state (off) re-sent at start, seeks, pause/play, mute/unmute, captions on, full screen, replay
        assertEquals(Arrays.asList(5, 2, 2, 1, 0, 7, 6, 4, 3, 8, 0), codes);
    }

    @Test
    public void adsHideTheControlsAreAnnouncedAndMarkedOnTheScrubBar() {
        AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabled(true);
        AdsInfo ad = new AdsInfo();
        ad.positionInAdBreak = 1;
        ad.adBreakTotal = 2;
        overlay.onAdsStarted(ad);
        // While an ad runs the overlay stays hidden, even when the view is touched.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        touch(view, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // Play/pause during the ad pauses the ad only
        boolean[] adPlaying = {true};
        // adPlaying is read after the tap to confirm that only the ad paused while the content
        // stayed paused.
        overlay.setVideoAdsPlayerView(adPlugin(adPlaying));
        view.pause();
        idle(0);
        tap(playPause);
        assertFalse(adPlaying[0]);
        assertTrue(view.isPaused());
        assertEquals(R.mipmap.amp_play, icon(playPause));
        overlay.setVideoAdsPlayerView(null);

        overlay.onAdsEnded();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // With accessibility on, the ad's start and end are announced as "Ad 1 of 2", built from
        // positionInAdBreak and adBreakTotal.
        assertEquals(Arrays.asList("Ad 1 of 2 started", "Ad 1 of 2 ended"), shadowOf(accessibility).getSentAccessibilityEvents()
                .stream().filter(e -> e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT)
                .map(e -> e.getText().get(0).toString()).collect(Collectors.toList()));

        AdsInfo midroll = new AdsInfo();
        midroll.positionInStream = 150;
        // A cue point at 150 s on the 600 s bar, a quarter of the way along.
        overlay.setCuePoints(Collections.singletonList(midroll));
        List<Float> dots = new ArrayList<>();
        scrub.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                assertEquals(Color.YELLOW, paint.getColor());
                dots.add(cx);
            }
        });
        // Each cue point is drawn as a yellow circle whose x is a quarter of the progress
        // drawable's right bound plus 45.
        assertEquals(Collections.singletonList(scrub.getProgressDrawable().getBounds().right * 0.25f + 45), dots);
    }

    @Test
    public void screenReaderKeepsTheControlsUpWhenAutoHideIsTurnedOff() {
        AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        overlay.getCurrentOverlayState().enableAutoHide(activity, false);
        // With touch exploration on and auto-hide turned off, the overlay stays visible past the
        // 4.1 s that hides it in the first test.
        tap(fullScreen);
        idle(4100);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void liveStartWithTimeRemainingButNoScrubBar() {
        ExoPlayback live = new ExoPlayback();
        live.container.prepareResource("http://127.0.0.1/live.m3u8");
        // An overlay with only a time-remaining view, so a live start must work without a scrub
        // bar or any other control.
        PlayerControlsOverlay bare = new PlayerControlsOverlay(live.activity, null);
        TextView left = new TextView(live.activity);
        left.setId(View.generateViewId());
        bare.addView(left);
        live.root.addView(bare);
        bare.manageTimeRemaining(left.getId());
        bare.setVideoPlayerContainer(live.container);
        // true makes the timeline live.
        live.play(new Timeline(600000, true, 0));
        assertTrue(live.view.isLive());
        assertEquals(View.VISIBLE, bare.getVisibility());
    }

    @Test
    public void scrubEndReachesTheUiEventListeners() {
        List<String> heard = new ArrayList<>();
        UIEventsListener listener = () -> heard.add("scrubbing ended at " + player.getCurrentPosition() / 1000);
        overlay.addUIEventListener(listener);
        // Dragging to half the bar ends a scrub; the listener hears the player's position in
        // seconds, which equals the bar's progress.
        drag(scrub, 0.5f);
        assertEquals(Collections.singletonList("scrubbing ended at " + scrub.getProgress()), heard);
        overlay.removeAllEventListener();
        // After removeAllEventListener, a second drag reaches no listener.
        drag(scrub, 0.25f);
        assertEquals(1, heard.size());
    }
}
