package com.akamai.uimobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;

import java.lang.reflect.Field;
import java.time.Duration;

/** An app's screen with a container on the default (Exo) engine, and playback behind the refused licence. */
public class ExoPlayback {
    public final LinearLayout root;
    public final VideoPlayerContainer container;
    public MediaResource resource;

    /** The container fills the screen's first slot; the controls go below it. A config (JSON) is loaded first. */
    public ExoPlayback(Activity activity, String url, String config) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        container = new VideoPlayerContainer(activity);
        root.addView(container, new LinearLayout.LayoutParams(-1, 400));
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource r) {
                resource = r;
                container.getVideoPlayer().play(r);
            }

            public void onResourceError(ErrorType type, Exception e) {
            }

            public void onVideoPlayerCreated() {
            }
        });
        if (config != null) {
            container.setConfigData(config);
        }
        container.prepareResource(url);
        // The config loads on its own thread, then the player is made on the main thread
        for (int i = 0; i < 500 && resource == null; i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public VideoPlayerView view() {
        return container.getVideoPlayer();
    }

    /** What the Exo view's play does once the licence check passes; the engine reads the timeline (and tracks) and gets ready. */
    public SimpleExoPlayer play(Timeline timeline, Format... videoFormats) {
        VideoPlayerView view = view();
        view.setMediaResource(resource);
        view.fireEvent(9);
        view.fireEvent(22);
        view.fireEvent(14);
        DemoWrapper exo = (DemoWrapper) read(view, "exo");
        exo.setPlayWhenReady(true);
        exo.play(resource, 0);
        SimpleExoPlayer player = (SimpleExoPlayer) read(exo, "player");
        player.reportTimeline(timeline);
        player.reportTracks(new TrackGroupArray(new TrackGroup(videoFormats)), null);
        idle(0);
        return player;
    }

    static Object read(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger put down on the bar's thumb area at that fraction of its width and lifted there. */
    public static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
    }

    public static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
