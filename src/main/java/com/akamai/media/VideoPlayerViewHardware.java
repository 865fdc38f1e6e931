/*
 * Plays an HLS or Octoshape stream through Android's MediaPlayer, while a bound AkamaiHLSService
 * loads the playlist, downloads segments and serves them at a fixed local RTSP address. A play
 * request flows through playUrlInternal, playContent and requestPlaybackStart, then mPlayTask,
 * which waits for a surface and a bound service. The service replies in IncomingHandler: first the
 * variant list, then a ready message, after which MediaPlayer is prepared and started in
 * onPrepared. Seeks, bitrate switches and recovery all release the MediaPlayer, build a new one
 * and ask the service to reposition, with mIsSeeking, mIsSwitchingBitrate and
 * mClosingPreviousSession bridging the gap. A 500 ms mPlayHandler loop polls position and
 * rebuffering while playing.
 */
package com.akamai.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.exceptions.BitrateNotSupportedException;
import com.akamai.media.hls.AkamaiHLSService;
import com.akamai.media.hls.BandwidthManager;
import com.akamai.media.hls.VariantItem;
import com.akamai.media.mute.MuteHelper;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.utils.LicenseManager;
import com.akamai.utils.LogManager;
import com.akamai.utils.SegmentTimer;
import com.akamai.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Video player based on the using of the hardware decoding of the device.
 */
