package com.akamai.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** An app's player: the container's Exo view; playback runs behind the refused licence through its engine. */
public class TestPlayer {
    public static final String URL = "http://127.0.0.1/clip.m3u8";
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final VideoPlayerContainer container = new VideoPlayerContainer(activity);
    public VideoPlayerViewExo view;
    public MediaResource resource;
    public SimpleExoPlayer engine;

    public TestPlayer() {
        activity.setContentView(container);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource r) {
                resource = r;
            }

            public void onResourceError(ErrorType type, Exception e) {
            }

            public void onVideoPlayerCreated() {
                view = (VideoPlayerViewExo) container.getVideoPlayer();
            }
        });
        container.prepareResource(URL);
        idle(0);
    }

    /** The app plays; behind the licence check the view fires 9, 22 and 14 and the engine starts. */
    public void play(Timeline timeline) {
        view.play(resource);
        view.setMediaResource(resource);
        view.fireEvent(9);
        view.fireEvent(22);
        view.fireEvent(14);
        DemoWrapper exo = (DemoWrapper) read(view, "exo");
        exo.setPlayWhenReady(true);
        exo.play(resource, 0);
        engine = (SimpleExoPlayer) read(exo, "player");
        engine.reportTimeline(timeline);
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the stand-in of that tag received, one call a line. */
    public static List<String> calls(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The method names only. */
    public static List<String> methods(String tag) {
        return calls(tag).stream().map(m -> m.split("\\(")[0]).collect(Collectors.toList());
    }

    static Object read(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
