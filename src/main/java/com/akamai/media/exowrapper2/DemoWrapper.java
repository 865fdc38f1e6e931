/*
 * play releases any old player, stores the resource and start position, and preparePlayback builds
 * a player and hands it a freshly built media source. releasePlayer keeps the position and play
 * state, so setIsOnResume followed by checkInitializePlayer brings playback back where it stopped.
 * Settings given while no player exists (surfaces, volume, listeners, caption and metadata
 * outputs, play state) are kept in fields and applied by initializePlayer to each new player. One
 * track selector outlives every player, so selection overrides persist across rebuilds. With no
 * player, the query methods return fixed defaults instead.
 */
package com.akamai.media.exowrapper2;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.config.RequestPreSettings;
import com.akamai.exoplayer2.C;
import com.akamai.exoplayer2.ExoPlayer;
import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.SimpleExoPlayer;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.exoplayer2.metadata.MetadataRenderer;
import com.akamai.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.akamai.exoplayer2.source.ExtractorMediaSource;
import com.akamai.exoplayer2.source.MediaSource;
import com.akamai.exoplayer2.source.MergingMediaSource;
import com.akamai.exoplayer2.source.SingleSampleMediaSource;
import com.akamai.exoplayer2.source.TrackGroup;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.exoplayer2.source.dash.DashMediaSource;
import com.akamai.exoplayer2.source.hls.HlsMediaSource;
import com.akamai.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.exoplayer2.upstream.DataSpec;
import com.akamai.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerViewExo;
import com.akamai.media.elements.DRMKey;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.elements.loaders.DASHFactoryLoader;
import com.akamai.media.elements.loaders.HLSFactoryLoader;
import com.akamai.media.elements.loaders.IFactoryLoader;
import com.akamai.media.elements.loaders.SmoothStreamingFactoryLoader;
import com.akamai.media.mute.IMuteable;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the Exo engine for VideoPlayerViewExo: it builds the player and the media source of the
 * resource (its format's source, its DRM key, the request presettings, sideloaded captions), hands the
 * view the player's, sources' and DRM manager's events, and answers the view's queries from the
 * player. The player is built at play and rebuilt after a release.
 */
public class DemoWrapper implements IMuteable, SimpleExoPlayer.VideoListener {

    private static final String TAG = "DemoWrapper";

    private final Context context;
    /**
     * One selector serves every player this wrapper builds, so the max bitrate and the video,
     * audio and text overrides set on it survive releasePlayer and a rebuild, and can be set
     * before any player exists.
     */
    private final DefaultTrackSelector trackSelector = new DefaultTrackSelector();
    private SimpleExoPlayer player;
    /**
     * The view is handed to the DRM manager and the extractor source at the moment they are built,
     * while the adaptive sources reach it through sourceEventListener, which reads this field on
     * each event.
     */
    private VideoPlayerViewExo eventListener;
    private VideoPlayerContainer videoPlayerContainer;
    private VideoPlayerViewExo.VideoStatsEvents videoStatsEvents;
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    private MediaResource mediaResource;
    /**
     * Only values above zero cause a seek at preparation, so -1 and 0 both leave the engine at its
     * default position.
     */
    private int startPositionSeconds = -1;
    /**
     * A player built later, and getPlayWhenReady while none exists, use this last requested state;
     * releasePlayer overwrites it with the released player's state.
     */
    private boolean playWhenReady = false;
    /**
     * Set by setIsOnResume and cleared by each preparation; together with resumePositionMs, which
     * stays C.TIME_UNSET after a live release, it decides whether preparePlayback restores the
     * released position.
     */
    private boolean isOnResume = false;
    private long resumePositionMs = C.TIME_UNSET;
    private float volume = 1f;

    private boolean closeCaptionsEnabled = false;
    private TextRenderer.Output textOutput;
    private MetadataRenderer.Output metadataOutput;
    private SideloadedCaptionsData[] sideloadedCaptions = new SideloadedCaptionsData[0];
    /**
     * The last caption group and format indexes, both starting at 0, so setTrackIndex and
     * setFormatIndex can change one and resend the other.
     */
    private int captionTrackIndex = 0;
    private int captionFormatIndex = 0;

    public DemoWrapper(Context context) {
        this.context = context;
    }

    /**
     * The view gets the player's events and the errors of its sources and DRM manager.
     */
    public void setVideoPlayerAsErrorListener(VideoPlayerViewExo view) {
        // With a live player the listener is swapped on it at once; without one, initializePlayer
        // adds the stored view when it builds the next player.
        if (player != null) {
            player.removeListener(eventListener);
            player.addListener(view);
        }
        eventListener = view;
    }

    public void nullifyErrorEventListeners() {
        if (player != null) {
            player.removeListener(eventListener);
        }
        // Clearing the field also silences sourceEventListener, which checks it for null on every
        // event.
        eventListener = null;
    }

    public void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer) {
        this.videoPlayerContainer = videoPlayerContainer;
    }

    public void setVideoSizeEvents(VideoPlayerViewExo.VideoStatsEvents videoStatsEvents) {
        this.videoStatsEvents = videoStatsEvents;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        setVideoSurfaceHolder(surfaceHolder);
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurface(Surface surface) {
        // Kept in the field as well, so initializePlayer can attach it to a rebuilt player.
        this.surface = surface;
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    /**
     * The engine draws the video into the view's surface itself; the view's GL thread only clears.
     */
    public GLSurfaceView.Renderer getRenderer() {
        return new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Clears to opaque black; the GL thread draws nothing else.
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Keeps the viewport matching the surface's new size.
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        };
    }

    /**
     * Plays the resource on a new player from the start position (seconds; a negative one is the
     * default position).
     */
    public void play(MediaResource mediaResource, int startPositionSeconds) {
        // The old player is released first so preparePlayback builds a new one, with a DRM manager
        // made for the new resource's selected key.
        if (player != null) {
            player.release();
            player = null;
        }
        // The resource must be stored before preparePlayback, since building both the player and
        // the source reads it.
        this.mediaResource = mediaResource;
        this.startPositionSeconds = startPositionSeconds;
        // Clearing the kept position and the resume flag stops a new play from jumping to where an
        // earlier resource was released.
        resumePositionMs = C.TIME_UNSET;
        isOnResume = false;
        preparePlayback();
    }

    /**
     * Prepares the current resource again, building the player first when there is none. After a
     * resume the position kept at release is restored.
     */
    public void preparePlayback() {
        // Nothing is prepared after onDestroy or before the first play; this also keeps
        // buildDrmSessionManager from reading a null resource.
        if (mediaResource == null) {
            return;
        }
        if (player == null) {
            initializePlayer();
        }
        // The resume position wins over the start position: after an on-demand release at 95000 ms
        // and setIsOnResume, the seek goes to 95000 ms even when the start position is 30.
        if (isOnResume && resumePositionMs != C.TIME_UNSET) {
            player.seekTo(resumePositionMs);
        } else if (startPositionSeconds > 0) {
            // Multiplying by 1000L widens to long, so large second counts do not overflow int; 30
            // seconds becomes 30000 ms.
            player.seekTo(startPositionSeconds * 1000L);
        }
        // The flag serves one preparation only; a later one, such as from sideloadCaptions, seeks
        // to the start position again when it is above zero.
        isOnResume = false;
        // A new media source is built on every preparation, so changed presettings, headers or
        // sideloaded captions take effect.
        player.prepare(buildMediaSource());
    }

    private void initializePlayer() {
        // Load control comes from the shared presettings, and the DRM manager is built from the
        // resource's selected key, which is why play stores the resource before this runs.
        player = new SimpleExoPlayer(trackSelector, RequestPreSettings.getPresettingsInstance().getDefaultLoadControl(),
                buildDrmSessionManager());
        // Each new player starts bare, so the settings kept in fields while no player existed are
        // applied here in turn.
        if (eventListener != null) {
            player.addListener(eventListener);
        }
        player.setVideoListener(this);
        if (surfaceHolder != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        }
        if (surface != null) {
            player.setVideoSurface(surface);
        }
        player.setVolume(volume);
        // The text output is attached only once captions are enabled, matching enableCloseCaptions
        // and setTextRendererOutput.
        if (closeCaptionsEnabled && textOutput != null) {
            player.setTextOutput(textOutput);
        }
        if (metadataOutput != null) {
            player.setMetadataOutput(metadataOutput);
        }
        player.setPlayWhenReady(playWhenReady);
    }

    private DefaultDrmSessionManager buildDrmSessionManager() {
        DRMKey key = mediaResource.getSelectedDRMKey();
        // When no scheme is selected, or the selected scheme has no key, the player is built
        // without a DRM manager.
        if (key == null) {
            return null;
        }
        // PLAYREADY keys use the PlayReady UUID; every other scheme falls to the Widevine UUID.
        return new DefaultDrmSessionManager(key.getDRMScheme() == DrmScheme.PLAYREADY ? C.PLAYREADY_UUID : C.WIDEVINE_UUID,
                key.getLicenseUrl(), eventListener);
    }

    private MediaSource buildMediaSource() {
        RequestPreSettings settings = RequestPreSettings.getPresettingsInstance();
        // Without a preset user agent, one is built from the app's name and version and the OS
        // release; an app named Demo at version 2.0 on release 9 sends "Demo/2.0 (Linux;Android
        // 9)".
        String userAgent = settings.getUserAgent() != null ? settings.getUserAgent()
                : Utils.getApplicationName(context) + "/" + Utils.getApplicationVersion(context) + " (Linux;Android " + Build.VERSION.RELEASE + ")";
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        // Each preset header becomes a default property on every request of this factory, the
        // caption file requests included.
        for (Map.Entry<String, String> header : settings.getHttpHeaders().entrySet()) {
            dataSourceFactory.setDefaultRequestProperty(header.getKey(), header.getValue());
        }

        // The redirected URL is used when one was set.
        Uri uri = Uri.parse(mediaResource.getResourceUrl());
        IFactoryLoader loader = mediaResource.getLoader();
        MediaSource source;
        // The loader picks the source type. A null loader or any other type, such as the
        // progressive loader, falls to ExtractorMediaSource, which gets the view directly rather
        // than sourceEventListener, so its loads never reach videoStatsEvents.
        if (loader instanceof HLSFactoryLoader) {
            // HLS also takes the presettings' chunkless-preparation flag.
            source = new HlsMediaSource(uri, dataSourceFactory, settings.isAllowChunklessPreparation(), sourceEventListener);
        } else if (loader instanceof DASHFactoryLoader) {
            source = new DashMediaSource(uri, dataSourceFactory, sourceEventListener);
        } else if (loader instanceof SmoothStreamingFactoryLoader) {
            source = new SsMediaSource(uri, dataSourceFactory, sourceEventListener);
        } else {
            source = new ExtractorMediaSource(uri, dataSourceFactory, eventListener);
        }
        // Without sideloaded captions, the stream's source is played alone.
        if (sideloadedCaptions.length == 0) {
            return source;
        }
        // Slot 0 holds the stream and each caption file follows; two captions give an array of
        // three, merged into one source.
        MediaSource[] sources = new MediaSource[sideloadedCaptions.length + 1];
        sources[0] = source;
        for (int i = 0; i < sideloadedCaptions.length; i++) {
            SideloadedCaptionsData captions = sideloadedCaptions[i];
            Format format = new Format(captions.getLanguageIdentifier(), captions.getMimeType(), -1, -1, -1, -1,
                    captions.getLanguageIdentifier());
            sources[i + 1] = new SingleSampleMediaSource(Uri.parse(captions.getUrl()), dataSourceFactory, format);
        }
        return new MergingMediaSource(sources);
    }

    /**
     * Hands the adaptive sources' events to the view, and the start and end of each chunk load to
     * the video stats events.
     */
    private final AdaptiveMediaSourceEventListener sourceEventListener = new AdaptiveMediaSourceEventListener() {
        @Override
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
                Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
            // Only load starts and completions are counted for stats; cancellations and errors go
            // to the view alone.
            if (videoStatsEvents != null) {
                videoStatsEvents.onChunkLoadStarted();
            }
            // The null check matters because nullifyErrorEventListeners can clear the view while
            // sources are still loading.
            if (eventListener != null) {
                eventListener.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                        trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
            }
        }

        @Override
        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
                Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                long loadDurationMs, long bytesLoaded) {
            if (videoStatsEvents != null) {
                videoStatsEvents.onChuckLoadCompleted();
            }
            if (eventListener != null) {
                eventListener.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                        trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
            }
        }

        @Override
        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
                Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                long loadDurationMs, long bytesLoaded) {
            if (eventListener != null) {
                eventListener.onLoadCanceled(dataSpec, dataType, trackType, trackFormat, trackSelectionReason,
                        trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
            }
        }

        @Override
        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
                Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
            if (eventListener != null) {
                eventListener.onLoadError(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                        mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded, error, wasCanceled);
            }
        }

        @Override
        public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
            if (eventListener != null) {
                eventListener.onUpstreamDiscarded(trackType, mediaStartTimeMs, mediaEndTimeMs);
            }
        }

        @Override
        public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                Object trackSelectionData, long mediaTimeMs) {
            if (eventListener != null) {
                eventListener.onDownstreamFormatChanged(trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaTimeMs);
            }
        }
    };

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The stats hear of the new size first, then the container is asked for a new layout.
        if (videoStatsEvents != null) {
            videoStatsEvents.videoSizeChanged(width, height);
        }
        if (videoPlayerContainer != null) {
            videoPlayerContainer.requestLayout();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        // Between release and rebuild the kept flag answers, which releasePlayer set from the
        // released player.
        return player != null ? player.getPlayWhenReady() : playWhenReady;
    }

    public void resume() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        // Stops without releasing, so the player and its listeners remain for a later
        // preparePlayback.
        if (player != null) {
            player.stop();
        }
    }

    public void seekToSeconds(int seconds) {
        // With no player the seek is dropped; it is not kept for the next player.
        if (player != null) {
            player.seekTo(seconds * 1000L);
        }
    }

    public void seekToDefaultPosition() {
        if (player != null) {
            player.seekToDefaultPosition();
        }
    }

    /**
     * Releases the player, keeping its position (on demand only) and whether it was playing.
     */
    public void releasePlayer() {
        if (player == null) {
            return;
        }
        // isLive must run before release because it reads this player's timeline; a live stream
        // keeps C.TIME_UNSET, so a resume starts from the start or default position rather than a
        // stale point.
        resumePositionMs = isLive() ? C.TIME_UNSET : player.getCurrentPosition();
        // Stored so the rebuilt player comes back in the same play or pause state.
        playWhenReady = player.getPlayWhenReady();
        player.release();
        player = null;
    }

    /**
     * The next preparation restores the position kept at release.
     */
    public void setIsOnResume() {
        isOnResume = true;
    }

    /**
     * Builds the player again, when it was released, and prepares the resource it played.
     */
    public void checkInitializePlayer() {
        // Does nothing while a player exists, and nothing after onDestroy, since preparePlayback
        // then returns at once.
        if (player == null) {
            preparePlayback();
        }
    }

    public void onDestroy() {
        releasePlayer();
        // With the resource gone, later preparations and checkInitializePlayer do nothing until
        // play is called again.
        mediaResource = null;
    }

    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : ExoPlayer.STATE_IDLE;
    }

    public long getCurrentPositionMillis() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getCurrentPositionSeconds() {
        // Integer division truncates: 2999 ms gives 2 seconds.
        return (int) (getCurrentPositionMillis() / 1000);
    }

    public int getDurationSeconds() {
        long duration = player != null ? player.getDuration() : C.TIME_UNSET;
        // An unknown duration reports 0; 125400 ms gives 125.
        return duration == C.TIME_UNSET ? 0 : (int) (duration / 1000);
    }

    public boolean isLive() {
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        // False with no player or before a timeline exists.
        return timeline != null && timeline.isDynamic;
    }

    /**
     * @return the wall-clock time (ms) of the start of the live window, or C.TIME_UNSET
     */
    public long getWindowStartTime() {
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        return timeline != null ? timeline.windowStartTimeMs : C.TIME_UNSET;
    }

    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public float getFrameRate() {
        Format format = player != null ? player.getVideoFormat() : null;
        // -1 when no video format is playing or no player exists; getCurrentBitrate follows the
        // same rule.
        return format != null ? format.frameRate : -1;
    }

    public long getCurrentBitrate() {
        Format format = player != null ? player.getVideoFormat() : null;
        return format != null ? format.bitrate : -1;
    }

    public void setMaxBitrate(int bitsPerSecond) {
        // Set on the shared selector, so it holds for the current player and any rebuilt one.
        trackSelector.setMaxVideoBitrate(bitsPerSecond);
    }

    public void setBitrateIndexForPlay(int index) {
        // A negative index clears the video override, as in setQualityLevel.
        setQualityLevel(index);
    }

    public int getBitratesCount() {
        return getVideoFormats().size();
    }

    public int getBitrateByIndex(int index) {
        // Throws IndexOutOfBoundsException when the index falls outside the video formats,
        // including whenever no formats are known yet.
        return getVideoFormats().get(index).bitrate;
    }

    /**
     * @return the index of the video format of that bitrate, or -1
     */
    public int getIndexByBitRate(int bitrate) {
        // On duplicate bitrates the first index is returned.
        List<Format> formats = getVideoFormats();
        for (int i = 0; i < formats.size(); i++) {
            if (formats.get(i).bitrate == bitrate) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the bitrate of each video format by its index
     */
    public HashMap<Integer, Integer> getAvalialeBitrtaes() {
        // Keys are format indexes: formats of 800000 and 1500000 bps give {0=800000, 1=1500000}.
        HashMap<Integer, Integer> bitrates = new HashMap<Integer, Integer>();
        List<Format> formats = getVideoFormats();
        for (int i = 0; i < formats.size(); i++) {
            bitrates.put(i, formats.get(i).bitrate);
        }
        return bitrates;
    }

    public List<QualityLevel> getQualityLevels() {
        List<QualityLevel> levels = new ArrayList<QualityLevel>();
        for (Format format : getVideoFormats()) {
            // Each level prints its size and kilobits; a 1280x720 format at 1500000 bps shows
            // "1280x720, 1500 kbps".
            levels.add(new QualityLevel(format.bitrate, format.width, format.height));
        }
        return levels;
    }

    /**
     * Plays the video format of that index; a negative index lets the engine choose.
     */
    public void setQualityLevel(int index) {
        if (index < 0) {
            trackSelector.clearSelectionOverride(C.TRACK_TYPE_VIDEO);
        } else {
            // Group 0 is the first video group, the one getVideoFormats lists, so the index counts
            // within it.
            trackSelector.setSelectionOverride(C.TRACK_TYPE_VIDEO, 0, index);
        }
    }

    /**
     * @return the index of the video format chosen by setQualityLevel, or -1
     */
    public int getSelectionOverride() {
        int[] override = trackSelector.getSelectionOverride(C.TRACK_TYPE_VIDEO);
        // -1 when no video override is set, as after setQualityLevel with a negative index.
        return override != null ? override[1] : -1;
    }

    /**
     * The video formats are those of the first video track group.
     */
    private List<Format> getVideoFormats() {
        // A new list is built on each call; it is empty with no player or no video group, and only
        // the first video group's formats count.
        List<Format> formats = new ArrayList<Format>();
        TrackGroupArray videos = getVideoTrackArray();
        if (videos != null && videos.length > 0) {
            TrackGroup group = videos.get(0);
            for (int i = 0; i < group.length; i++) {
                formats.add(group.getFormat(i));
            }
        }
        return formats;
    }

    public TrackGroupArray getVideoTrackArray() {
        return getTrackGroups("video/");
    }

    public TrackGroupArray getAudioTrackArray() {
        return getTrackGroups("audio/");
    }

    /**
     * @return the track groups whose first format's MIME type starts with the prefix; a null prefix
     * gives those of neither audio nor video (text), or null before tracks are known
     */
    private TrackGroupArray getTrackGroups(String mimePrefix) {
        if (player == null) {
            // Null is returned only while no player exists; otherwise the result may be empty.
            return null;
        }
        TrackGroupArray all = player.getCurrentTrackGroups();
        List<TrackGroup> groups = new ArrayList<TrackGroup>();
        for (int i = 0; i < all.length; i++) {
            // An empty group gets an empty MIME type, so it counts as neither audio nor video and
            // is returned for the null prefix.
            String mime = all.get(i).length > 0 ? all.get(i).getFormat(0).sampleMimeType : "";
            boolean media = mime.startsWith("video/") || mime.startsWith("audio/");
            // With groups video, audio and text, "video/" keeps only the first and null keeps only
            // the text group; indexes into the result count within this filtered list.
            if (mimePrefix == null ? !media : mime.startsWith(mimePrefix)) {
                groups.add(all.get(i));
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    public void selectAudioTrack(int index) {
        // The index selects a whole audio group, taking its first format.
        trackSelector.setSelectionOverride(C.TRACK_TYPE_AUDIO, index, 0);
    }

    public int getCurrentAudioTrackIndex() {
        int[] override = trackSelector.getSelectionOverride(C.TRACK_TYPE_AUDIO);
        // 0 when no audio override is set.
        return override != null ? override[0] : 0;
    }

    public void enableCloseCaptions() {
        // Captions stay enabled; the output can be given before or after this call and is attached
        // once both are present.
        closeCaptionsEnabled = true;
        if (player != null && textOutput != null) {
            player.setTextOutput(textOutput);
        }
    }

    /**
     * Captions reach the output once they are enabled.
     */
    public void setTextRendererOutput(TextRenderer.Output output) {
        textOutput = output;
        if (player != null && closeCaptionsEnabled) {
            player.setTextOutput(output);
        }
    }

    public void clearTextOutput(TextRenderer.Output output) {
        // Clears the kept output so a rebuilt player gets none, and removes the given output from
        // the current player.
        textOutput = null;
        if (player != null) {
            player.removeTextOutput(output);
        }
    }

    public void setTrackIndex(int trackIndex) {
        // The format index from the last call is sent again; both indexes start at 0.
        setTrackIndexes(trackIndex, captionFormatIndex);
    }

    public void setFormatIndex(int formatIndex) {
        setTrackIndexes(captionTrackIndex, formatIndex);
    }

    /**
     * Shows the captions of that text track group and format.
     */
    public void setTrackIndexes(int trackIndex, int formatIndex) {
        captionTrackIndex = trackIndex;
        captionFormatIndex = formatIndex;
        // The indexes go to the selector as given; getDataTracks numbers groups within the groups
        // that are neither audio nor video.
        trackSelector.setSelectionOverride(C.TRACK_TYPE_TEXT, trackIndex, formatIndex);
    }

    /**
     * @return the language of each caption format by its (text track group, format) indexes
     */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        Map<Pair<Integer, Integer>, String> tracks = new HashMap<Pair<Integer, Integer>, String>();
        TrackGroupArray texts = getTrackGroups(null);
        // texts is null only without a player, giving an empty map; one text group with an English
        // and a French format gives {(0,0)=en, (0,1)=fr}.
        for (int i = 0; texts != null && i < texts.length; i++) {
            for (int j = 0; j < texts.get(i).length; j++) {
                tracks.put(new Pair<Integer, Integer>(i, j), texts.get(i).getFormat(j).language);
            }
        }
        return tracks;
    }

    /**
     * The captions files are played beside the stream; a prepared stream is prepared again with them.
     */
    public void sideloadCaptions(SideloadedCaptionsData[] captions) {
        // Replaces any earlier captions rather than adding to them; an empty array plays the
        // stream alone at the next preparation.
        sideloadedCaptions = captions;
        LogManager.log(TAG, "Sideloaded " + captions.length + " captions");
        if (player != null) {
            // A live player is prepared again at once with a merged source; without one, the
            // captions wait for the next preparation.
            preparePlayback();
        }
    }

    public void loadExternalVTTResource(SideloadedCaptionsData captions) {
        // Replaces all sideloaded captions with this single file.
        sideloadCaptions(new SideloadedCaptionsData[] {captions});
    }

    public void loadExternalVTTResources(SideloadedCaptionsData... captions) {
        sideloadCaptions(captions);
    }

    public void setMetadataListener(MetadataRenderer.Output output) {
        metadataOutput = output;
        // Kept for players built later as well.
        if (player != null) {
            player.setMetadataOutput(output);
        }
    }

    @Override
    public void mute() {
        setVolume(0f);
    }

    @Override
    public void unmute() {
        // Unmute always returns to full volume 1, not to a level set through setVolume before
        // muting.
        setVolume(1f);
    }

    @Override
    public void setVolume(float volume) {
        // Kept so a rebuilt player starts at the same volume.
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }
}
