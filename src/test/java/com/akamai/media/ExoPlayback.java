package com.akamai.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.akamai.ads.AdsInfo;
import com.akamai.ads.AlternativeTimelineListener;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;
import com.akamai.plugins.VideoBasedPlugin;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * An app's screen: a container on the default (Exo) engine, first in a frame that other views can join. The app's
 * play stops at the refused licence check; playback goes on behind it through the engine.
 */
public class ExoPlayback implements VideoPlayerContainer.VideoPlayerContainerCallback {
    public final List<String> errors = new ArrayList<>();
    public final Activity activity;
    public final FrameLayout root;
    public final VideoPlayerContainer container;
    public VideoPlayerViewExo view;
    public MediaResource resource;
    public SimpleExoPlayer engine;

    public ExoPlayback() {
        // setup() takes the activity through create, start and resume, so views can be attached.
        this(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public ExoPlayback(Activity activity) {
        this.activity = activity;
        root = new FrameLayout(activity);
        container = new VideoPlayerContainer(activity);
        // The container is the frame's first child; other views join after it.
        root.addView(container);
        activity.setContentView(root);
        // Without this callback, view and resource would never be set.
        container.addVideoPlayerContainerCallback(this);
    }

    public void onVideoPlayerCreated() {
        view = (VideoPlayerViewExo) container.getVideoPlayer();
    }

    public void onResourceReady(MediaResource r) {
        resource = r;
    }

    public void onResourceError(ErrorType type, Exception e) {
        errors.add(type + " " + e);
    }

    /** The app plays, which stops at the licence check; playback goes on behind it. */
    public SimpleExoPlayer play(Timeline timeline, TrackGroup... tracks) {
        view.play(resource);
        // view.play stops at the refused licence check; the engine is then driven from behind it.
        return engine = play(view, resource, timeline, tracks);
    }

    /** Behind the licence check: the engine reports the stream (timeline, tracks) and its events run. */
    public static SimpleExoPlayer play(VideoPlayerView view, MediaResource resource, Timeline timeline,
            TrackGroup... tracks) {
        SimpleExoPlayer engine = playBehindLicence(view, resource, 0);
        engine.reportTimeline(timeline);
        engine.reportTracks(new TrackGroupArray(tracks), null);
        idle(0);
        return engine;
    }

    /** What VideoPlayerViewExo.play does once the licence check passes; the engine's events wait for idle. */
    public static SimpleExoPlayer playBehindLicence(VideoPlayerView view, MediaResource resource, int startS) {
        view.setMediaResource(resource);
        // These events fire in this order before the engine starts, as play fires them once the
        // check passes.
        view.fireEvent(9);
        view.fireEvent(22);
        view.fireEvent(14);
        // The field names "exo" and "player" are read by reflection; a rename fails here with an
        // AssertionError.
        DemoWrapper exo = read(view, "exo");
        // Play-when-ready is set before play so the engine starts as soon as it is ready.
        exo.setPlayWhenReady(true);
        exo.play(resource, startS);
        return read(exo, "player");
    }

    /** An ads listener that keeps each callback as its name and argument, an AdsInfo as described. */
    public static IAdsComponentListener adsListener(List<String> calls, Function<AdsInfo, String> describe) {
        return (IAdsComponentListener) Proxy.newProxyInstance(ExoPlayback.class.getClassLoader(),
                new Class<?>[] {IAdsComponentListener.class}, (proxy, method, args) -> {
                    // A proxy must answer Object's methods itself. Otherwise they would be
                    // recorded as callbacks, and a null returned for hashCode or equals would
                    // throw a NullPointerException on unboxing.
                    if (method.getDeclaringClass() == Object.class) {
                        String name = method.getName();
                        return name.equals("toString") ? "listener" : name.equals("hashCode")
                                ? System.identityHashCode(proxy) : proxy == args[0];
                    }
                    // Calls without arguments have null args; only the first argument is kept.
                    Object arg = args == null ? null : args[0];
                    calls.add(method.getName() + (arg instanceof AdsInfo ? " " + describe.apply((AdsInfo) arg)
                            : arg == null ? "" : " " + arg));
                    return null;
                });
    }

    /** An ads plug-in whose video is on screen, playing while adPlaying[0] holds. */
    public static VideoBasedPlugin adPlugin(boolean[] adPlaying) {
        return new VideoBasedPlugin() {
            public boolean isPluginActive() { return true; }
            public boolean isPluginPlaying() { return adPlaying[0]; }
            public void pausePluginContent() { adPlaying[0] = false; }
            public void resumePluginContent() { adPlaying[0] = true; }
            public boolean isAdPlaying() { return true; }
            public void clearEventsListener() { }
        };
    }

    /** A timeline listener for ads of the given seconds at the start of the stream. */
    public static AlternativeTimelineListener adsAtStart(int seconds) {
        return new AlternativeTimelineListener() {
            public int getContentPosition(int streamPosition) {
                // Stream positions inside the leading ads clamp to content 0. With 10 s of ads,
                // stream 5 gives 0 and stream 25 gives 15.
                return Math.max(0, streamPosition - seconds);
            }

            public int getStreamPosition(int contentPosition) {
                return contentPosition + seconds;
            }

            public int getContentDuration(int streamDuration) {
                return streamDuration - seconds;
            }
        };
    }

    /** A listener that keeps each event and never vetoes. */
    public static void record(VideoPlayerView view, List<Integer> events) {
        view.addEventsListener(new IPlayerEventsListener() {
            public boolean onPlayerEvent(int eventType) {
                // List.add always returns true, so this listener never vetoes.
                return events.add(eventType);
            }

            public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                return true;
            }
        });
    }

    public static void idle(long millis) {
        // The paused main looper's clock moves forward by millis, running every task due by then;
        // 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main thread and the others run until done (up to 5 s). */
    public static void waitFor(BooleanSupplier done) {
        waitFor(10, done);
    }

    /** Lets the main thread and the others run until done, in up to 500 steps of that many ms. */
    public static void waitFor(long step, BooleanSupplier done) {
        // With a 10 ms step, 500 steps is 5 s of looper time. The real 10 ms sleep lets other
        // threads move forward in between.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(step);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If the condition never holds, this fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** What a stand-in of that tag received, one call a line. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    public static List<String> logs(String tag, String prefix) {
        return logs(tag).stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The method names only. */
    public static List<String> methods(String tag) {
        // "requestAds(x)" becomes "requestAds".
        return logs(tag).stream().map(m -> m.split("\\(")[0]).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public static <T> T read(Object owner, String name) {
        // getDeclaredField sees only the class's own fields, so the search walks up to the
        // superclasses.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    /** The parent's children of that type. */
    public static <T> List<T> children(ViewGroup parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                found.add(type.cast(parent.getChildAt(i)));
            }
        }
        return found;
    }

    /** A finger put down on the bar's thumb area at that fraction of its width and lifted there. */
    public static void drag(SeekBar bar, float fraction) {
        // The fraction is taken across the width inside the padding. Width 200 with paddings of 10
        // and fraction 0.5 gives x = 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        idle(0);
    }

    public static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at half the view's height, with no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }
}
