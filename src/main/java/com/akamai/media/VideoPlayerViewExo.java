/*
 * Wraps a DemoWrapper player in a video view, forwards playback commands to it and turns its state
 * changes, load errors and size reports into IPlayerEventsListener events. Settings such as
 * captions, track indexes and text output are saved in fields, and iniVideoPlayerViewExo applies
 * them again whenever the wrapper is rebuilt. The lifecycle follows a fixed order: onPause
 * releases the player, onResume re-initialises it, and onDestroy drops the wrapper and the context
 * for good. Position events come from updateProgress, which reposts itself while the player is
 * neither idle nor ended. In KEEP_ASPECT_RATIO mode, onMeasure fits the scaled video size into the
 * view's measured space step by step.
 */
package com.akamai.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.config.RequestPreSettings;
import com.akamai.exoplayer2.C;
import com.akamai.exoplayer2.ExoPlaybackException;
import com.akamai.exoplayer2.ExoPlayer;
import com.akamai.exoplayer2.Format;
import com.akamai.exoplayer2.PlaybackParameters;
import com.akamai.exoplayer2.Timeline;
import com.akamai.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.exoplayer2.metadata.MetadataRenderer;
import com.akamai.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.akamai.exoplayer2.source.ExtractorMediaSource;
import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.exoplayer2.text.TextRenderer;
import com.akamai.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.exoplayer2.upstream.DataSpec;
import com.akamai.exoplayer2.upstream.HttpDataSource;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.errors.ErrorType;
import com.akamai.media.exowrapper2.DemoWrapper;
import com.akamai.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.utils.LogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerViewExo extends VideoPlayerView implements SurfaceHolder.Callback, ExoPlayer.EventListener,
		IMuteable, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, DefaultDrmSessionManager.EventListener
{
	/**
	 * The wrapper is rebuilt from mContext if onDestroy dropped it. onDestroy also nulls mContext,
	 * so after destroy this returns early and does nothing.
	 */
	public void preparePlayback()
	{
		// The READY that follows fires the start-playing event, as after onResume.
		isResuming = true;
		// Clearing this stops isFinished from still reporting the previous run as finished.
		hasPlaybackEnded = false;
		if (exo == null)
		{
			if (mContext == null)
			{
				return;
			}
			// Rebuilding the wrapper also applies the stored caption, text-output and track
			// settings again.
			iniVideoPlayerViewExo(mContext);
		}
		exo.preparePlayback();
	}

	private static final String TAG = VideoPlayerViewExo.class.getSimpleName();
	private static final String METHOD_NOT_SUPPORTED = "() method not supported in MODE_EXO2";

	/**
	 * Null after onDestroy. The guarded methods then return a neutral value such as -1, 0, false
	 * or an empty collection.
	 */
	private DemoWrapper exo;
	private VideoPlayerContainer videoPlayerContainer;

	/**
	 * These three are remembered so that iniVideoPlayerViewExo can pass them again to a newly
	 * built wrapper.
	 */
	private boolean closeCaptionsEnabled = false;
	private TextRenderer.Output textRendererOutput;
	private SideloadedCaptionsData sideloadedCaptionsData;

	/**
	 * -1 means unset; only other values are forwarded when the wrapper is initialised.
	 */
	private int trackIndex = -1;
	private int formatIndex = -1;
	/**
	 * Set by seek and seekToLive. It is cleared by whichever comes first, the next READY state or
	 * the next chunk-load start, so SEEKING_SUCCEDEED fires once per seek.
	 */
	private boolean mSeeking = false;
	/**
	 * Pairs each START_REBUFFERING with exactly one END_REBUFFERING on the next READY.
	 */
	private boolean mBuffering = false;
	/**
	 * When true, the next READY fires START_PLAYING and clears it.
	 */
	private boolean isResuming = false;
	//set once playback first becomes ready
	private boolean isPlaybackReady = false;
	//set on ENDED, kept past its stop() until the next load or play
	private boolean hasPlaybackEnded = false;

    /**
     * Kept so that the playOctoURL callback can start from the same position later.
     */
    private int mStartPositionInSeconds = 0;

	private long mCurrentBitrate = -1;
	/**
	 * Baseline for validateBitrateChange: -1 until the first check records the bitrate at that
	 * moment.
	 */
	private long mBitrateBeforeSwitch = -1;

	private int mBitrateSwitchUpCount = 0;
	private int mBitrateSwitchDownCount = 0;

	/**
	 * Holds the last value returned by getFPS.
	 */
	private float mFps = -1;

	private long previousPositionSeconds = -1;

	/**
	 * When false, a live stream reports duration 0, which also zeroes getDVRLength and
	 * getPositionInDVR.
	 */
	private boolean isDVREnabled = false;


	public VideoPlayerViewExo(VideoPlayerContainer videoPlayerContainer)
	{
		super(videoPlayerContainer.getContext());

		this.videoPlayerContainer = videoPlayerContainer;
		iniVideoPlayerViewExo(videoPlayerContainer.getContext());
	}

	/**
	 * The error listener and surface holder are set before the renderer is installed. The stored
	 * settings come next, so a wrapper rebuilt in preparePlayback matches the one it replaces.
	 */
	protected void iniVideoPlayerViewExo(Context context)
	{
		exo = new DemoWrapper(context);
        exo.setVideoPlayerAsErrorListener(this);
		exo.setVideoSurfaceHolder(getHolder());
		GLSurfaceView.Renderer renderer = exo.getRenderer();
		setRenderer(renderer);

		if (closeCaptionsEnabled)
		{
			exo.enableCloseCaptions();

		}
		if (textRendererOutput != null)
		{
			exo.setTextRendererOutput(textRendererOutput);
		}
		if (sideloadedCaptionsData != null)
		{
			exo.loadExternalVTTResource(sideloadedCaptionsData);
		}
		if (trackIndex != -1)
		{
			exo.setTrackIndex(trackIndex);
		}
		if (formatIndex != -1)
		{
			exo.setFormatIndex(formatIndex);
		}
		exo.setVideoPlayerContainer(videoPlayerContainer);
		// videoSizeEvents is how the wrapper reports video size and chunk loads back to this view.
		exo.setVideoSizeEvents(videoSizeEvents);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The new holder goes to the wrapper first, then any Surface the base view already holds
		// is sent again through the overridden setSurface.
		if (exo != null)
		{
			exo.setSurfaceHolder(holder);
		}

		if (getSurface() != null)
		{
			setSurface(getSurface());
		}
	}

	@Override
	public void setSurface(Surface s)
	{
		// The base view keeps the surface so surfaceCreated can send it again later; it reaches
		// the wrapper only when one exists.
		super.setSurface(s);
		if (exo != null)
		{
			exo.setSurface(s);
		}
	}

	/**
	 * Starts playback of the media resource with the default start position "-1".
	 */
	@Override
	public void play(MediaResource media)
	{
		play(media, -1);
	}

	/**
	 * Starts playback of the media resource from the given start position.
	 */
	@Override
	public void playAudio(MediaResource media, int anStartPositionInSeconds)
	{
		play(media, anStartPositionInSeconds);
	}

	@Override
	public void play(MediaResource media, int anStartPositionInSeconds)
	{
        // Resetting the cache makes isLive evaluate the new media again instead of reusing the
        // last item's answer.
        isLiveCache = null;
        hasPlaybackEnded = false;
        if (abortPlayback)
        {
            abortPlayback();
            return;
        }

		// An invalid license returns silently, before any loading event is fired.
		if (!mLicenseManager.isLicenseValid(mLicense))
		{
			return;
		}
		
		// mMediaResource is read below only after the base play has run. The three events then
		// fire in the order LOADING, PLAY_REQUESTED, LOAD_REQUESTED.
		super.play(media, anStartPositionInSeconds);
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOADING);
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PLAY_REQUESTED);
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED);

        // Kept in seconds for the Octoshape path, which later passes it to exo.play.
        mStartPositionInSeconds = anStartPositionInSeconds;
		
		if (mMediaResource.isOctoshapeDeliveryMode())
        {
            // In this mode playback does not start here; it starts later when the adapter calls
            // playOctoURL on the listener built below.
            octoAdapter.initExtractor(osb, this, createOctoActionsListener());
		}
		else if (exo!=null)
		{
			// Play-when-ready is set before loading so that playback begins as soon as the player
			// reaches READY.
			exo.setPlayWhenReady(true);
			exo.play(media, anStartPositionInSeconds);
        }
    }

    @NonNull
    private OctoshapeAdapter.OctoshapeActions createOctoActionsListener()
    {
        return new OctoshapeAdapter.OctoshapeActions()
        {
            @Override
            public void playOctoURL()
            {
                // The play call is posted to the main looper so that exo.play runs on the main
                // thread, whatever thread invokes playOctoURL.
                Handler mainHandler = new Handler(getContext().getMainLooper());

                Runnable playRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exo.play(mMediaResource, mStartPositionInSeconds);
                    }
                };
                mainHandler.post(playRunnable);
            }
        };
    }

    @Override
	public void resume()
	{
		if (exo != null)
		{
			exo.resume();
		}
		// The event fires even when there is no wrapper to resume.
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED);
	}

	@Override
	public void stop()
	{
		if (exo != null)
		{
			// The wrapper is stopped first, then the base view, and only then is the media
			// resource changed.
			exo.stop();
		}
		super.stop();
        if (mMediaResource != null)
        {
        	// Clearing the content type makes isLive fall back to the stream or wrapper for the
        	// next playback.
        	mMediaResource.setVideoContentType(null);
        	
        	if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE)
			{
				OctoSystemBuilder.requestPlayAbort();
			}
        }
        // Resetting this lets the next READY fire STARTED again. hasPlaybackEnded is deliberately
        // left set, because the ENDED handler itself calls stop.
        isPlaybackReady = false;
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STOP_PLAYING);
	}

	@Override
	public void pause()
	{
		if (exo != null)
		{
			exo.pause();
		}
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED);
	}

	@Override
	public void signalLogicalPause()
	{
		// Only an event is fired; the player itself is not paused.
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_LOGICAL_REQUESTED);
	}

	@Override
	public void signalLogicalResume()
	{
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_LOGICAL_REQUESTED);
	}

	@Override
	public void seek(int newPositionInSeconds)
	{
		// The bound is inclusive and in seconds. For example, with a timeline of 120, a seek to
		// 120 is accepted and a seek to 130 is rejected with a log.
		if (newPositionInSeconds < 0 || newPositionInSeconds > getTimelineDuration())
		{
			LogManager.error(TAG, "Seek action cancelled: The new position is not within the content boundaries");
			return;
		}
		if(exo==null)
		{
			return;
		}

		exo.seekToSeconds(newPositionInSeconds);
		// The flag is set only after the seek has been issued; the next READY or chunk-load start
		// reports success.
		mSeeking = true;
		fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_STARTED);
	}

	@Override
	public long toUTC(int relativeTime)
	{
		// Adds the offset to the wrapper's window start, for example 1000 + 30 = 1030. With no
		// wrapper, C.TIME_UNSET is used as the start.
		return getDVRWindowStartTime() + relativeTime;
	}

	@Override
	public long fromUTC(int absoluteTime)
	{
		// The inverse of toUTC: 1030 - 1000 = 30 for the same window start.
		return absoluteTime - getDVRWindowStartTime();
	}

	@Override
	public void seekToLive()
	{
		if (exo != null)
		{
			exo.seekToDefaultPosition();
			mSeeking = true;
		}
		// SEEKING_STARTED fires even without a wrapper, but mSeeking is set only when a seek was
		// issued.
		fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_STARTED);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogManager.log(TAG, "onPause()");
		if (exo != null)
		{
			// Only the player is released; the wrapper object stays so onResume can rebuild the
			// player through checkInitializePlayer.
			exo.releasePlayer();
		}
	}

	@Override
	public void onResume()
	{	
		super.onResume();
		// Makes the first READY after resuming fire START_PLAYING.
		isResuming = true;
		LogManager.log(TAG, "onResume()");
		if (exo != null)
		{
			// The resume mark and error listener are set before checkInitializePlayer so that the
			// rebuilt player sees both.
			exo.setIsOnResume();
			exo.setVideoPlayerAsErrorListener(this);
			exo.checkInitializePlayer();
		}
	}

	@Override
	public void onDestroy()
	{
		// The OCTOSHAPE service is shut down before the wrapper is destroyed, and super.onDestroy
		// runs last.
		if (mMediaResource != null)
		{
			if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE)
			{
				octoAdapter.shutdownOctoshapeService();
			}
		}
		
		// With mContext null, preparePlayback can no longer rebuild the wrapper.
		mContext = null;
		if (exo != null)
		{
			exo.onDestroy();
			exo.nullifyErrorEventListeners();
			exo = null;
		}
		
		// Flushes the shared RequestPreSettings instance along with the player.
		RequestPreSettings.getPresettingsInstance().flush();
		
		super.onDestroy();
	}

	@Override
	public void switchBitrateUp() throws Exception
	{
	}

	@Override
	public void switchBitrateDown() throws Exception
	{
	}

	@Override
	public void setMaxBitrate(int iMaxBitrate)
	{
		if (exo==null)
		{
			return;
		}
		// The value is multiplied by 1000 before it reaches the wrapper, so 800 becomes 800000.
		exo.setMaxBitrate(iMaxBitrate * 1000);
	}

	@Override
	public void setBitrateToPlay(int bitrateIndex) throws Exception
	{
		exo.setBitrateIndexForPlay(bitrateIndex);

	}

	@Override
	public void setStartingBitrateIndex(int iIndex)
	{
		//unused
	}

	@Override
	public int getBitratesCount()
	{
		return exo.getBitratesCount();
	}

	@Override
	public int getBitrateByIndex(int index)
	{
		return exo.getBitrateByIndex(index);
	}

	@Override
	public int getIndexByBitrate(int bitrate)
	{
		return exo.getIndexByBitRate(bitrate);
	}

	@Override
	public boolean isPlaying()
	{
		if (exo != null)
		{
			// Reports the play-when-ready intent, not the player state, so it stays true while
			// buffering. isPaused below is its complement; both return false without a wrapper.
			return exo.getPlayWhenReady();
		}
		return false;
	}

	@Override
	public boolean isPaused()
	{
		if (exo != null)
		{
			return !exo.getPlayWhenReady();
		}
		return false;
	}

	@Override
	public boolean isError()
	{
		// Non-zero once onPlayerError or doOnExoError has stored a code.
		return mLastErrorCode != 0;
	}

	@Override
	public boolean isFinished()
	{
		// A missing wrapper counts as finished.
		if (exo==null)
		{
			return true;
		}
        boolean hasEnded = exo != null && ExoPlayer.STATE_ENDED == exo.getPlaybackState();
        // The flag covers the moment after ENDED, when the ENDED handler's stop has moved the
        // player out of STATE_ENDED. It stays set until play or preparePlayback clears it.
        return hasEnded || hasPlaybackEnded;
	}

	@Override
	public boolean isSeeking()
	{
		return mSeeking;
	}

	@Override
	public boolean isAudioOnly()
	{
		if (exo != null)
		{
			TrackGroupArray videos = exo.getVideoTrackArray();
			// Audio-only needs a non-null, empty video array and a non-empty audio array; a null
			// array from either lookup gives false.
			if(videos!=null && videos.length==0)
			{
				TrackGroupArray audios = exo.getAudioTrackArray();
				if(audios!=null && audios.length>0)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Null means not yet known; play resets it to null for each new media item.
	 */
	Boolean isLiveCache = null;
	
	@Override
	public boolean isLive()
	{
		if (isLiveCache != null)
		{
			return isLiveCache;
		}
		
		boolean isLive = false;
        if (mMediaResource != null)
        {
        	// A content type set on the resource wins and is not cached; "LIVE" is the only value
        	// treated as live.
        	if (mMediaResource.getVideoContentType() != null)
        	{
        		return "LIVE".equals(mMediaResource.getVideoContentType());
        	}

        	if (mMediaResource.getOctoshapeStream() != null && mMediaResource.isOctoshapeDeliveryMode())
            {
                isLive = mMediaResource.getOctoshapeStream().isLive;
            }
            else if (exo!=null)
            {
            	isLive = exo.isLive();
            	// Only a true answer is cached, so a false answer, for example before the manifest
            	// has loaded, is asked of the wrapper again on the next call.
            	if (isLive)
            	{
            		isLiveCache = isLive;
            	}
            }
            return isLive;
        }
        return isLive;
    }

	private void logExoType(String isOnFullscreen)
	{
		String exoVersion = "2.7.1";
		final String message = "Using MODE_EXO v" + exoVersion + " to play " + isOnFullscreen;
		Log.i(TAG, message);
	}
	
	@Override
	public int getCurrentStreamPosition()
	{
		if (exo == null)
		{
			return -1;
		}
		// Whole seconds; getCurrentStreamPositionMS gives milliseconds. Both return -1 without a
		// wrapper.
		return exo.getCurrentPositionSeconds();
	}

	@Override
	public long getCurrentStreamPositionMS()
	{
		if (exo == null)
		{
			return -1;
		}
		return exo.getCurrentPositionMillis();
	}

	@Override
	public Date getCurrentStreamPositionAsDate()
	{
		throw new UnsupportedOperationException("getCurrentStreamPositionAsDate" + METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getPositionInDVR()
	{
		if (exo != null){
			if(isLive()){
				int duration = getStreamDuration();
				// A live stream without DVR reports duration 0 here, so the position inside the
				// DVR window is reported as 0.
				if (duration > 0) {
					return exo.getCurrentPositionSeconds();
				} else {
					return 0;
				}
			}
		}
		return 0;
	}

	@Override
	public long getDVRLength()
	{
		return getStreamDuration();
	}

	@Override
	public String getStreamsInfo()
	{
		throw new UnsupportedOperationException("getStreamsInfo" + METHOD_NOT_SUPPORTED);
	}

	@Override
	public int getStreamDuration()
	{
        if (mMediaResource != null && mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE)
        {
            // In OCTOSHAPE mode the stream's own duration is used, narrowed to int.
            return (int) mMediaResource.getOctoshapeStream().getOsaDuration();
        }
        else
		{
			if (exo == null)
			{
				return 0;
			}
			else if (exo != null && isLive() && !isDVREnabled)
			{
				return 0;
			}
        }

        return exo.getDurationSeconds();
    }

    @Override
    public void setFullScreenMode(int mode)
    {
        Log.i(TAG, "Calling setFullScreen: " + mode);
        mFullscreenMode = mode;

        // NONE sizes the view to the native video pixels, but only when both dimensions are known;
        // otherwise, and in every other mode, the view fills its parent.
        if (mode == FULLSCREEN_MODE_NONE && mVideoWidth != 0 && mVideoHeight != 0)
        {
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.width = mVideoWidth;
            layout.height = mVideoHeight;
            setLayoutParams(layout);
        }
        else
        {
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layout);
        }

		// The scaled size is reset to the native size so the next KEEP_ASPECT_RATIO measure fits
		// from the original ratio again.
		scaledHeight = mVideoHeight;
		scaledWidth = mVideoWidth;
		
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE);
	}

	@Override
	public void setFullScreen(boolean fullscreen)
	{
		if (fullscreen)
		{
			setFullScreenMode(FULLSCREEN_MODE_TOTAL);
		} 
		else
		{
			setFullScreenMode(FULLSCREEN_MODE_NONE);
		}
	}

	@Override
	public int getFullScreenMode()
	{
		return mFullscreenMode;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// rawWidth and rawHeight are updated first, because all three branches below read them.
		getRawDimensions(widthMeasureSpec, heightMeasureSpec);

		//keep the video's aspect ratio
		if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO)
		{
			if (scaledHeight != 0 && scaledWidth != 0)
			{
				doKeepAspectRatio(rawWidth, rawHeight);

			}
			else
			{
				// Until the video size is known, the view measures as 1x1 instead of showing an
				// unscaled frame.
				setMeasuredDimension(1, 1);
			}

		}
		else if (mFullscreenMode == FULLSCREEN_MODE_NONE)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else if (mFullscreenMode == FULLSCREEN_MODE_TOTAL)
		{
			setMeasuredDimension(rawWidth, rawHeight);
		}
	}

	private void getRawDimensions(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// A zero spec size keeps the last known raw dimension.
		if (width != 0)
		{
			rawWidth = width;
		}
		if (height != 0)
		{
			rawHeight = height;
		}
	}

	private void doKeepAspectRatio(int width, int height)
	{
		// Each pass fits one dimension to the raw space and then checks again. The loop ends once
		// one side matches and the other fits inside.
		if ( isResizingCompleted( width, height) )
		{
			setScaledDimensions();
		}
		else
		{
			recalculateScaledWidthAndHeight(width, height);
			doKeepAspectRatio(width,height);
		}
	}
	
	public boolean isResizingCompleted(int width, int height)
	{

		boolean areSameWidth = width == scaledWidth;
		boolean areSameHeight = height == scaledHeight;
		boolean isScaledWidthSmaller = scaledWidth < width;
		boolean isScaledHeightSmaller = scaledHeight < height;

		// Because && binds tighter than ||, this is true when both sides match, or when one side
		// matches and a side is smaller. With raw 1920x1200 and scaled 1920x1080, width matches
		// and 1080 < 1200, so resizing is complete.
		return  (areSameWidth && areSameHeight) || (areSameWidth || areSameHeight)  && (isScaledWidthSmaller || isScaledHeightSmaller);
	}

	private void setScaledDimensions()
	{
		setMeasuredDimension(scaledWidth, scaledHeight);

		if (exo == null)
		{
			return;
		}
		SurfaceHolder surfaceHolder = exo.getSurfaceHolder();
		if (surfaceHolder == null)
		{
			return;
		}

		surfaceHolder.setFixedSize(scaledWidth, scaledHeight);
	}

	private void recalculateScaledWidthAndHeight(int width, int height)
	{
		// Example: native 640x360 in raw 1920x1080 gives differences 1280 and 720, both
		// non-negative. That reaches the last branch, where 1280 < 720 is false, so
		// calculateNewWidth(1080) produces 1920x1080.
		int widthDifference = width - scaledWidth;
		int heightDifference = height - scaledHeight;
		if (widthDifference != 0 || heightDifference != 0)
		{
			boolean isVideoWidthSmallerThanScreen = widthDifference < 0;
			boolean isVideoHeightSmallerThanScreen = heightDifference < 0;
			if (isVideoWidthSmallerThanScreen && isVideoHeightSmallerThanScreen)
			{
				// Example: scaled 3840x2160 in raw 1920x1200 gives differences -1920 and -960.
				// Since 1920 > 960, calculateNewHeight(1920) produces 1920x1080.
				expandVideoFrameSize(Math.abs(widthDifference) > Math.abs(heightDifference), width, height);
			}
			else if (isVideoWidthSmallerThanScreen)
			{
				calculateNewHeight(width);

			}
			else if (isVideoHeightSmallerThanScreen)
			{
				calculateNewWidth(height);

			}
			else
			{
				expandVideoFrameSize(Math.abs(widthDifference) < Math.abs(heightDifference), width, height);
			}

		}

	}
	
	public int getScaledWidth()
	{
		return scaledWidth;
	}
	
	public int getScaledHeight()
	{
		return scaledHeight;
	}

	private void expandVideoFrameSize(boolean calculateHeight, int width, int height)
	{
		if (calculateHeight)
		{
			calculateNewHeight(width);
		}
		else
		{
			calculateNewWidth(height);
		}
	}

	private void calculateNewHeight(int width)
	{
		//Ratio of existing height to width
		float ratio = (float) scaledHeight / (float) scaledWidth;
		scaledHeight = (int) (width * ratio);
		scaledWidth = width;
	}

	private void calculateNewWidth(int height)
	{
		// The mirror of calculateNewHeight: 1280x720 scaled to height 1080 gives ratio 1.777… and
		// a width of 1920 after truncation.
		float ratio = (float) scaledWidth / (float) scaledHeight;
		scaledWidth = (int) (height * ratio);
		scaledHeight = height;

	}
	
	@Override
	public int getBufferingPercentage()
	{
		if(exo!=null)
		{
			return exo.getBufferedPercentage();
		}
		return 0;
	}

	@Override
	public int getBitratesSwitchesUp()
	{
        return 0;
	}

	@Override
	public int getBitratesSwitchesDown()
	{
        return 0;
	}

	@Override
	public int getRebuffers()
	{
        return 0;
	}

	@Override
	public double getRebufferingTime()
	{
        return 0;
	}

	@Override
	public void setManualSwitching(boolean bInValue)
	{
	}

	@Override
	public long getBytesLoaded()
	{
        return 0;
	}

	@Override
	public void setNetSessionMode(int mode)
	{
		// Throws rather than ignoring the call, so callers must avoid this setter in this mode;
		// setVideoBufferSize below does the same.
		throw new UnsupportedOperationException("setNetSessionMode" + METHOD_NOT_SUPPORTED);
	}
	
	@Override
	public void setVideoBufferSize(int amountOfBuffersInQueue)
	{
		throw new UnsupportedOperationException("setVideoBufferSize" + METHOD_NOT_SUPPORTED);

	}

	@Override
	public TrackGroupArray getAvailableAudioTracks(){
		if (exo==null)
		{
			return null;
		}
		return exo.getAudioTrackArray();
	}
	
	@Override
	public void switchAudioTrack(int trackIndex)
	{
		if (exo==null)
		{
			return;
		}
		exo.selectAudioTrack(trackIndex);
	}
	
	@Override
	public int getCurrentAudioTrackIndex()
	{
		if (exo==null)
		{
			return 0;
		}
		return exo.getCurrentAudioTrackIndex();
	}	
		
	@Override
	public float getFPS()
	{
		if (exo==null)
		{
			return -1f;
		}
		// Each call asks the wrapper again and stores the result in mFps.
		mFps = exo.getFrameRate();
		return mFps;
	}

    /**
     * Called by the wrapper. A size report stores the native size, resets the scaled size to it,
     * and posts mVideoSize on a Handler bound to the calling thread's looper.
     */
    private VideoStatsEvents videoSizeEvents = new VideoStatsEvents()
    {
        @Override
        public void videoSizeChanged(int width, int height)
        {
            mVideoWidth = width;
            mVideoHeight = height;
			scaledWidth = width;
			scaledHeight = height;
            new Handler().post(mVideoSize);
		}
	
		@Override
		public void onChuckLoadCompleted()
		{
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_CHUNK_LOAD_COMPLETE);
		}

		// A seek can be reported as successful here, before READY. The flag is then cleared so
		// READY does not report the same seek again.
		@Override
		public void onChunkLoadStarted()
		{
			if (mSeeking)
			{
				fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED);
				mSeeking = false;
			}
		}
	};

    private Runnable mVideoSize = new Runnable() {
		@Override
		public void run()
		{
			if (exo != null){
				// The surface buffer is fixed to the native video size before SIZE_CHANGE fires;
				// the bitrate is then compared with the recorded baseline.
				exo.getSurfaceHolder().setFixedSize(mVideoWidth, mVideoHeight);			
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SIZE_CHANGE);
				validateBitrateChange();
			}
			
		}
	};

	/**
	 * Static pending selection, shared by every instance. It is applied and reset at the next
	 * onTracksChanged.
	 */
	public static int nTrackIndex = -1;
	public static int nFormatIndex = -1;
	/**
	 * Set by both sideloadCaptions and loadExternalVTTResources, so the later call wins. Unlike
	 * sideloadedCaptionsData, it is not applied again on rebuild.
	 */
	private SideloadedCaptionsData[] sideloadedCaptionsDataAll;

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
	{
		LogManager.log(TAG, "onTimelineChanged");
		// Each timeline change starts the updateProgress polling loop again after it has stopped
		// on IDLE or ENDED.
		updateProgress();
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
	{

		LogManager.log(TAG, "onTracksChanged");
		// If either index is pending, the missing one becomes 0. For example, nTrackIndex 2 with
		// nFormatIndex -1 becomes setTrackIndexes(2, 0), and both are reset so the selection is
		// applied once.
		if (nTrackIndex != -1 || nFormatIndex != -1)
		{
			nTrackIndex = Math.max(nTrackIndex, 0);
			nFormatIndex = Math.max(nFormatIndex, 0);
			setTrackIndexes(nTrackIndex, nFormatIndex);
			nTrackIndex = -1;
			nFormatIndex = -1;
		}
	}

	@Override
	public void onLoadingChanged(boolean isLoading)
	{
		LogManager.log(TAG, "onLoadingChanged " + isLoading);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state)
	{
		String msg = "state [" + playWhenReady + ", " + getStateString(state) + "]";
		LogManager.log(TAG, msg);
		switch (state)
		{
			case ExoPlayer.STATE_IDLE: //1
				// IDLE with no stored exception is simply a stop; only an IOException is reported
				// to the container as a source error.
				Exception exception = getLastException();
				if (exception == null)
				{
					return;
				}

				if (exception instanceof IOException)
				{
					videoPlayerContainer.onResourceError(ErrorType.TYPE_SOURCE, exception);
				}
				break;
			case ExoPlayer.STATE_BUFFERING: //2
				mBuffering = true;
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);

				break;
			case ExoPlayer.STATE_READY: //3
				if (mBuffering)
				{
					mBuffering = false;
					fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
				}

				if (mSeeking)
				{
					fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED);
					mSeeking = false;
				}
				
				// The order here is END_REBUFFERING, then SEEKING_SUCCEDEED, then START_PLAYING,
				// then a one-time STARTED with the first bitrate check.
				if (isResuming)
				{
                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_PLAYING);
                    isResuming = false;
                }

				if(!isPlaybackReady)
				{
					isPlaybackReady = true;
                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED);
					validateBitrateChange();
                }
				break;
			case ExoPlayer.STATE_ENDED: //4
				// Both flags are set before stop, so isFinished is already true when STOP_PLAYING
				// fires after FINISHED.
				isPlaybackReady = false;
				hasPlaybackEnded = true;
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
				stop();
				break;
		}
	}
	
	@Override
	public void onRepeatModeChanged(int repeatMode)
	{
		LogManager.error(TAG, "onRepeatModeChanged: " + repeatMode);	
	}
	
	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
	{
		LogManager.error(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
	}
	
	private String getStateString(int state)
	{
		switch (state)
		{
			case ExoPlayer.STATE_BUFFERING:
				return "STATE_BUFFERING";

			case ExoPlayer.STATE_ENDED:
				return "STATE_ENDED";
			case ExoPlayer.STATE_IDLE:
				return "STATE_IDLE";
			case ExoPlayer.STATE_READY:
				return "STATE_READY";
		}
		// Any state outside the four known ones is logged as "?".
		return "?";
	}

	@Override
	public void onPlayerError(ExoPlaybackException error)
	{
		LogManager.error(TAG, "ExoPlaybackException on VideoPlayerViewExo", error);
		// The unwrapped cause is stored, but the HTTP code is read from error.getCause().
		mLastException = getRealException(error);
		// The error code is the wrapper's type value added to EXO2_ERROR_BASE.
		mLastErrorCode = error.type + EXO2_ERROR_BASE;
		mLastHttpErrorCode = getLastHttpErrorCode(error.getCause());
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
	}

	@Override
	public void onPositionDiscontinuity(int reason)
	{
		LogManager.error(TAG, "onPositionDiscontinuity: " + reason);
	}

    private void doOnExoError(Exception e, String errorMessage)
    {
        LogManager.error(TAG, errorMessage, e);
        mLastException = e;
        // Listener-reported errors store EXO2_ERROR_BASE with no type offset, together with the
        // HTTP status when the exception itself carries one.
        mLastErrorCode = EXO2_ERROR_BASE;
        mLastHttpErrorCode = getLastHttpErrorCode(e);
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
    }

    private Exception getRealException(ExoPlaybackException error)
	{
		// Returns the wrapped renderer, source or unexpected exception; any other type returns the
		// ExoPlaybackException itself.
		switch (error.type)
		{
			case ExoPlaybackException.TYPE_RENDERER:
				return error.getRendererException();
			case ExoPlaybackException.TYPE_SOURCE:
				return error.getSourceException();
			case ExoPlaybackException.TYPE_UNEXPECTED:
				return error.getUnexpectedException();
		}
		return error;
	}

	private int getLastHttpErrorCode(Throwable cause)
	{
		// Yields the HTTP response code only for InvalidResponseCodeException; any other cause,
		// including null, gives -1.
		if(cause!=null && cause instanceof HttpDataSource.InvalidResponseCodeException)
		{
			HttpDataSource.InvalidResponseCodeException exception=(HttpDataSource.InvalidResponseCodeException) cause;
			return exception.responseCode;
		}
		return -1;
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
	{
		LogManager.log(TAG, "onPlaybackParametersChanged" + playbackParameters);
	}

	@Override
	public void onSeekProcessed()
	{		
		LogManager.log(TAG, "onSeekProcessed");
	}
	
	@Override
	public long getCurrentBitrate()
	{
        // A stream object on the resource is enough to use its bitrate; the delivery mode is not
        // checked here. The result is also stored in mCurrentBitrate.
        boolean isOcto = mMediaResource != null && mMediaResource.getOctoshapeStream() != null;
        if (isOcto)
		{
			mCurrentBitrate = mMediaResource.getOctoshapeStream().bitrate;
		}
        else
		{
			if (exo==null)
			{
				return -1;
			}
			mCurrentBitrate = exo.getCurrentBitrate();
        }
		return mCurrentBitrate;
    }

    private void updateProgress()
    {
		if (abortPlayback)
		{
			abortPlayback();
		}
        else
		{
            long position = exo == null ? 0 : exo.getCurrentPositionMillis();
            int positionInSeconds = exo == null ? 0 : exo.getCurrentPositionSeconds();

			// Position events fire only after the first READY, until ENDED or stop resets the
			// flag.
			if(isPlaybackReady)
			{
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
			}

			// Pending callbacks are removed before reposting, so at most one tick is ever queued.
			// The loop stops when there is no wrapper or the player is IDLE or ENDED.
			removeCallbacks(updateProgressAction);
			int playbackState = exo == null ? ExoPlayer.STATE_IDLE : exo.getPlaybackState();
			if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED)
			{
				long delayMs = getDelayMs(position, playbackState);
				postDelayed(updateProgressAction, delayMs);
			}
		}
	}

	private long getDelayMs(long position, int playbackState)
	{
		long delayMs;
		if (exo.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY)
		{
			// While playing, the next tick is aligned to the next whole second. At 12350 ms the
			// delay is 650 ms; at 12850 ms it would be 150 ms, which is under 200, so it becomes
			// 1150 ms. In any other state the delay is 1000 ms.
			delayMs = 1000 - (position % 1000);
			if (delayMs < 200)
			{
				delayMs += 1000;
			}
		}
		else
		{
			delayMs = 1000;
		}
		return delayMs;
	}

	private final Runnable updateProgressAction = new Runnable()
	{
		@Override
		public void run()
		{
			updateProgress();
		}
	};

    public void enableCloseCaptions()
    {
		// The flag is stored before the null check, so a wrapper built later also gets captions
		// enabled.
		closeCaptionsEnabled = true;
		if (exo == null)
		{
			return;
		}
		exo.enableCloseCaptions();
    }

	public void setTextRendererOutput(TextRenderer.Output output)
	{
		textRendererOutput = output;
		if (exo == null)
		{
			return;
		}
		exo.setTextRendererOutput(textRendererOutput);
    }

	public void clearTextOutput(TextRenderer.Output output)
	{
		// The stored output is cleared so it is not applied again on rebuild; the given output is
		// the one removed from the wrapper.
		textRendererOutput = null;
		if (exo == null)
		{
			return;
		}
		exo.clearTextOutput(output);
	}


	public void sideloadCaptions(SideloadedCaptionsData[] captions)
    {

		// The array is kept for getSideloadedCaptions even when there is no wrapper yet.
		sideloadedCaptionsDataAll=captions;
		if (exo == null)
		{
			return;
		}
		exo.sideloadCaptions(captions);
    }

	public List<SideloadedCaptionsData> getSideloadedCaptions()
	{
		// Empty until captions have been sideloaded.
		if (sideloadedCaptionsDataAll == null)
		{
			return Collections.emptyList();
		}
		// Arrays.asList returns a fixed-size list backed by the stored array.
		return Arrays.asList(sideloadedCaptionsDataAll);
	}
	
	@Override
	public void loadExternalVTTResources(SideloadedCaptionsData... sideloadedCaptionsData)
	{
		sideloadedCaptionsDataAll=sideloadedCaptionsData;
		if (exo == null)
		{
			return;
		}

		exo.loadExternalVTTResources(sideloadedCaptionsData);
	}

	public void loadExternalVTTResource(SideloadedCaptionsData sideloadedCaptionsData)
	{
		// This single resource is the one that iniVideoPlayerViewExo loads again on rebuild.
		this.sideloadedCaptionsData = sideloadedCaptionsData;
		if (exo == null)
		{
			return;
		}

		exo.loadExternalVTTResource(sideloadedCaptionsData);
	}

	/**
	 * Sets a callback that will be notified when ID3 metadata
	 * is received.
	 */
	public void setID3MetadataListener(MetadataRenderer.Output metadataListener)
	{
		// The listener is not stored, so it reaches only the wrapper that exists at the time of
		// the call.
		if (exo!=null)
		{
			exo.setMetadataListener(metadataListener);
		}
	}
	
	@Override
	public void mute()
	{
		MuteHelper.mute(exo);
	}
	
	@Override
	public void unmute()
	{
		MuteHelper.unmute(exo);
	}

	@Override
	public void setVolume(float volume)
	{
		if (exo==null)
		{
			return;
		}
		exo.setVolume(volume);
	}

	private long getDVRWindowStartTime() {
		if (exo == null) {
			// The C.TIME_UNSET sentinel is what toUTC and fromUTC use when there is no wrapper.
			return C.TIME_UNSET;
		}
		return exo.getWindowStartTime();
	}

	private void validateBitrateChange()
	{
		// The first check records a baseline, and later checks compare against that baseline,
		// which is never moved. With a baseline of 800000 and a current bitrate of 1200000, the up
		// count is incremented and SWITCH fires.
		if (mBitrateBeforeSwitch != -1 && mBitrateBeforeSwitch != getCurrentBitrate())
		{
			long currentBitrate = getCurrentBitrate();
			if (currentBitrate > mBitrateBeforeSwitch)
			{
				mBitrateSwitchUpCount++;
			}
			else
			{
				mBitrateSwitchDownCount++;
			}
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH);
		}
		else if (mBitrateBeforeSwitch == -1)
		{
			mBitrateBeforeSwitch = getCurrentBitrate();
		}
	}

    public void setPlayWhenReady(boolean playWhenReady)
    {
        if (exo == null)
        {
            return;
        }
        exo.setPlayWhenReady(playWhenReady);
    }

	@Override
	public void enableDVRfeatures(boolean enabled)
	{
		super.enableDVRfeatures(enabled);
		// Read by getStreamDuration to decide whether live content reports a duration.
		isDVREnabled = enabled;
	}

	public void setTrackIndex(int index)
	{
		// Stored before forwarding, so iniVideoPlayerViewExo can apply it to a rebuilt wrapper;
		// the same holds for the two setters below.
		this.trackIndex = index;
		if (exo != null)
		{
			exo.setTrackIndex(trackIndex);
		}
	}

	public void setFormatIndex(int index)
	{
		this.formatIndex = index;
		if (exo != null)
		{
			exo.setFormatIndex(formatIndex);
		}
	}

	public void setTrackIndexes(int trackIndex, int formatIndex)
	{
		this.trackIndex = trackIndex;
		this.formatIndex = formatIndex;
		if (exo == null){
			return;
		}
		exo.setTrackIndexes(trackIndex, formatIndex);

	}
	
	public Map<Pair<Integer, Integer>, String> getDataTracks()
	{
		if(exo==null)
		{
			return new HashMap<>();
		}
		return exo.getDataTracks();
	}
	
	@Override
	public HashMap<Integer, Integer> getAvalialeBitrtaes()
	{
		return exo.getAvalialeBitrtaes();
	}
	
	@Override
	public List<QualityLevel> getQualityLevels()
	{
		if(exo==null)
		{
			return new ArrayList<>();
		}
		return exo.getQualityLevels();
	}
	
	/**
	 * -1 means nothing selected. The index is stored even without a wrapper, but it is not applied
	 * again on rebuild.
	 */
	int selectedQualityLevel = -1;
	@Override
	public void setQualityLevel(int index)
	{
		selectedQualityLevel = index;
		if(exo==null)
		{
			return;
		}
		exo.setQualityLevel(selectedQualityLevel);
	}	
	
	@Override
	public int getSelectionOverride()
	{
		if(exo==null)
		{
			return -1;
		}
		return exo.getSelectionOverride();
	}
	
	public int getSelectedQualityLevelIndex()
	{
		return selectedQualityLevel;
	}
	
	public QualityLevel getSelectedQualityLevel()
	{
		List<QualityLevel> qualityLevels = getQualityLevels();
		// Indexes outside the current list, including -1, return null.
		if (selectedQualityLevel >= 0 && selectedQualityLevel < qualityLevels.size())
		{
			return qualityLevels.get(selectedQualityLevel);
		}		
		return null;
	}

	/**
	 * Exposes exo.getPlaybackState(), e.g. to see if the player is in ENDED mode.
	 * Returns ENDED when there is no player wrapper.
	 */
	public int getPlaybackState()
	{
		if (exo == null)
		{
			return ExoPlayer.STATE_ENDED;
		}
		return exo.getPlaybackState();
	}

	@Override
	public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled)
	{
		// Every adaptive load error is reported as a player error, whether or not the load was
		// canceled.
		doOnExoError(error, "onLoadError AdaptiveMediaSourceEventListener");
	}

	@Override
	public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs)
	{
	}

	@Override
	public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded)
	{
	}

	@Override
	public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded)
	{
	}

	@Override
	public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs)
	{
	}

	@Override
	public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs)
	{
	}

	@Override
	public void onLoadError(IOException error)
	{
		doOnExoError(error, "onLoadError ExtractorMediaSource.EventListener");
	}

	@Override
	public void onDrmSessionManagerError(Exception e)
	{
		doOnExoError(e,"onDrmSessionManagerError");
	}

	@Override
	public void onDrmKeysLoaded()
	{
		//not used
	}

	@Override
	public void onDrmKeysRestored()
	{
		//not used
	}

	@Override
	public void onDrmKeysRemoved()
	{
		//not used
	}

	/**
	 * Callbacks the wrapper uses to report native video size and chunk-load progress; this view
	 * implements them in videoSizeEvents.
	 */
	public interface VideoStatsEvents
	{
		void videoSizeChanged(int width, int height);

		void onChuckLoadCompleted();

		void onChunkLoadStarted();

	}
}
