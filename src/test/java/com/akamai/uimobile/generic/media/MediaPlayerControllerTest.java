package com.akamai.uimobile.generic.media;

import static com.akamai.media.ExoPlayback.adPlugin;
import static com.akamai.media.ExoPlayback.drag;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.ExoPlayback;
import com.akamai.uimobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {

    @Test
    public void liveStreamWithDvrSeeksInTheWindowAndBackToLive() {
        ExoPlayback playback = new ExoPlayback();
        playback.container.prepareResource("http://127.0.0.1/live.m3u8");
        MediaPlayerController bar = new MediaPlayerController(playback.activity, null);
        playback.root.addView(bar);
        bar.setVideoPlayerView(playback.container);
        List<Integer> codes = new ArrayList<>();
        bar.setEventsListener(codes::add);
        playback.view.enableDVRfeatures(true);
        SimpleExoPlayer player = playback.play(new Timeline(600000, true, 0));

        SeekBar seekBar = bar.findViewById(R.id.androidsdk_seekbarCtrl);
        TextView live = bar.findViewById(R.id.androidsdk_seekToLiveAction);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals(600, seekBar.getMax());
        assertTrue(seekBar.isEnabled());
        assertEquals(600, seekBar.getProgress());
        assertEquals(600000, player.getCurrentPosition());
        assertEquals("10:00", ((TextView) bar.findViewById(R.id.androidsdk_seekbarTextCtrl)).getText().toString());

        drag(seekBar, 0.5f);
        int target = seekBar.getProgress();
        assertEquals(300, target, 10);
        assertEquals(target * 1000L, player.getCurrentPosition());
        assertEquals(Color.GRAY, live.getCurrentTextColor());

        live.performClick();
        idle(0);
        assertEquals(600000, player.getCurrentPosition());
        assertEquals(Color.WHITE, live.getCurrentTextColor());
        bar.findViewById(R.id.androidsdk_playPauseCtrl).performClick();
        idle(0);
        assertTrue(playback.view.isPaused());
        assertEquals(Arrays.asList(2, 1), codes);
    }

    @Test
    public void playAfterTheEndPreparesTheStreamAgain() {
        ExoPlayback playback = new ExoPlayback();
        playback.container.prepareResource("http://127.0.0.1/vod.m3u8");
        MediaPlayerController bar = new MediaPlayerController(playback.activity, null);
        playback.root.addView(bar);
        bar.setVideoPlayerView(playback.container);
        List<Integer> codes = new ArrayList<>();
        bar.setEventsListener(codes::add);
        playback.play(new Timeline(600000, false, 0)).reportPosition(600000);
        idle(0);
        playback.resource = null;
        bar.findViewById(R.id.androidsdk_playPauseCtrl).performClick();
        waitFor(() -> playback.resource != null);
        assertEquals("http://127.0.0.1/vod.m3u8", playback.resource.getResourceUrl());
        assertEquals(Arrays.asList(0), codes);
    }

    @Test
    public void playPauseDuringAnAdShowsTheAdsState() {
        MediaPlayerController bar = new MediaPlayerController(new ExoPlayback().activity, null);
        boolean[] adPlaying = {true};
        bar.setVideoAdsPlayerView(adPlugin(adPlaying));
        ImageButton playPause = bar.findViewById(R.id.androidsdk_playPauseCtrl);
        playPause.performClick();
        assertFalse(adPlaying[0]);
        assertEquals(R.drawable.androidsdk_playpausectrl_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(adPlaying[0]);
        assertEquals(R.drawable.androidsdk_playpausectrl_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekWhilePausedMovesThePlayer() {
        ExoPlayback playback = new ExoPlayback();
        playback.container.prepareResource("http://127.0.0.1/vod.m3u8");
        MediaPlayerController bar = new MediaPlayerController(playback.activity, null);
        playback.root.addView(bar);
        bar.setVideoPlayerView(playback.container);
        SimpleExoPlayer player = playback.play(new Timeline(600000, false, 0));
        bar.findViewById(R.id.androidsdk_playPauseCtrl).performClick();
        idle(0);
        assertTrue(playback.view.isPaused());
        SeekBar seekBar = bar.findViewById(R.id.androidsdk_seekbarCtrl);
        drag(seekBar, 0.5f);
        assertEquals(300, seekBar.getProgress(), 10);
        assertEquals(seekBar.getProgress() * 1000L, player.getCurrentPosition());
    }
}
