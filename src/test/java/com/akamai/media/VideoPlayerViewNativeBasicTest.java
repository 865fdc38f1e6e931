/*
 * Tests the MediaPlayer-based view under Robolectric and collects every MediaPlayer the shadow
 * creates, so the player the view builds in its constructor is players.get(0). Because play()
 * stops at the licence check, tests load that player by hand with a 20 s clip, then fire shadow
 * callbacks and check the view's state and the ordered event codes it fires. Audio focus, mute
 * state shared across views, and full screen mode are checked through the shadows of the audio
 * manager and the player.
 */
package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.akamai.media.elements.MediaResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewNativeBasicTest {

    private static final String URL = "http://127.0.0.1/clip.mp4";

    private final List<Integer> events = new ArrayList<>();
    /**
     * Every MediaPlayer created in a test, in order; the view creates its own in the constructor,
     * so that one comes first.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Context context;
    private VideoPlayerViewNativeBasic view;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        context = RuntimeEnvironment.getApplication();
        // As VideoPlayerContainer creates it: full size in the container
        view = new VideoPlayerViewNativeBasic(context);
        new FrameLayout(context).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ExoPlayback.record(view, events);
    }

    @Test
    public void playStopsAtLicenceAndMediaPlayerCallbacksDriveEvents() throws Exception {
        MediaPlayer player = players.get(0);
        ShadowMediaPlayer shadow = shadowOf(player);
        view.play(new MediaResource(URL, null));
        ExoPlayback.idle(0);
        // No event, no data source and a licence log line ending in "refused" show that play()
        // stopped at the check.
        assertEquals(Collections.emptyList(), events);
        assertNull(shadow.getDataSource());
        assertTrue(ExoPlayback.logs("LicenseManager").stream().anyMatch(m -> m.endsWith("refused")));

        // Behind the check: the load the view would hand its MediaPlayer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(20000, 0));
        player.setDataSource(URL);
        player.prepareAsync();
        ExoPlayback.idle(0);
        // Preparation finishes in the idle pass, and the view then starts the player.
        assertTrue(view.isPlaying());

        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        view.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        view.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        view.seek(5);
        // seek takes seconds; the player receives 5 * 1000 = 5000 ms.
        assertEquals(5000, shadow.getPendingSeek());
        shadow.invokeCompletionListener();
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(view.isError());
        // An error code outside MediaPlayer's constants is handled without throwing.
        shadow.invokeErrorListener(-1234, 0);
        view.stop();
        // After stop the player is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        assertEquals(Arrays.asList(3, 6, 16, 15, 5, 2, 4, 2), events);
    }

    /** Behind the licence check: the load the view would hand its MediaPlayer, which then plays */
    private void prepare() throws IOException {
        MediaPlayer player = players.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(20000, 0));
        player.setDataSource(URL);
        player.prepareAsync();
        ExoPlayback.idle(0);
    }

    @Test
    public void aSeekWhilePausedEnds() throws Exception {
        prepare();
        view.pause();
        view.seek(5);
        ExoPlayback.idle(0);
        // A seek made while paused still completes, so the view does not stay seeking.
        assertFalse(view.isSeeking());
        assertEquals(Arrays.asList(16, 5, 6), events);
    }

    @Test
    public void aSourceThatCannotBeSetIsReportedAsAnError() {
        // From here every setDataSource for this URL throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("unreachable"));
        // Behind the licence check: a plugin held the load back, and resume starts it
        view.setMediaResource(new MediaResource(URL, null));
        view.mLoadWasInterruptedByPlugin = true;
        view.resume();
        // The surface change gives the view a surface; after 250 ms of idling, the failed load has
        // been reported as an error.
        view.surfaceChanged(view.getHolder(), 0, 320, 240);
        ExoPlayback.idle(250);
        assertTrue(view.isError());
        assertEquals(Arrays.asList(9, 13, 4), events);
    }

    @Test
    public void focusIsGivenBackAtTheEndAndAMutedPlayerStaysMutedWhenItComesBack() throws Exception {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        view.play(new MediaResource(URL, null));
        // The listener the view registered when it requested focus at play; the test calls it
        // directly to simulate focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        prepare();
        view.mute();
        // A transient loss followed by a regain must not unmute a player the user muted.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(view.isMuted());
        view.unmute();
        // After a duck loss and a regain, an unmuted player comes back unmuted.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(view.isMuted());
        view.mute();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(view.isMuted());
        view.unmute();

        view.stop();
        ExoPlayback.idle(0);
        // stop abandons focus with the same listener it used to request it.
        assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void muteIsSharedByEveryPlayerAndFullScreenModeFiresTwelve() {
        view.mute();
        assertTrue(view.isMuted());
        // Muting sets the player's left volume to 0.
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        // Another engine's new player takes the shared state
        new VideoPlayerViewNativeBasic(context);
        // The second view's player, players.get(1), starts at volume 0, so mute state is shared
        // and not held per view.
        assertEquals(0f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        view.unmute();
        assertFalse(view.isMuted());
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0f);

        // setFullScreen(false) leaves full screen mode at 1; with true the view still fills its
        // parent; each call fires code 12.
        view.setFullScreen(false);
        assertEquals(1, view.getFullScreenMode());
        view.setFullScreen(true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(Arrays.asList(12, 12), events);
    }
}
