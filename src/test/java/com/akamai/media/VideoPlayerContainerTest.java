/*
 * Exercises VideoPlayerContainer as an app does, against a local TestServer: register a callback,
 * load by URL, feed, media JSON or config, then use the player view it makes. calls records the
 * callback order and each error's type with its exception class, while ready and error keep the
 * last values. events collects the player events seen by listen. Each test gets a fresh server,
 * activity and container.
 */
package com.akamai.media;

import static com.akamai.media.ExoPlayback.children;
import static com.akamai.media.ExoPlayback.idle;
import static com.akamai.media.ExoPlayback.logs;
import static com.akamai.media.ExoPlayback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.akamai.config.AMPConfig;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.loaders.DASHFactoryLoader;
import com.akamai.media.elements.loaders.HLSFactoryLoader;
import com.akamai.media.elements.loaders.PMDFactoryLoader;
import com.akamai.media.elements.loaders.SmoothStreamingFactoryLoader;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DrmScheme;
import com.akamai.poster.Poster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Bitmap;

/** The container as an app uses it: a callback, a load call, then the view it made. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerContainerTest {
    /**
     * Slots, in order: an optional poster entry, the MP4 source, the HLS source and the Widevine
     * licence URL.
     */
    static final String MEDIA = "{\"title\":\"Clip\",%s\"duration\":90,\"metadata\":{\"genre\":\"news\"},"
            + "\"sources\":[{\"type\":\"video/mp4\",\"src\":\"%s\"},{\"type\":\"application/x-mpegURL\",\"src\":\"%s\"}],"
            + "\"drmKeys\":[{\"scheme\":\"widevine\",\"licenseUrl\":\"%s\"}]}";

    final List<String> calls = new ArrayList<>();
    final List<Integer> events = new CopyOnWriteArrayList<>();
    MediaResource ready;
    Exception error;
    TestServer server;
    Activity activity;
    VideoPlayerContainer container;

    @Before
    public void setUp() throws Exception {
        // A fresh server on a new port per test; tearDown stops it.
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = newContainer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the activity's content with a new container; its callback writes into the shared
     * calls, ready and error.
     */
    VideoPlayerContainer newContainer() {
        VideoPlayerContainer c = new VideoPlayerContainer(activity);
        activity.setContentView(c);
        c.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onResourceReady(MediaResource resource) {
                calls.add("ready");
                ready = resource;
            }

            public void onResourceError(ErrorType type, Exception exception) {
                calls.add(type + ":" + (exception == null ? null : exception.getClass().getSimpleName()));
                error = exception;
            }

            public void onVideoPlayerCreated() {
                calls.add("created");
            }
        });
        return c;
    }

    /**
     * media(null) omits the poster key; all three URLs point at this test's server.
     */
    String media(String poster) {
        return String.format(MEDIA, poster == null ? "" : "\"poster\":\"" + poster + "\",", server.url("/clip.mp4"),
                server.url("/live.m3u8"), server.url("/licence"));
    }

    void listen(VideoPlayerView view, boolean vetoLoad) {
        view.addEventsListener(new IPlayerEventsListener() {
            public boolean onPlayerEvent(int eventType) {
                events.add(eventType);
                // Vetoes only event 14, and only when asked; every other event passes.
                return eventType != 14 || !vetoLoad;
            }

            public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
                return true;
            }
        });
    }

    @Test
    public void urlLoadPicksLoaderCreatesExoViewAndReportsBadUrls() {
        server.serve("/stream", 200, "application/vnd.ms-sstr+xml", "x");
        // An .mp4 path, even with a query, selects the PMD loader; the first load also creates the
        // Exo view and reports created before ready.
        container.prepareResource(server.url("/clip.mp4?token=1"));
        assertEquals(Arrays.asList("created", "ready"), calls);
        assertTrue(ready.getLoader() instanceof PMDFactoryLoader);
        VideoPlayerView view = container.getVideoPlayer();
        assertTrue(view instanceof VideoPlayerViewExo);
        assertEquals(container, view.getParent());
        container.prepareResource(server.url("/stream"), "application/dash+xml");
        assertTrue(ready.getLoader() instanceof DASHFactoryLoader);
        // Neither the .mp4 load nor the explicit DASH type made a request.
        assertEquals("the MIME type is not asked of the server", 0, server.requests.size());
        // Without a type, /stream becomes Smooth Streaming, the Content-Type the server gives that
        // path.
        container.prepareResource(server.url("/stream"));
        assertTrue(ready.getLoader() instanceof SmoothStreamingFactoryLoader);
        container.prepareResource(server.url("/live.m3u8"), DrmScheme.PLAYREADY, server.url("/licence"));
        assertTrue(ready.getLoader() instanceof HLSFactoryLoader);
        assertEquals(server.url("/licence"), ready.getSelectedDRMKey().getLicenseUrl());
        // Four loads still leave a single player view in the container.
        assertEquals("one player view at a time", 1, children(container, VideoPlayerView.class).size());

        calls.clear();
        // An empty URL fails with IllegalArgumentException; the unserved path gets a 404 and fails
        // with IOException.
        container.prepareResource("");
        container.prepareResource(server.url("/missing"));
        assertEquals(Arrays.asList("VIDEO_PLAYER_CONTAINER_ERROR:IllegalArgumentException",
                "VIDEO_PLAYER_CONTAINER_ERROR:IOException"), calls);
        container.prepareResource(server.url("/clip.mp4"));
        // The resource reported is the new URL's, not a leftover of the failed loads.
        assertEquals("a failed resource does not stand in for the next URL", server.url("/clip.mp4"), ready.getUrl());
    }

    @Test
    public void feedMediaAndConfigGiveTheResourceTitlePosterDurationSourceAndKeys() throws Exception {
        server.serve("/feed.json", 200, "application/json", media(null));
        server.serve("/config.json", 200, "application/json", "{\"media\":" + media(null) + "}");
        List<String> loaded = new ArrayList<>();
        // Six ways to load the same media; the feed routes resolve to the MP4 source and the media
        // and config-media routes to HLS, as the expected list shows.
        Runnable[] loads = {
            () -> container.setFeedURL(server.url("/feed.json")),
            () -> container.setFeedData(media(null)),
            () -> container.setMediaData("{\"media\":" + media(null) + "}"),
            () -> { container.setConfig(server.url("/config.json")); container.setMediaFromConfig(); },
            () -> { container.setConfigData("{\"feedData\":" + media(null) + "}"); container.setFeedDataFromConfig(); },
            () -> { AMPConfig c = new AMPConfig(); c.feedURL = server.url("/feed.json"); container.setConfig(c); container.setFeedURLFromConfig(); },
        };
        for (Runnable load : loads) {
            // Each route runs on a fresh container.
            container = newContainer();
            ready = null;
            load.run();
            // waitFor mixes looper time and sleeps until the resource arrives, since the URL and
            // config routes finish on other threads.
            waitFor(() -> ready != null);
            // A line such as "Clip 90 /clip.mp4 WIDEVINE /licence", with the server prefix removed
            // from both URLs.
            loaded.add(ready.getTitle() + " " + ready.getDuration() + " " + ready.getUrl().replace(server.url(""), "")
                    + " " + ready.getSelectedDRMKey().getDRMScheme() + " " + ready.getSelectedDRMKey().getLicenseUrl().replace(server.url(""), ""));
        }
        assertEquals(Arrays.asList("Clip 90 /clip.mp4 WIDEVINE /licence", "Clip 90 /clip.mp4 WIDEVINE /licence",
                "Clip 90 /live.m3u8 WIDEVINE /licence", "Clip 90 /live.m3u8 WIDEVINE /licence",
                "Clip 90 /clip.mp4 WIDEVINE /licence", "Clip 90 /clip.mp4 WIDEVINE /licence"), loaded);
        assertEquals("news", ready.getMetadata().getString("genre"));

        calls.clear();
        // Media JSON with no media is reported as a container error with no exception.
        container.setMediaData("{}");
        assertEquals(Arrays.asList("VIDEO_PLAYER_CONTAINER_ERROR:null"), calls);
    }

    @Test
    public void aKeyOfAnUnknownSchemeOrNoneIsLeftOutOfTheMedia() {
        // Ahead of the kept key come a fairplay key and a key with no scheme; the kept key's
        // widevine scheme is replaced by playready.
        container.setMediaData("{\"media\":" + media(null).replace("[{\"scheme\":\"widevine\"",
                "[{\"scheme\":\"fairplay\",\"licenseUrl\":\"x\"},{\"licenseUrl\":\"y\"},{\"scheme\":\"playready\"") + "}");
        assertEquals(Arrays.asList("created", "ready"), calls);
        assertEquals(DrmScheme.PLAYREADY, ready.getSelectedDRMKey().getDRMScheme());
        // One MediaParser log line for each of the two dropped keys.
        assertEquals(2, logs("MediaParser").size());
    }

    @Test
    public void aFailedFeedIsNotReportedOnTheNextLoad() {
        // Runs AsyncTasks inline, so the failed feed has finished before prepareResource; calls
        // then shows no error from it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        container.setFeedURL(server.url("/missing.json"));
        idle(0);
        container.prepareResource(server.url("/clip.mp4"));
        assertEquals(Arrays.asList("created", "ready"), calls);
    }

    @Test
    public void defaultModePicksTheEngineAndAnEngineCanHoldTheLoadBack() {
        // Each mode is loaded in turn on the same container.
        int[] modes = {VideoPlayerContainer.MODE_NATIVE_BASIC, VideoPlayerContainer.MODE_HARDWARE,
            VideoPlayerContainer.MODE_SOFTWARE, VideoPlayerContainer.MODE_EXO, VideoPlayerContainer.MODE_AUTOMATIC,
            VideoPlayerContainer.MODE_HARDWARE_ADVANCED};
        List<String> engines = new ArrayList<>();
        for (int mode : modes) {
            container.setDefaultMode(mode);
            container.prepareResource(server.url("/clip.mp4"));
            engines.add(container.getVideoPlayer().getClass().getSimpleName() + " " + container.getMode());
        }
        // Mode to view: native basic keeps its own view (mode 4); hardware, software and hardware
        // advanced give HardwareAdvanced (3); Exo and automatic give Exo (5).
        assertEquals(Arrays.asList("VideoPlayerViewNativeBasic 4", "VideoPlayerViewHardwareAdvanced 3",
                "VideoPlayerViewHardwareAdvanced 3", "VideoPlayerViewExo 5", "VideoPlayerViewExo 5",
                "VideoPlayerViewHardwareAdvanced 3"), engines);

        // Every listener is asked; one false on 14 holds a non-Exo load back until resume
        VideoPlayerViewHardwareAdvanced view = (VideoPlayerViewHardwareAdvanced) container.getVideoPlayer();
        // Two listeners, the second vetoing 14: both still receive it, and the load is held.
        listen(view, false);
        listen(view, true);
        view.setMediaResource(ready);
        view.playStandardURL(server.url("/clip.mp4"), false, 0);
        assertEquals(Arrays.asList(14, 14), events);
        assertTrue(view.isPlaybackProcessInterrupted());
        view.resume();
        // resume lets the held load go on, and both listeners see event 9.
        assertEquals(Arrays.asList(14, 14, 9, 9), events.subList(0, 4));
    }

    @Test
    public void automaticModeOnAndroid40PicksHardwareAdvanced() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK 15 for the one load and restores it in finally, since the static field
        // outlives the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        try {
            container.prepareResource(server.url("/clip.mp4"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList("created", "ready"), calls);
        // On API 15, automatic mode picks HardwareAdvanced rather than Exo.
        assertTrue(container.getVideoPlayer() instanceof VideoPlayerViewHardwareAdvanced);
    }

    @Test
    public void posterShowsUntilPlaybackStartsAndCanBeRemoved() throws Exception {
        // A 4×4 PNG served as the poster image.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/poster.png", 200, "image/png", png.toByteArray());
        container.setMediaData("{\"media\":" + media(server.url("/poster.png")) + "}");
        Poster poster = children(container, Poster.class).get(0);
        // The poster's image arrives asynchronously, so wait for its drawable.
        waitFor(() -> poster.getDrawable() != null);
        // Event 3 on the view removes the poster.
        container.getVideoPlayer().fireEvent(3);
        assertTrue(children(container, Poster.class).isEmpty());

        // loadPoster adds a poster again; removePoster takes it away.
        container.loadPoster(server.url("/poster.png"));
        assertFalse(children(container, Poster.class).isEmpty());
        container.removePoster();
        assertTrue(children(container, Poster.class).isEmpty());
    }

    @Test
    public void abortRemovesTheViewAtTheNextPlay() {
        container.prepareResource(server.url("/clip.mp4"));
        VideoPlayerView view = container.getVideoPlayer();
        listen(view, false);
        // After abortPlayback, play removes the view and leaves the container with none; listen
        // records 21, 21 and 23.
        container.abortPlayback(true);
        view.play(ready);
        assertNull(container.getVideoPlayer());
        assertEquals(0, children(container, VideoPlayerView.class).size());
        assertEquals(Arrays.asList(21, 21, 23), events);
    }

    @Test
    public void diagnosticsNameTheProtocolAndPostTheReport() throws Exception {
        server.serve("/debug", 200, "text/plain", "");
        // Sets ANDROID_ID so %DEVICE in the debug URL has a value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        container.setDefaultMode(VideoPlayerContainer.MODE_NATIVE_BASIC);
        container.prepareResource(server.url("/live.m3u8"));
        VideoPlayerView view = container.getVideoPlayer();
        // The protocol is Unknown until the view has a resource, then HLS for the .m3u8.
        assertEquals("Unknown", view.getProtocol());
        view.setMediaResource(ready);
        assertEquals("HLS", view.getProtocol());
        // %DEVICE becomes test-device and %ERRORCODE becomes 0 in the posted request.
        view.setDebugUrl(server.url("/debug?device=%DEVICE&code=%ERRORCODE"));
        view.setLogEnabled(true);
        view.postDebugData();
        // waitFor lets looper time and other threads run until the server has recorded the post.
        waitFor(() -> !server.requests.isEmpty());
        String post = server.requests.get(0);
        assertTrue(post, post.startsWith("POST /debug?device=test-device&code=0 "));
        // The body carries the stream URL, a log section and lines naming the container.
        assertTrue(post, post.contains("Url: " + server.url("/live.m3u8")) && post.contains("********* LOG"));
        assertTrue(post, post.contains("VideoPlayerContainer"));
    }
}