public class VideoPlayerViewHardware extends VideoPlayerView implements SurfaceHolder.Callback, 
						MediaPlayer.OnPreparedListener, 
						MediaPlayer.OnVideoSizeChangedListener,
						MediaPlayer.OnInfoListener,
						MediaPlayer.OnErrorListener,
						MediaPlayer.OnCompletionListener,
						MediaPlayer.OnBufferingUpdateListener
{
	private static final String TAG = "Android SDK HW";
	/**
	 * Message codes handled by mPlayHandler; MSG_PROGRESS re-posts itself every 500 ms for as long
	 * as mMediaPlayer is non-null.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_LICENSE_TRIAL_EXPIRATION = 2;
	private int mNetSessionMode = NETSESSION_MODE_DISABLED;
	/**
	 * Data source handed to MediaPlayer when the service reports ready (message 6) and after every
	 * seek result (message 11); the stream URL itself only ever goes to the service.
	 */
	private static final String RTSP_PATH = "rtsp://localhost:7655/hls_stream.mp4";
	
	/**
	 * Replaced outright (stop, release, new instance) on seek, bitrate switch and recovery, and
	 * left null after stop(); most methods treat null as "no session".
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mVideoSurfaceHolder;
	/**
	 * Last surface size from surfaceChanged; both nonzero means a surface exists, which
	 * requestPlaybackStart needs before it posts mPlayTask for video.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int mMaxScreenWidth;
	private int mMaxScreenHeight;
	private int mScreenDensity;
	
	/**
	 * Guarded by synchronized(this): set when playback is requested before any surface size is
	 * known, and consumed by surfaceChanged, which then posts mPlayTask.
	 */
	private boolean mPendingPlay = false;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsLiveStream = false;
	/**
	 * Seconds passed to the service as StartPositionKey in the load message.
	 */
	private int mStartPosition = -1;
	
	// Service Fields
	private ServiceConnection mConnection;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; mBound gates mPlayTask
	 * and the unregister step in stop().
	 */
	private Messenger mService = null;
	private boolean mBound = false;
	/**
	 * Set as replyTo on every outgoing message, so every service reply is handled by
	 * IncomingHandler on the looper of the thread that built this view.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Variant list from message 4, sorted with Arrays.sort by VariantItem's own ordering; the
	 * index searches in this class read it as ascending by bitrate.
	 */
	private VariantItem[] mAvailableBandwidths;
	/**
	 * Index, after sorting, of the variant listed first in the playlist; -1 when unknown.
	 */
	private int mFirstBitrateInPlaylist = -1;
	
	/**
	 * Index into mAvailableBandwidths, not a bitrate in bps; getCurrentBitrate turns it into one.
	 */
	private int mCurrentBitrate = 0;
	private int mCurrentBufferingProgress = 0;
	
    /**
     * Set on detach so a pending mPlayTask returns without loading anything.
     */
    private boolean mQuit = false;
    /**
     * Both come from arg2 of message 6: a live stream fills mDVRLength and zeroes mDuration,
     * on-demand does the opposite.
     */
    private int mDuration = 0;
    private int mDVRLength = 0;
	private boolean mRebuffering = false;    
	/**
	 * Processed-buffer count saved when rebuffering starts; message 8 ends the stall once more
	 * than three buffers past it have been processed.
	 */
	private int mLastProcessedBuffers = 0;
	private int mRebuffersCount;
	private Date mLastRebufferEvent;
	private double mRebufferingTime = 0; // In seconds
	/**
	 * Upper bound in bps used by setBitrateToPlay and by the Akamai starting choice.
	 */
	private int mMaxBitrate = 8000000;
	/**
	 * -1 means no forced starting index; out-of-range values are ignored by
	 * calculateStartingBitrate.
	 */
	private int mStartingBitrateIndex = -1;
	private boolean mErrors = false;
	
	/**
	 * MediaPlayer position in milliseconds taken just before a seek; reported as the current
	 * position while mIsSeeking is true.
	 */
	private long mPositionBeforeSeek = -1;
	/**
	 * Seconds added to the player's own clock; mStartPositionOffset comes from message 17 and
	 * mSeekOffset from messages 11 and 18.
	 */
	private int mStartPositionOffset = 0;
	private int mSeekOffset = 0;
	private boolean mIsSeeking = false;
	/**
	 * When true, startVideoPlayback prepares the new player but does not start it, so a pause made
	 * during a seek survives the player swap.
	 */
	private boolean mIsPausedOnSeeking = false;
	private boolean mIsSwitchingBitrate = false;
	private int mPositionInDVR = 0;
	private Date mPositionAsDate = null;
	
	private long mBytesDownloaded = 0;
	
	/**
	 * Set before a player is torn down so the errors and completions it raises are ignored;
	 * cleared when the next data source is set or by onCompletion for on-demand streams.
	 */
	private boolean mClosingPreviousSession = false;
	/**
	 * Set only by service message 19; onCompletion finishes an on-demand stream only after it.
	 */
	private boolean mPlaybackFinished = false;
	
	private BandwidthManager mBandwidthManager;
	/**
	 * -1 makes the first progress tick fire a position update.
	 */
	private int mLastReportedPosition;
	
	private boolean mAudioOnlyStream = false;
	private boolean mAnalyticsForceResume = false;
	private String mCurrentSegmentUrl = "";
	
	// Variables used for the starting bitrate selection algorithms
	private int mAkamaiStartingBitrate = 300000;
	/**
	 * Player position in seconds at the first read after each start; -1 makes the next position
	 * read capture it.
	 */
	private int mInitialTime = -1;
	/**
	 * Chooses between the first-in-playlist rule and the Akamai threshold rule in
	 * calculateStartingBitrate.
	 */
	private int mInitialBitrateSelection = HLS_STARTING_ALGORITHM_APPLE;
	private Boolean mBitrateProfileProtectionEnabled = false;
	private Boolean mBitrateResolutionProtectionEnabled = false;
	/**
	 * Created and started at the end of initialize with an empty string.
	 */
	private SegmentTimer mSegmentTimer;
	
    public VideoPlayerViewHardware(Context context, AttributeSet attrs) 
	{ 
		super(context, attrs); 
	}
	
	public VideoPlayerViewHardware(Context context) 
	{ 
		super(context); 
	}	
	
	@Override
	protected void initialize(Context context)
	{
	    super.initialize(context);
	    
		// Connection callbacks only flip mService and mBound; mPlayTask polls mBound and so waits
		// for onServiceConnected before loading.
		mConnection = new ServiceConnection() 
		{
			public void onServiceConnected(ComponentName className, IBinder service) 
			{
				LogManager.log(TAG, "onServiceConnected");
				// This is called when the connection with the service has been established, giving us the service object
				// we can use to interact with the service.
				mService = new Messenger(service);
				mBound = true;
				
				LogManager.log(TAG, "Sending MSG_REGISTER_CLIENT message");
				// Registers mMessenger as replyTo so the service can post replies to
				// IncomingHandler.
				sendMessageToService(1, 0, 0);
	        }

			public void onServiceDisconnected(ComponentName className) 
			{
				LogManager.log(TAG, "onServiceDisconnected");
				// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
				mService = null;
				mBound = false;
			}
		};

		mVideoSurfaceHolder = this.getHolder();
	    // Surface callbacks drive the pending-play handoff in surfaceChanged and the stop in
	    // surfaceDestroyed.
	    mVideoSurfaceHolder.addCallback(this);
		
        mVideoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
		mLicenseManager = new LicenseManager(mContext);
		
		mBandwidthManager = new BandwidthManager();
					
		// Screen size and density feed isBitrateResolutionSupported; without a display they stay
		// 0, and a zero density makes that check accept every variant.
		WindowManager wndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wndManager != null)
		{
	        Display display = wndManager.getDefaultDisplay();
	        
	        if (display != null)
	        {
	            mMaxScreenWidth = display.getWidth();
	            mMaxScreenHeight = display.getHeight();
	            DisplayMetrics displaymetrics = new DisplayMetrics();
	            display.getMetrics(displaymetrics);
	            mScreenDensity = displaymetrics.densityDpi;
	        }
	        
	        LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
		}
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		
		// The player exists before the service binds, so message 6 can set its data source.
		initializeMediaPlayer();
		
		// bindService returns at once; the connection arrives later through mConnection.
		if (!context.bindService(new Intent(context, AkamaiHLSService.class), mConnection, Context.BIND_AUTO_CREATE))
		{
			LogManager.error(TAG, "Failed to bind a service");
		}
		
		mSegmentTimer = new SegmentTimer(this);
		mSegmentTimer.start("");
	}

	private void initializeMediaPlayer()
	{
		// Every replacement player is built here, so all listener callbacks always point back at
		// this view.
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
		
		// The view itself also keeps the screen on, independent of the player's own flag.
		this.setKeepScreenOn(true);
		
		// If volume has been muted it will keep it that way
		MuteHelper.setCurrentMuteState(this);		
	}
	
	@Override
	public void play(MediaResource resource, int startPosition)
	{
	    super.play(resource, startPosition);
	   
	    mMediaResource = resource;
	    
	    playUrlInternal(false, startPosition);
	}
	
	@Override
	public void playAudio(MediaResource resource, int startPosition)
	{
	    super.playAudio(resource, startPosition);
	    
	    mMediaResource = resource;
	    
	    playUrlInternal(true, startPosition);
	}
	
	private void playUrlInternal(final boolean audioOnly, final int startPosition)
	{
	    // In the case of the Octoshape, we need to load configuration, then request the initial stream class, then request the start of the playback.
	    // If we want to use Octoshape with Muxer and the Octoshape OSAStream class isn't ready yet, obtains it and request playback.
	    // If not, go directly to the playback.
	    if(mMediaResource.getDeliveryMode() == 1 
                && mMediaResource.getOctoshapeStream() == null)
	    {
	        octoAdapter.initExtractor(osb, this, new OctoshapeAdapter.OctoshapeActions()
            {
                @Override
                public void playOctoURL()
                {
                    VideoPlayerViewHardware.this.playContent(audioOnly, startPosition);    
                }
            });
	    }
	    else
	    {
	        playContent(audioOnly, startPosition);
	    }
	    
	}
	
	/**
	 * We request a license validation and then, if it's OK, we launch the play command.
	 */
	private void playContent(boolean audioOnly, int startPosition)
	{
	    // After stop() the player is null, so a new play re-runs initialize, which creates a new
	    // player, managers and service binding.
	    if (mMediaPlayer == null)
	    {
	        initialize(mContext);
	    }
	    
	    Log.d(TAG, "Android SDK 6.111.e8. Url: " + mMediaResource.getResourceUrl());
        Log.d(TAG, "Using Hardware Decoding Module");
	    
	    // An invalid license returns before any session state is reset or any event fired.
	    if (!mLicenseManager.isLicenseValid(mLicense))
        {
	        return;
        }
	            
	    // Initialization
	    mStartPosition = startPosition;
        mIsVideoSizeKnown = false;
        mCurrentBufferingProgress = 0;
        mRebuffering = false;
        mRebuffersCount = 0;
        mRebufferingTime = 0;
        mErrors = false;
        mSeekOffset = 0;
        mIsSeeking = false;
        mIsSwitchingBitrate = false;
        mBytesDownloaded = 0;
        mPlaybackFinished = false;
        mLastReportedBandwidth = 0;
        mLastReportedPosition = -1;
        mFirstBitrateInPlaylist = -1;
        mLastHttpErrorCode = 0;
        mLastErrorCode = ERROR_SUCCESS;
        mAudioOnlyStream = audioOnly;
        
        // A listener returning false from LOAD_REQUESTED pauses the load; resume() later calls
        // requestPlaybackStart to continue.
        mLoadWasInterruptedByPlugin = !fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED);
        if (!mLoadWasInterruptedByPlugin) requestPlaybackStart();
        
        // From this point when we receive the LOAD event it will be because of a manual resume()
        mResumingAfterActivityResume = false;
	}

	private void requestPlaybackStart()
	{
	    // Clears the bandwidth estimate so message 14 starts averaging afresh for this session.
	    mBandwidthManager.reset();

	    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOADING);

	    loadServerParameters();

	    // Puts the player back in the idle state so setDataSource in message 6 is legal.
	    mMediaPlayer.reset();

	    synchronized (VideoPlayerViewHardware.this)
        {
            // && binds tighter than ||, so audio-only streams start at once, and video starts only
            // with a known nonzero surface; otherwise surfaceChanged posts the task later.
            if (mAudioOnlyStream || mWidth != 0 && mHeight != 0)
            {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 50);
            }
            else
            {
                mPendingPlay = true;
            }
        }
	}
	
	@Override
	public void stop()
	{
		LogManager.log(TAG, "stop");
		
		// Set first so errors raised while the player is stopped and released are swallowed by
		// onError.
		mClosingPreviousSession = true;
		
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
        
        if (mBound)
        {
            LogManager.log(TAG, "Sending MSG_UNREGISTER_CLIENT message");
            // Unregisters before unbinding, while mService can still deliver the message.
            sendMessageToService(2, 0, 0);
            mContext.unbindService(mConnection);
            mBound = false;
        }

        if (mDebuggingActive)
        {
            postDebugData();
        }
        
        // Aborts any Octoshape play request as well, whether or not this session used it.
        OctoSystemBuilder.requestPlayAbort();
        
		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
	}
	
	@Override
	public void pause()
	{
		LogManager.log(TAG, "Calling pause");
		
		// Pausing only applies to a playing session outside a seek or bitrate switch; during those
		// the request is only remembered below.
		if (mMediaPlayer != null && isPlaying() && !mIsSeeking && !mIsSwitchingBitrate)
		{
		    if(isLive()){
		        sendMessageToService(12, 0, 0); //stop segment downloading
		    }
		    
			mMediaPlayer.pause();
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED);
		}
	
		// A pause during a seek sets this flag so startVideoPlayback leaves the new player paused;
		// any other pause clears it.
		mIsPausedOnSeeking = mIsSeeking;
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    
	    // Only delivery mode 1 sessions own an Octoshape service to shut down.
	    if (mMediaResource != null && mMediaResource.getDeliveryMode() == 1)
	    {
	        octoAdapter.shutdownOctoshapeService();
	    } 
	    
	    mContext = null;
	}
	
	@Override
	public void resume()
	{
	    // A load vetoed by a plugin is restarted here instead of resuming a player that never
	    // started.
	    if (mLoadWasInterruptedByPlugin)
	    {
	        LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
	        
	        mLoadWasInterruptedByPlugin = false;
	        
	        requestPlaybackStart();
	    }
	    else
	    {
    	    LogManager.log(TAG, "Calling resume");
    	    
    		// Starts the player only when it exists and is not playing; a finished stream counts
    		// as not playing, so start() is called on it too.
    		if (mMediaPlayer != null && !isPlaying())
    		{
    		    if(isLive()){
    		        sendMessageToService(13, 0, 0); //resume segment downloading
    		    }
    		    
    			mMediaPlayer.start();
    			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED);
    		}
    		
    		// An explicit resume cancels any pause remembered during a seek.
    		mIsPausedOnSeeking = false;
	    }
	}
	
	@Override
	public void seek(int newPositionInSeconds)
	{
		LogManager.log(TAG, "seek");
		
		// The seek is refused when there is no player, when playback has finished with a known
		// duration, or while a bitrate switch is in flight.
		if (mMediaPlayer == null)
		{
			LogManager.log(TAG, "seek: MediaPlayer is null");
		}
		else if (isFinished() && mMediaPlayer.getDuration() != 0)
		{
		    LogManager.log(TAG, "Video is finished, seek aborted");
		}
		// If a bitrate is being changed we should not perform a seek since this will break the SDK state
		else if (mIsSwitchingBitrate)
		{
			LogManager.log(TAG, "Seek not allowed while switching bitrate");
		}
		else
		{
			// Remembers whether the user had paused, so the player rebuilt after the seek stays
			// paused.
			mIsPausedOnSeeking = isPaused();
			
			// The old player is about to be released, so its errors and completion must be ignored
			// until message 11 sets the new data source.
			mClosingPreviousSession = true;
			mPlaybackFinished = false;
			mStartPositionOffset = 0;
			
			if (mMediaPlayer != null)
			{
    			// Saved so getCurrentStreamPosition keeps reporting the old position until the new
    			// player starts.
    			mPositionBeforeSeek = mMediaPlayer.getCurrentPosition();
    			mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
			}
            // The fresh player stays idle until message 11 arrives with the seek result.
            initializeMediaPlayer();
			
			fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_STARTED);
			
			int position;
			
			// Live seeks are sent relative to the live edge: with a 3600 s DVR window, seek(3000)
			// sends -600 and seek(3600) sends 0.
			if (isLive())
			{
				position = (int) (newPositionInSeconds - getDVRLength());
			}
			else
			{
				position = newPositionInSeconds;
				
				// Seeking exactly to the end is pulled back one second: with a 600 s duration,
				// seek(600) sends 599.
				if (position == getStreamDuration())
				{
					position -= 1;
				}
			}
			
			// mIsSeeking is set only when the message was delivered; message 11 and then
			// startVideoPlayback clear it.
			if (sendMessageToService(10, position, 0))
			{
				mIsSeeking = true;
			}
		}
	}

	@Override
	public void seekToLive()
	{
		if (isLive())
		{
			// Seeking to the full DVR length sends position 0 in seek(), which is the live edge.
			seek((int) getDVRLength());
		}
	}

	@Override
	public void switchBitrateUp() throws Exception
	{
		// Steps one index up and skips a single duplicate: with bitrates 500k, 800k, 800k, 1200k
		// and current index 1, index 2 has the same bitrate, so index 3 is requested.
		if (mCurrentBitrate < mAvailableBandwidths.length - 1)
		{
			int newBitrate = mCurrentBitrate + 1;
			
			if (getBitrateByIndex(newBitrate) == getBitrateByIndex(mCurrentBitrate))
			{
			    if (newBitrate < mAvailableBandwidths.length - 1)
				    setBitrateToPlay(newBitrate + 1);
			}
			else
			{
				setBitrateToPlay(newBitrate);
			}
		}
		else
		{
			LogManager.log(TAG, "Higher bitrate reached");
		}
	}

	@Override
	public void switchBitrateDown() throws Exception
	{
		// Mirrors switchBitrateUp: steps one index down and skips one neighbour with the same
		// bitrate, doing nothing at index 0.
		if (mCurrentBitrate > 0)
		{
			int newBitrate = mCurrentBitrate - 1;
			
			if (getBitrateByIndex(newBitrate) == getBitrateByIndex(mCurrentBitrate))
			{
				if (newBitrate > 0)
				    setBitrateToPlay(newBitrate - 1);
			}
			else
			{
				setBitrateToPlay(newBitrate);
			}
		}
	}

	@Override
	public void setMaxBitrate(int iMaxBitrate)
	{
		mMaxBitrate = iMaxBitrate;
	}

	@Override
	public void setBitrateToPlay(int bitrateIndex) throws Exception
	{
	    	    
		LogManager.log(TAG, "setBitrateToPlay");
		
		// Out-of-range indexes are ignored silently; no exception and no log.
		if (bitrateIndex >= 0 && bitrateIndex < mAvailableBandwidths.length)
		{
		    // If a seek is being executed we should not perform a change on the bitrate since this will break the SDK state
		    if (!mIsSeeking && !mIsSwitchingBitrate)
		    {
		        VariantItem variant = mAvailableBandwidths[bitrateIndex];
		        
    			// A request for the bitrate already playing, or one above mMaxBitrate, only logs
    			// and leaves the session unchanged.
    			if (getCurrentBitrate() != variant.getBitrate() && variant.getBitrate() <= mMaxBitrate)
    			{				
    				// If this is a bitrate that should not be played we throw an exception
    				if (mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(variant))
    				{
    				    LogManager.log(TAG, "Video Profile not supported. Selected bitrate profile: " + variant.getVideoProfile());
    				    // The exception carries reason 0 for an unsupported profile and 1 for an
    				    // oversized resolution, plus the rejected index.
    				    throw new BitrateNotSupportedException("Video Profile not supported. Selected bitrate profile: " + variant.getVideoProfile(),
    				                    0, bitrateIndex);
    				}
    				if (mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(variant))
    				{
    				    LogManager.log(TAG, "Bitrate selected has a resolution bigger than the screen size. Video: " + variant.getWidth() + "x" + variant.getHeight() + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight + ". Density: " + mScreenDensity);
                        throw new BitrateNotSupportedException("Bitrate selected has a resolution bigger than the screen size. Video: " + variant.getWidth() + "x" + variant.getHeight() + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight + ". Density: " + mScreenDensity,
                                                        1, bitrateIndex);
                    }
    				
    				// Same player swap as seek: ignore the old player's errors, release it and
    				// wait idle for the service to restart the stream.
    				mClosingPreviousSession = true;

                    if (mMediaPlayer != null)
                    {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    initializeMediaPlayer();

                    // Listeners see the switch as a rebuffer; startVideoPlayback fires
                    // END_REBUFFERING once the new player is prepared.
                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
    				
    				// The index is stored before the service confirms, so getCurrentBitrate
    				// reports the new bitrate from here on.
    				mCurrentBitrate = bitrateIndex;
    				LogManager.log(TAG, "setBitrateToPlay. Index: " + bitrateIndex + " Bitrate: " + variant.getBitrate());
    				// The service receives the bitrate value, not the index; mIsSwitchingBitrate,
    				// which blocks seeks and further switches, is set only if it was delivered.
    				if (sendMessageToService(15, variant.getBitrate(), 0))
    				{
    					mIsSwitchingBitrate = true;
    				}
    				LogManager.log(TAG, "SetBitrateToPlay finished");
    			}
    			else
    			{
    			    LogManager.log(TAG, "Bitrate switching not allowed. Current Bitrate: " + getCurrentBitrate() + ", bitrate: " + variant.getBitrate() + ", Max: " + mMaxBitrate);
    			}
		    }
		    else
		    {
		        LogManager.log(TAG, "Bitrate switching not allowed at this time");
		    }
		}	
	}	

	@Override
	public void setStartingBitrateIndex(int iIndex)
	{
		mStartingBitrateIndex = iIndex;
	}

	@Override
	public int getBitratesCount()
	{
		// Zero until the service has delivered a playlist in message 4.
		if (mAvailableBandwidths != null)
		{
			return mAvailableBandwidths.length;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getBitrateByIndex(int index) 
	{
		if (mAvailableBandwidths != null)
		{
			// No bounds check on index; callers pass values below getBitratesCount().
			return mAvailableBandwidths[index].getBitrate();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getIndexByBitrate(int bitrate)
	{
		// Returns the highest index whose bitrate does not exceed the argument: with 300k, 800k,
		// 1500k, 1000000 gives 1 and 800000 gives 1; anything below all of them gives 0.
		int res = 0;

		if (mAvailableBandwidths != null)
		{
			for (int i=0; i<mAvailableBandwidths.length;i++)
			{
				if (bitrate >= mAvailableBandwidths[i].getBitrate())
				{
					res = i;
				}
			}
		}

		return res;
	}
	
	@Override
	public boolean isPlaying()
	{
	    if (mMediaPlayer != null)
	    {
            // A player that is still running but at its end counts as not playing.
            return mMediaPlayer.isPlaying() && !isFinished();
	    }
	    else
	    {
	        return false;
	    }
	}
	
	@Override
	public boolean isPaused() 
	{
		// Paused only in a plain stopped state; rebuffering, seeking, switching and finished all
		// report false even though the player is not running.
		if (!mRebuffering && !mIsSeeking && !mIsSwitchingBitrate && !isFinished())
		{
			return !isPlaying();
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isError() 
	{
		return mErrors;
	}

	@Override
	public boolean isFinished() 
	{
		// With no player nothing is finished; otherwise the service's finished flag or a position
		// equal to the duration counts.
		if (mMediaPlayer == null)
		{
			return false;
		}
		else
		{
			// Android may give a wrong position when the video finishes, so the finished flag is checked as well
		    return mPlaybackFinished || mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration();
		}
	}

	@Override
	public boolean isSeeking() 
	{
		return mIsSeeking;
	}
	
	@Override
	public boolean isAudioOnly()
	{
	    return false;
	}

	@Override
	public boolean isLive() 
	{
		// Delivery mode 1 takes the live flag from the Octoshape stream; others use the value set
		// by message 6.
		if (mMediaResource.getDeliveryMode() == 1)
		{
			return mMediaResource.getOctoshapeStream().isLive;
		}
		else
		{
			return mIsLiveStream;
		}
	}

	@Override
	public int getCurrentStreamPosition() 
	{
		// -1 when there is no player.
		int timePosition = -1;
		
		if (mMediaPlayer != null)
		{
			if (mPlaybackFinished)
			{
				// After the service reports the end, the position is pinned to the duration.
				timePosition = getStreamDuration();
			}
			else
			{
				int playerCurrentPosition;
				
				// Since we are going to use the position to calculate the time, 
				// we use the one before the seek is done so we can have intermediate updates
				if (isSeeking())
				{
					// During a seek the old position is reused so progress updates do not jump to
					// the idle player's zero.
					playerCurrentPosition = (int) mPositionBeforeSeek;
				}
				else
				{
					playerCurrentPosition = mMediaPlayer.getCurrentPosition();
				}
				
				// The first read after each start fixes the baseline that later reads subtract.
				if (mInitialTime < 0)
				{
					mInitialTime = playerCurrentPosition / 1000;
					LogManager.log(TAG, "Initial Time: " + mInitialTime);
				}
				
				try
				{
				    // Player seconds plus offsets minus the baseline: at 125000 ms with
				    // mSeekOffset 60, mInitialTime 2 and mStartPositionOffset 0, the result is 125
				    // + 60 - 2 + 0 = 183.
				    timePosition = playerCurrentPosition / 1000 + mSeekOffset - mInitialTime + mStartPositionOffset;
				}
				catch(Exception ex)
				{
				    LogManager.error(TAG, "Error trying to get current position");
				    ex.printStackTrace();
				    timePosition = mLastReportedPosition;
				}
			}
		}
		
		return timePosition;
	}
	
	@Override
    public long getCurrentStreamPositionMS() 
    {
        long timePosition = -1;
        
        if (mMediaPlayer != null)
        {
            if (mPlaybackFinished)
            {
                // The finished position is the duration converted to milliseconds.
                timePosition = getStreamDuration() * 1000;
            }
            else
            {
                int playerCurrentPosition;
                
                // Since we are going to use the position to calculate the time, 
                // we use the one before the seek is done so we can have intermediate updates
                if (isSeeking())
                {
                    playerCurrentPosition = (int) mPositionBeforeSeek;
                }
                else
                {
                    playerCurrentPosition = mMediaPlayer.getCurrentPosition();
                }
                
                if (mInitialTime < 0)
                {
                    mInitialTime = playerCurrentPosition / 1000;
                    LogManager.log(TAG, "Initial Time: " + mInitialTime);
                }
                
                try
                {
                    // Same sum as getCurrentStreamPosition kept in milliseconds: 125400 + (60 - 2
                    // + 0) * 1000 = 183400.
                    timePosition = playerCurrentPosition + (mSeekOffset - mInitialTime + mStartPositionOffset) * 1000;
                }
                catch(Exception ex)
                {
                    LogManager.error(TAG, "Error trying to get current position");
                    ex.printStackTrace();
                    timePosition = mLastReportedPosition;
                }
            }
        }
        
        return timePosition;
    }
	
	
	@Override
	public Date getCurrentStreamPositionAsDate() 
	{
		// Updated by message 17 for live streams only; null until the first such update.
		return mPositionAsDate;
	}

	@Override
	public int getPositionInDVR() 
	{
		// Seconds within the DVR window, also updated only by message 17 while a live stream
		// plays.
		return mPositionInDVR;
	}

	@Override
	public String getCurrentSegmentUrl()
	{
		return mCurrentSegmentUrl;
	}
	
	/**
	 * This code allows to request the latest position from the service in order to update the 
	 * mStartPositionOffset which has the information about the current position of the stream
	 * (considering the DVR window).
	 * The response is received in the IncomingHandler.
	 */
	public void requestPositionFromService()
	{
		//Send message to request current position
		sendMessageToService(16, 0, 0);
	}
	
	@Override
	public long getDVRLength() 
	{
		// Zero for on-demand streams, as set by message 6.
		return mDVRLength;
	}
	
	@Override
	public String getStreamsInfo()
	{
		String res = "";

		if (mAvailableBandwidths != null)
		{
			for (int i=0; i<mAvailableBandwidths.length;i++)
			{
				res += "Bandwidth: " + mAvailableBandwidths[i] + " Kbps; ";
			}
		}

		return res;
	}

	@Override
	public int getStreamDuration() 
	{
		// Octoshape streams report their own duration; others use the value from message 6, which
		// is 0 for live.
		if (mMediaResource.getDeliveryMode() == 1)
		{
			return (int)mMediaResource.getOctoshapeStream().getOsaDuration();
		}
		else
		{
			return mDuration;
		}
	}

	@Override
	public long getCurrentBitrate() 
	{
	    // Converts the current index to its bitrate in bps, or 0 before a playlist has arrived.
	    if ((mAvailableBandwidths != null) && (mCurrentBitrate < mAvailableBandwidths.length)) {
	        return mAvailableBandwidths[mCurrentBitrate].getBitrate();
	    } else {
	        return 0;
	    }
	}

	@SuppressWarnings("deprecation")
	@Override
    public void setFullScreenMode(int mode)
    {
        Log.i(TAG, "Calling setFullScreen: " + mode);

        // Stored before layout so onMeasure applies the matching sizing rule.
        mFullscreenMode = mode;

        if (mode == FULLSCREEN_MODE_NONE)
        {
            // Mode NONE sizes the view to the video's own pixel dimensions.
            ViewGroup.LayoutParams layout = getLayoutParams();
            layout.width = mVideoWidth;
            layout.height = mVideoHeight;
            setLayoutParams(layout);
        }
        else
        {
            ViewGroup.LayoutParams layout = getLayoutParams();
            // Every other mode fills the parent; onMeasure then keeps the aspect ratio for
            // FULLSCREEN_MODE_KEEP_ASPECT_RATIO.
            layout.width = ViewGroup.LayoutParams.FILL_PARENT;
            layout.height = ViewGroup.LayoutParams.FILL_PARENT;
            setLayoutParams(layout);
        }

        this.fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE);
    }
	  
	@Override
	public void setFullScreen(boolean fullscreen)
	{
		// true maps to FULLSCREEN_MODE_TOTAL, false to FULLSCREEN_MODE_NONE.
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
	public int getBufferingPercentage()
	{
		return mCurrentBufferingProgress;
	}		
	
	private void playInternal(int iWidth, int iHeight, String sInUrl, int startPosition)
	{
	    // Re-checked here because mPlayTask can run later than the check in playContent.
	    if (!mLicenseManager.isLicenseValid(mLicense))
        {
	        return;
        }
	    
	    LogManager.log(TAG, "playInternal");

		// Load request carrying the stream URL and start position; the service answers with
		// message 4 and its variant list.
		Message msg = Message.obtain(null, 3);
        Bundle b = new Bundle();
		b.putString("HlsServerUrl", sInUrl);
		b.putInt("StartPositionKey", startPosition);
        msg.setData(b);
        // replyTo makes the playlist answer reach IncomingHandler.
        msg.replyTo = mMessenger;
        try 
        {
        	LogManager.log(TAG, "Sending MSG_LOAD_MAIN_PLAYLIST message");
            mService.send(msg);
        } 
        catch (RemoteException exc) 
        {
        	LogManager.error(TAG, "Failed to send MSG_LOAD_MAIN_PLAYLIST message to the remote server.");
        }
		
        // The net session mode is sent after the load request, and again by setNetSessionMode
        // while playing.
        sendNetSessionModeMessage();
	}
	
	private void startVideoPlayback()
	{
		Log.v(TAG, "startVideoPlayback");
		
		// The surface buffer is sized to the video before the player starts drawing.
		mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		// Baselines reset for every new player: the rebuffer counter and the initial time captured
		// at the next position read.
		mLastProcessedBuffers = 0;
		mInitialTime = -1;
		
		// A pause made during a seek keeps the rebuilt player prepared but stopped.
		if (!mIsPausedOnSeeking)
		{
			mMediaPlayer.start();
		}

		// A fresh start announces STARTED and SWITCH; the end of a seek or switch is announced as
		// END_REBUFFERING to match the START_REBUFFERING fired earlier.
		if (!mIsSeeking && !mIsSwitchingBitrate)
		{
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED);
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH);
		}
		else
		{
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
		}
		
        // mSeekOffset holds the seek result from message 11 and is passed along with the success
        // event.
        if (mIsSeeking)
        {
            fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED, mSeekOffset, 0);
            mIsSeeking = false;
        }
        
        if (mIsSwitchingBitrate)
		{
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH);
			mIsSwitchingBitrate = false;
		}        
		
		// Starts the progress loop that polls position and rebuffering every 500 ms.
		Message msg = mPlayHandler.obtainMessage(MSG_PROGRESS);
        mPlayHandler.sendMessage(msg);
	}
	
    private void calculateVideoSize()
	{
        // Zero dimensions leave the surface size as it was.
        if (mVideoWidth!=0 && mVideoHeight !=0)
		{
		    mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
	}

	// Since this version does not implement switching logic obtaining the bitrate up switches is not applicable
	@Override
	public int getBitratesSwitchesUp()
	{
		return 0;
	}

	// Since this version does not implement switching logic obtaining the bitrate down switches is not applicable
	@Override
	public int getBitratesSwitchesDown()
	{
		return 0;
	}

	@Override
	public int getRebuffers()
	{
		// Counts rebuffers detected in message 8 since the last playContent.
		return mRebuffersCount;
	}

	@Override
	public double getRebufferingTime()
	{
		// Seconds of stall summed when each rebuffer ends, in message 8 or in the progress loop.
		return mRebufferingTime;
	}

	@Override
	public void setHLSStartingAlgorithm(int mode)
	{
		mInitialBitrateSelection = mode;
	}

	@Override
	public void setNetSessionMode(int mode)
	{
		// Stored for the next playInternal; sent to the service at once only while playing.
		mNetSessionMode = mode;
		
		if (isPlaying())
		{
			sendNetSessionModeMessage();
		}
	}

	/**
	 * Manual switching is not supported in hardware decoding mode.
	 */
	@Override
	public void setManualSwitching(boolean bInValue)
	{
		LogManager.error(TAG, "setManualSwitching not available in hardware decoding mode");
	}

	@Override
	public void setAvoidIncompatibleVideoProfiles(boolean bInValue)
	{
		mBitrateProfileProtectionEnabled = bInValue;
	}

	@Override
	public void setAvoidIncompatibleVideoResolutions(boolean bInValue)
	{
		mBitrateResolutionProtectionEnabled = bInValue;
	}
	
	@Override
	public long getBytesLoaded()
	{
		return mBytesDownloaded;
	}
	
	@Override
	public String about() 
	{
		return "This software uses source code of FFmpeg licensed under the LGPLv3 and its source code can be downloaded from the following url: ";
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		LogManager.log(TAG, "View Detached");
		// Set before stop() so a queued mPlayTask returns instead of loading into a stopped view.
		mQuit = true;
		
		stop();
		
		super.onDetachedFromWindow();
	}	
	
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false leaves touch events unconsumed by this view.
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		LogManager.log(TAG, "Surface Change! Width: " + width + ", Height: " + height);
		
		// surfaceChanged can be fired several times for the same size
		// We only want to fire FULL_SCREEN_CHANGE event once
		if (mWidth != width || mHeight != height)
		{
		    // The size change event fires only on a real change, and the stored size releases
		    // pending video starts in requestPlaybackStart.
		    mWidth = width;
		    mHeight = height;
		    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SIZE_CHANGE);
		}
	
		synchronized (VideoPlayerViewHardware.this) 
		{
			if (mPendingPlay) 
			{
				mPendingPlay = false;
				// A play deferred for lack of a surface starts 200 ms after the surface gets a
				// size.
				mPlayHandler.postDelayed(mPlayTask, 200);
			}
			else
			{
				LogManager.log(TAG, "Updating surface");
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		LogManager.log(TAG, "Surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		LogManager.log(TAG, "Surface destroyed");
		// Video sessions end with their surface; audio-only sessions keep playing without one.
		if (mMediaPlayer != null && !mAudioOnlyStream) stop();
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		LogManager.log(TAG, "onVideoSizeChanged called: width(" + width + "), height(" + height + ")");
		
		// Zero sizes are ignored so the layout keeps the last valid size.
		if (width == 0 || height == 0)
		{
			LogManager.error(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		
		Log.i(TAG, "Video Widht: " + width + " Video Height: " + height);
		
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		calculateVideoSize();

		// Re-applying the current mode resizes the layout to the new video dimensions in mode
		// NONE.
		setFullScreenMode(mFullscreenMode);
	}

	public void onPrepared(MediaPlayer mp) 
	{
		LogManager.log(TAG, "onPrepared called");
		
		// Reads the size from the prepared player because onVideoSizeChanged may not have fired
		// yet.
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		
		if (mVideoWidth != 0 && mVideoHeight != 0)
		{
		    mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		
		LogManager.log(TAG, "Starting video from onPrepared - " + mIsVideoSizeKnown);
		startVideoPlayback();
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
	    // Errors from a player being torn down are absorbed: returning true also stops
	    // onCompletion from firing.
	    if (mClosingPreviousSession)
	    {
	        LogManager.error(TAG, "Error while closing the previous session");
	        return true;
	    }
	    
	    // An error of an existing player is reported in any state. Only a playing one returns
	    // false, so MediaPlayer also calls onCompletion.
	    if (mMediaPlayer != null)
	    {
	        boolean playing = mMediaPlayer.isPlaying();
			String sInfo = "Unknown";

			// The text is only logged; every error maps to ERROR_FORMAT_UNKNOWN below.
			switch (what)
			{
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					sInfo = "Server died";
					break;
					
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					sInfo = "Unknown media error";
					break;

				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					sInfo = "Media not valid for progressive playback";
					break;
			}

	        mLastErrorCode = ERROR_FORMAT_UNKNOWN;
	        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
	        LogManager.error(TAG, "Error while playing. Error code: " + sInfo);
	        return !playing;
	    }
	    else
	    {
	        LogManager.error(TAG, "Error - Session already stopped");
	    }
	    
	    // If we return true the OnCompletion event is not fired
		return true;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// Only BUFFERING_END reaches listeners; BUFFERING_START is only logged, because rebuffer
		// starts come from service message 8.
		String sInfo = "Unknown";

		switch (what)
		{
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				sInfo = "Bad interleaving";
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
				sInfo = "End Buffering";
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			    LogManager.log(TAG, "Rebuffering start event received");
				sInfo = "Start Buffering";
				break;

			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				sInfo = "Metadata update";
				break;

			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				sInfo = "Media not seekable";
				break;

			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				// Unknown info codes return at once without logging.
				return true;

			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				sInfo = "Video track lagging";
				break;
		}

		LogManager.error(TAG, "Media Info: " + sInfo + " Code: " + what);

		return false;
	}
	
	public void onCompletion(MediaPlayer mp) 
	{
		// Live streams have no end, so completion triggers recoverPlayback unless the player is
		// being replaced on purpose.
		if (isLive())
		{
		    // We received an onCompletion but it's a live stream, which never finishes, so something happened
		    LogManager.error(TAG, "OnCompletion received for a live stream!");
		    if (!mClosingPreviousSession && mMediaPlayer != null)
		    {
        		LogManager.log(TAG, "Trying to recover...");
    	        recoverPlayback();
		    }
		}
		else
		{
			// For on-demand streams any completion ends the closing phase, even one that is
			// ignored below.
			mClosingPreviousSession = false;
			
	        // OnCompletion can arrive prematurely (for example after a seek), so we only finish
	        // if a playback finished event was received
	        if (mMediaPlayer != null && mPlaybackFinished)
	        {
	            LogManager.log(TAG, "OnCompletion");
	            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
	        }
	        else
	        {
	        	LogManager.log(TAG, "OnCompleting called but ignored");
	        }
		}
	}
	
	private int calculateStartingBitrate()
	{
		// A valid forced index wins; otherwise the configured algorithm picks one.
		int iBitrateIndex = 0;
		
		if (mStartingBitrateIndex >= 0 && mStartingBitrateIndex < mAvailableBandwidths.length)
		{
			iBitrateIndex = mStartingBitrateIndex;
		}
		else
		{
		    // If we are using the original bitrate (we selected this on the playlist) in the playlist
	        if (mInitialBitrateSelection == HLS_STARTING_ALGORITHM_APPLE && mFirstBitrateInPlaylist != -1)
	        {
	            // In the first-in-playlist mode that index returns here, so the profile and
	            // resolution scan below does not apply to it.
	            return mFirstBitrateInPlaylist;
	        }
	        else
	        {
    			// Picks the highest index below both mAkamaiStartingBitrate and mMaxBitrate and
    			// stops at the first that is not: with 200k, 250k, 400k and a 300000 threshold,
    			// index 1; if none qualifies, index 0.
    			for(int i=0; i<mAvailableBandwidths.length;i++)
    			{
    			    if (mAvailableBandwidths[i].getBitrate() < mAkamaiStartingBitrate && mAvailableBandwidths[i].getBitrate() < mMaxBitrate)
                    {
                        iBitrateIndex = i;
                    }
	                else
	                {
	                    break;
	                }
    			}
	        }
		}
		
		// Check if we support the starting bitrate we just selected
		if (mBitrateProfileProtectionEnabled || mBitrateResolutionProtectionEnabled)
		{
			// Walks down from the chosen index to the first variant passing the enabled checks; if
			// none passes, the original choice is kept.
			for (int i = iBitrateIndex; i >= 0; i--)
			{
				VariantItem variant = mAvailableBandwidths[i];
				// If this is a bitrate that should not be played we don't choose it
				if (mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(variant))
				{
					LogManager.log(TAG, "Video Profile of the starting bitrate (bitrate: " + variant.getBitrate() + ") not supported. Selected bitrate profile: " + variant.getVideoProfile());						
				}
				else if (mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(variant))
				{
					LogManager.log(TAG, "Bitrate of the starting bitrate (bitrate: " + variant.getBitrate() + ") has a resolution bigger than the screen size. Video: " + variant.getWidth() + "x" + variant.getHeight() + " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight + ". Density: " + mScreenDensity);						
				}
				else
				{
					iBitrateIndex = i;
					break;
				}
			}
		}
		
		return iBitrateIndex;		
	}
	
	private int calculateBestBitrate(int clientBandwidth)
	{	
		if (mAvailableBandwidths == null)
		{
			Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
		}
		
		int iBitrateIndex = 0;
		
		// Highest index strictly below the measured bandwidth, stopping at the first that is not:
		// with 300k, 800k, 1500k, 1000000 gives 1 and exactly 800000 gives 0.
		for(int i=0; i<mAvailableBandwidths.length;i++)
		{			
			if (mAvailableBandwidths[i].getBitrate() < clientBandwidth)
			{
				iBitrateIndex = i;
			}
			else
			{
				break;
			}
		}
		
		return iBitrateIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Starts from the size the parent's measure specs allow for the video's dimensions.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

		if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO)
		{
			// Keep the aspect ratio of the video
			if (mVideoWidth > 0 && mVideoHeight > 0)
			{
				// Compares ratios by cross-multiplying: a 1920x1080 video in a 1000x1000 space
				// gives 1920000 > 1080000, so height becomes 1000 * 1080 / 1920 = 562.
				if (mVideoWidth * height > width * mVideoHeight)
				{
					height = width * mVideoHeight / mVideoWidth;
				}
				else if (mVideoWidth * height < width * mVideoHeight)
				{
					width = height * mVideoWidth / mVideoHeight;
				}
			}
		}
		else if (mFullscreenMode == FULLSCREEN_MODE_NONE)
		{
			// Don't resize the video
			width = mVideoWidth;
			// Mode NONE ignores the measure specs and uses the raw video size.
			height = mVideoHeight;
		}
		
		Log.i(TAG, "Setting size: " + width + 'x' + height);
		setMeasuredDimension(width, height);
		// The surface buffer follows the measured size, so the video is scaled to the view.
		mVideoSurfaceHolder.setFixedSize(width, height);
		
		Log.i(TAG, "Setting size: " + width + 'x' + height);		
	}
	
	private void sendNetSessionModeMessage()
	{
		// Without a connected service there is no one to tell; playInternal sends the mode later.
		if (mService == null) return;
		
		sendMessageToService(21, mNetSessionMode, 0);
	}
	
	private Runnable mPlayTask = new Runnable() 
	{
		@Override
		public void run()
		{
					// A detached view never loads.
					if (VideoPlayerViewHardware.this.mQuit) return;

					// Until the service binds, the task re-posts itself every 300 ms.
					if (mBound)
					{
						LogManager.log(TAG, "Playing!!!");
						playInternal(mWidth, mHeight, mMediaResource.getResourceUrl(), mStartPosition);
					}
					else
					{
						mPlayHandler.postDelayed(this, 300);
					}
		}
	};
	
	class IncomingHandler extends Handler 
	{
		@Override
        public void handleMessage(Message msg) 
		{
			// Replies from the service, switched on its message codes; each case updates shared
			// session state and fires listener events.
			switch (msg.what) 
			{
				// Bandwidth report: the instant measurement in arg1 feeds the estimator, and the
				// estimate plus the index calculateBestBitrate picks for it are published.
				case 14:
				    
				    // Add the measurement and get the estimated bandwidth
				    mBandwidthManager.addMeasurement(msg.arg1);
				    mLastReportedBandwidth = mBandwidthManager.getEstimatedBandwidth();
                    int recommendedBitrateIndex = calculateBestBitrate(mLastReportedBandwidth);
                    
				    LogManager.log(TAG, "Client Bandwidth: " + mLastReportedBandwidth + " bps. Recommended Index: " + recommendedBitrateIndex);
				    LogManager.log(TAG, "Instant Bandwidth measure: " + msg.arg1);
				    
					// Total bytes downloaded so far, read from the bundle.
					mBytesDownloaded = msg.getData().getLong("BytesLenPositionKey");
					
					fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_BANDWIDTH_MEASURE, mLastReportedBandwidth, recommendedBitrateIndex);
					break;
					
				// The service signals the end of the stream; arg1 carries its last HTTP code.
				case 19:
			    	LogManager.log(TAG, "Playback finished event received");
			        mPlaybackFinished = true;
			        // Setting mPlaybackFinished lets onCompletion, isFinished and the position
			        // getters treat the stream as ended.
			        mLastHttpErrorCode = msg.arg1;
			        // The position reported at the end of the video is not reliable, so the end event is fired
			        // here to let the controller refresh the UI properly
		            if (Utils.isAndroid30_orAbove())
		            {
		            	fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
		            }
			        break;
					
				case 23:
                    // Downloaded segment bytes and URL are forwarded unchanged as extended event
                    // type 1.
                    byte[] segmentData = msg.getData().getByteArray("SegmentDownloadedDataKey");
                    String url = msg.getData().getString("SegmentDownloadedUrlKey");
                    fireExtendedEvent(1, url, segmentData);
                    break;
					
				case 18:
					// Bitrate switch confirmed; arg1 is the new bitrate in bps and arg2 the time
					// offset for the restarted stream.
					LogManager.log(TAG, "Bitrate changed successfully. New bitrate: " + (msg.arg1 / 1000) + " kbps. Time Offset: " + msg.arg2);
					// -1 represents no change in the Seek Offset
					if (msg.arg2 >= 0)
					{
						mSeekOffset = msg.arg2;
					}
					break;
				
				case 17:
					// Position report: DVR position and wall-clock date reach listeners only for a
					// live stream that is playing, and only when one of them changed.
					if(isLive()){
						int positionInDVR = msg.getData().getInt("DVRPositionKey");
						Date positionAsDate = new Date(msg.getData().getLong("DatePositionKey"));
						
						if (mMediaPlayer != null && mMediaPlayer.isPlaying())
						{
							// Dates are compared at second level, so sub-second drift fires no
							// update.
							if (positionInDVR != mPositionInDVR || !Utils.equalDatesSecondLevel(positionAsDate, mPositionAsDate))
							{
								mPositionInDVR = positionInDVR;
								mPositionAsDate = positionAsDate;
								fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
							}
						}
					}
					
					//set start offset to current position when live playback started 
					mStartPositionOffset = msg.getData().getInt("StartOffsetPositionKey");
					// Offset and segment URL are stored for every stream type.
					mCurrentSegmentUrl = msg.getData().getString("CurrentSegmentUrlKey");

					Log.d("--- Test", String.valueOf(mStartPositionOffset));
					break;
				case 4:
					
				    // Playlist reply: arg1 0 means success; otherwise arg2 holds the HTTP code.
				    LogManager.log(TAG, "Playlist received");
	        		if (msg.arg1 == 0)
	        		{
    					int iFirstBitrate = -1; // Be careful if we add bitrate 0 to a playlist
    				
	        			// The first bitrate is read before sorting so its position after sorting
	        			// can be found below.
	        			mAvailableBandwidths = (VariantItem [])msg.getData().getParcelableArray("Bandwidths");

    		        	if (mAvailableBandwidths.length > 0)
    		        	{
    		        		iFirstBitrate = mAvailableBandwidths[0].getBitrate(); 
    		        	}
    		        	
	        		    // Sort the bitrates so we can pick the right one
	        	        Arrays.sort(mAvailableBandwidths);
	        	        
	        	        // Finds the sorted index of the first-listed bitrate; with duplicates the
	        	        // lowest matching index wins.
	        	        for (int i=0; i<mAvailableBandwidths.length; i++)
	        	        {
	        	        	// If this is the first bitrate in the playlist
	        	        	if (iFirstBitrate == mAvailableBandwidths[i].getBitrate())
	        	        	{
	        	        		mFirstBitrateInPlaylist = i;
	        	        		break;
	        	        	}
	        	        }
	    		        
	    		        LogManager.log(TAG, "Number of bitrates: " + mAvailableBandwidths.length);
	    		        // The starting index depends on sorting and mFirstBitrateInPlaylist being
	    		        // set first.
	    		        mCurrentBitrate = calculateStartingBitrate();
	    		        
	    		        LogManager.log(TAG, "Playing bitrate: " + mAvailableBandwidths[mCurrentBitrate]);
	    		        
	    		        // The service receives the chosen bitrate value and answers with message 6
	    		        // once it is ready.
	    		        sendMessageToService(5, mAvailableBandwidths[mCurrentBitrate].getBitrate(), 0);
	        		}
	        		else
	        		{
	        			// The HTTP code maps through getErrorCode to the reported error.
	        			mLastHttpErrorCode = msg.arg2;
	        			mLastErrorCode = getErrorCode(mLastHttpErrorCode);

	        			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
	        		}
					break;
					
				case 6:
				    // Ready reply: arg1 -1 means failure, with the HTTP code in arg2.
				    LogManager.log(TAG, "Media service ready. Result: " + msg.arg1);
				    if (msg.arg1 != -1)
				    {
				        LogManager.log(TAG, "Service is started successfully. Calling play method");
				        mLastErrorCode = ERROR_SUCCESS;
				        
				        // 0 means a live stream, where arg2 holds the DVR length instead of the duration
				        if (msg.arg1 == 0)
				        {
				            mIsLiveStream = true;
				            mDuration = 0;
				            mDVRLength = msg.arg2;
				        }
				        else
				        {
				            mIsLiveStream = false;
				            mDuration = msg.arg2;
				            mDVRLength = 0;
				        }
				        
				        try
				        {
				            LogManager.log(TAG, "Starting playback");
				            mClosingPreviousSession = false;
				            // The closing flag is cleared just before the new data source, so
				            // errors from here on are reported.
				            mMediaPlayer.setDataSource(getMediaServerPath());
				            if (mAudioOnlyStream)
				            {
				                // Audio-only sessions play with no display attached.
				                mMediaPlayer.setDisplay(null);
				            }
				            else
				            {
				                mMediaPlayer.setDisplay(mVideoSurfaceHolder);
				            }
				            mMediaPlayer.setScreenOnWhilePlaying(true);
				            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				            // Preparation is asynchronous and completes in onPrepared, which
				            // starts playback.
				            mMediaPlayer.prepareAsync();
				        }
				        catch (Exception e)
				        {
				            LogManager.error(TAG, "error: " + e.getMessage());
				            mLastErrorCode = ERROR_RESOURCES_ISSUE;
				            fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
				        }
				    }
				    else
				    {
				        mLastHttpErrorCode = msg.arg2;
				        
				        // Codes 0, 200 and 206 mean no HTTP failure, so the error is reported as
				        // an unknown format instead.
				        if (mLastHttpErrorCode != 0 && mLastHttpErrorCode != 200 && mLastHttpErrorCode != 206)
				        {
				            mLastErrorCode = getErrorCode(mLastHttpErrorCode);
				        }
				        else
				        {
				            mLastErrorCode = ERROR_FORMAT_UNKNOWN;
				        }
				        
				        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
				        LogManager.error(TAG, "Failed to launch service");
				    }
				    break;
					
                case 11:
                    // Seek reply: for on-demand streams arg1 is the new offset in seconds, -1
                    // meaning none; live seeks keep their offset.
                    LogManager.log(TAG, "Seeking Result: " + msg.arg1);
                    
                    if (!isLive() && msg.arg1 != -1)
                    {
                        mSeekOffset = msg.arg1;
                    }
                    
                    try
                    {
                        // The player built in seek() is idle; reset keeps setDataSource legal.
                        mMediaPlayer.reset();
                        mClosingPreviousSession = false;
                        mMediaPlayer.setDataSource(getMediaServerPath());
                        if (mAudioOnlyStream)
                        {
                            mMediaPlayer.setDisplay(null);
                        }
                        else
                        {
                            mMediaPlayer.setDisplay(mVideoSurfaceHolder);                        
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.prepareAsync();
                    } 
                    catch (IllegalArgumentException e) 
                    {
                        e.printStackTrace();
                    } 
                    catch (IllegalStateException e) 
                    {
                        e.printStackTrace();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                    }
                    
                    break;   
					
				case 8:

				    // If we are seeking or switching bitrate at this moment, it's best to not consider this
				    // to identify the end of a rebuffering situation. Since a seek or bitrate switch will empty the 
				    // buffer momentarily, we have to wait to get more data
				    // in the buffers until considering this as a rebuffering end situation.
				    if (mIsSeeking || mIsSwitchingBitrate)
				    {
				        return;
				    }
				    
				    int buffersInMemory = msg.arg1;
					int buffersProcessed = msg.arg2;
					int buffersToDownload = msg.getData().getInt("BuffersToDownloadPositionKey");
					long lastPts = msg.getData().getLong("LastPtsPositionKey");
					
					if (mRebuffering)
					{
					    LogManager.log(TAG, "NotifyNumberOfPendingBuffers. In Memory: " + buffersInMemory + ". Processed: " + buffersProcessed +
    					        " (" + (buffersProcessed - mLastProcessedBuffers) + "). Total to download: " + buffersToDownload);
					}
					
					// A stall starts only when playback runs and the memory buffer is empty.
					if (!mRebuffering && isPlaying() && buffersInMemory == 0)
					{
						// lastPts is read as ticks of the 90 kHz MPEG clock, so dividing by 90000
						// gives seconds, shifted by the seek offset.
						long lPts  = mSeekOffset + (lastPts /90000);
						
						// On demand stalls when segments remain to download; live stalls when the
						// newest data is under 15 s ahead: with lPts 120 and position 110 the gap
						// of 10 counts as a stall.
						if ((!isLive() && buffersToDownload > 0) || (isLive() && (lPts - getCurrentStreamPosition()) < 15))
						{
							mLastRebufferEvent = new Date();
							mRebuffering = true;
							mLastProcessedBuffers = buffersProcessed;
							mRebuffersCount++;
							// The player pauses and the service stops downloading until the buffer
							// refills.
							mMediaPlayer.pause();
							fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
							LogManager.log(TAG, "Rebuffering starts. Buffers in Memory: " + buffersInMemory + ". Processed: " + buffersProcessed +
									". Total to download: " + buffersToDownload);
							sendMessageToService(12, 0, 0);
						}
					}
					else if (mRebuffering && buffersProcessed - mLastProcessedBuffers > 3)
					{
						// Ends once more than three buffers were processed since the stall: from a
						// baseline of 40, a count of 44 ends it and 43 does not.
						LogManager.log(TAG, "Finishing rebuffering situation");
						sendMessageToService(13, 0, 0);	
						Date stopEvent = new Date();
						// The millisecond difference is divided as a long, so whole seconds are
						// added.
						mRebufferingTime += (stopEvent.getTime() - mLastRebufferEvent.getTime()) / 1000;
						mRebuffering = false;
						mMediaPlayer.start();
						fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
					}
					break;

	            case 22: 
					// Playback error: arg1 is the HTTP code and arg2 the service's error kind.
					mLastHttpErrorCode = msg.arg1;
					
					// Kind -1 reports an unknown format, kind 6 leaves mLastErrorCode unchanged,
					// and any other kind maps the HTTP code.
					if (msg.arg2 == -1)
					{
					    mLastErrorCode = ERROR_FORMAT_UNKNOWN;
					}
					else if (msg.arg2 != 6)
					{
						mLastErrorCode = getErrorCode(mLastHttpErrorCode);						
					}
					
					LogManager.log(TAG, "Playback error message detected. Error: " + mLastErrorCode + ". Http error code: " + mLastHttpErrorCode);
                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
                    
					// If the error is different than "Not supported" we close the session
					if (msg.arg2 != 6)
                    {
                        stop();
                    }
                            
					break;					
	                
				case 20:
	                // Acknowledged with no action.
	                break;					
								
				default:
					// Unknown codes go to the default Handler behaviour.
					super.handleMessage(msg);
		    }
		}
	}	

	private boolean sendMessageToService(int msgType, int arg1, int arg2)
	{
		// Returns false only when the send throws RemoteException; replyTo lets the service answer
		// through IncomingHandler.
		boolean bRes = true;
		
		Message msgOwn = Message.obtain(null, msgType);
		msgOwn.arg1 = arg1;
		msgOwn.arg2 = arg2;
		msgOwn.replyTo = mMessenger;
                        
		try 
		{
			mService.send(msgOwn);
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
			
			bRes = false;
		}
		
		return bRes;
	}

	private String getMediaServerPath()
	{
		// With no format arguments this always returns RTSP_PATH unchanged.
		return String.format(RTSP_PATH);
	}

	private Handler mPlayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Progress tick: does nothing, and stops looping, once the player is gone.
				case MSG_PROGRESS:
					if (mMediaPlayer == null)
		    		{
						return;
		    		}
		    		
		    		if (isPlaying())
		    		{
		    		    // Request the latest position including the DVR offset
		    			VideoPlayerViewHardware.this.requestPositionFromService(); // asynchronous method
		    			// On-demand positions are pushed from here when they change; live
		    			// positions arrive through message 17.
		    			if (!isLive() && mLastReportedPosition != getCurrentStreamPosition())
		                {
		                    mLastReportedPosition = getCurrentStreamPosition();
		                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
		                }
		    			
		    			// If the player has started playing we may assume that the rebuffering time should finish
		    			if (mRebuffering)
		                {
		                    // Playback running while mRebuffering is still set means the stall is
		                    // over, so its time is added and listeners are told.
		                    Date stopEvent = new Date();
		                    mRebufferingTime += (stopEvent.getTime() - mLastRebufferEvent.getTime()) / 1000;
		                    mRebuffering = false;
		                    fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
		                    
		                    LogManager.log(TAG, "Out of rebuffering. Is this ok?");
		                }
		    		}
		    		
		    		// Re-posts itself, keeping the 500 ms loop alive while a player exists.
		    		msg = obtainMessage(MSG_PROGRESS);
		    		sendMessageDelayed(msg, 500);
		    		break;
		    		
				case MSG_LICENSE_TRIAL_EXPIRATION:
					// Fires event type 4 and stops the session, but only while a player exists.
					if (mMediaPlayer != null)
					{
					    fireEvent(4);
					    LogManager.error(TAG, "There was an error while playing the stream. Closing...");
					    stop();
					}
					break;
			}
		}
	};
	
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		// Latest buffering percentage from MediaPlayer, returned by getBufferingPercentage.
		mCurrentBufferingProgress = percent;
	}

	private void recoverPlayback()
	{		        
        // Rebuilds the player like a bitrate switch to restart a live stream that completed.
        mClosingPreviousSession = true;

        if (mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        initializeMediaPlayer();

        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
        
        // Like setBitrateToPlay, this sends the bitrate value of the current index.
        if (sendMessageToService(15, mAvailableBandwidths[mCurrentBitrate].getBitrate(), 0))
        {
           // The switch flag routes the next onPrepared through the END_REBUFFERING branch of
           // startVideoPlayback.
           mIsSwitchingBitrate = true;
        }
	}
	
	private int getErrorCode(int httpErrorCode)
	{
		int errorCode;
		
		// 403 maps to a security error, other 4xx and 5xx codes to a missing resource, and
		// everything else, including 0 and 200, to network unavailable; 404 gives
		// ERROR_NETWORK_RESOURCE_DONT_EXIST.
		if (httpErrorCode == 403)
		{
		    errorCode = ERROR_NETWORK_SECURITY_ISSUE;
		}
		else if (httpErrorCode >= 400 && httpErrorCode < 600)
		{
		    errorCode = ERROR_NETWORK_RESOURCE_DONT_EXIST;
		}
		else
		{
		    errorCode = ERROR_NETWORK_UNAVAILABLE;
		}
		
		return errorCode;
	}

	@Override
    public Boolean isBitrateSupported(int iBitrateIndex)
    {
        // Applies both checks regardless of the protection flags; out-of-range indexes are
        // unsupported.
        if (iBitrateIndex >= 0 && iBitrateIndex < mAvailableBandwidths.length)
        {
            VariantItem variant = mAvailableBandwidths[iBitrateIndex];
            return isBitrateVideoCodecSupported(variant) && isBitrateResolutionSupported(variant);
        }
        else
        {
            return false;
        }
    }

    private Boolean isBitrateResolutionSupported(VariantItem variant)
    {
        // If we aren't sure, we assume the video is OK
        if (mScreenDensity == 0 || variant.getHeight() == 0 || variant.getWidth() == 0)
        {
            return true;
        }

        // If hdpi or video resolution up to 800x600 then OK
        if (mScreenDensity == DisplayMetrics.DENSITY_HIGH || variant.getWidth() <= 800 && variant.getHeight() <= 600)
        {
            // High-density screens and videos up to 800x600 always pass.
            return true;
        }        
        else
        {
        	// The screen is turned to landscape before comparing: a 720x1280 screen becomes
        	// 1280x720, so a 1280x720 variant passes and 1920x1080 fails.
        	int landscapeWidth, landscapeHeight;
        	
        	// Compare against the screen size in landscape orientation
        	if(mMaxScreenWidth > mMaxScreenHeight)
        	{
        		landscapeWidth = mMaxScreenWidth;
        		landscapeHeight = mMaxScreenHeight;
        	}
        	else
        	{
        		landscapeWidth = mMaxScreenHeight;
        		landscapeHeight = mMaxScreenWidth;        		
        	}
        	
            if (variant.getWidth() <= landscapeWidth && variant.getHeight() <= landscapeHeight)
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }        
    }

    private Boolean isBitrateVideoCodecSupported(VariantItem variant)
    {
        // Only an empty profile or exactly "Baseline" passes.
        if (variant.getVideoProfile().length() > 0 && !variant.getVideoProfile().equals("Baseline"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
	@Override
	public void setAkamaiAlgorithmValue(int bitrate)
	{
		// Negative thresholds are ignored and the previous value is kept.
		if (bitrate >= 0)
		{
			mAkamaiStartingBitrate = bitrate;
		}
	}
	
	@Override
    public void mute() 
    {
       // Acts on the current player; each replacement reapplies the stored mute state in
       // initializeMediaPlayer.
       MuteHelper.mute(mMediaPlayer);
    }

    @Override
    public void unmute() 
    {
       MuteHelper.unmute(mMediaPlayer);
    }
    
    @Override
    public TrackGroupArray getAvailableAudioTracks(){
        // No audio track list is offered in this mode.
        return null;
    }

    @Override
    public void switchAudioTrack(int newAudioTrackIndex){
        
    }

    @Override
    public int getCurrentAudioTrackIndex(){
        return 0;
    }
    
    @Override
    public void setVideoBufferSize(int amountOfBuffersInQueue)
    {
    	Log.e(TAG, "The Buffer size is not modifiable for Hardware mode");
    }    	
 
   @Override
   public List<QualityLevel> getQualityLevels() {
       // Quality levels are not available in hardware mode; callers get
       // UnsupportedOperationException.
       throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewHardware.class.getSimpleName() + " mode");
   }

   @Override
   public void setQualityLevel(int index) {
       throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewHardware.class.getSimpleName() + " mode");
   }

   @Override
   public long toUTC(int relativeTime){
       // UTC conversion always returns 0 in this mode, in both directions.
       return 0;
   }

   @Override
   public long fromUTC(int absoluteTime){
       return 0;
   }
	
}
