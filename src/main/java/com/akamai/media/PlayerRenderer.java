/*
 * Connects a GLSurfaceView renderer to a native playback engine. GL callbacks drive frame
 * rendering and surface sizing, and the public control methods forward to native calls. A
 * self-reposting Handler polls native state every EVENTS_TIMER_PERIOD ms and turns state
 * transitions into events for the registered listeners. A listener can veto a load by returning
 * false, and resume() later continues that load. Unless audio-only is requested, playback waits
 * for a nonzero surface size. A second Handler shows or hides an optional progress view, and flags
 * such as mPlayingSent, mFinishSent and mError carry state between the poll loop and the control
 * methods.
 */
package com.akamai.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.akamai.media.elements.MediaResource;
import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;
import com.akamai.utils.LogManager;
import com.akamai.utils.NativeLibraryLoader;

import java.nio.ShortBuffer;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PlayerRenderer implements GLSurfaceView.Renderer, IMuteable {
	private static final String TAG = "PlayerRenderer";

	/**
	 * Delay in milliseconds between poll ticks of mEventsHandler; each tick posts the next one
	 * after this delay while the timer flag is set.
	 */
	private static int EVENTS_TIMER_PERIOD = 400;

	private CopyOnWriteArrayList<IPlayerEventsListener> mListeners;
	/**
	 * Set once STARTED has been fired for the current load. It gates position updates and stops
	 * STARTED firing again; playInternal clears it, and so do FINISHED and ERROR.
	 */
	private Boolean mPlayingSent = false;
	/**
	 * Starts true so the poll loop cannot fire FINISHED before any playback has started; it is
	 * cleared when STARTED fires.
	 */
	private Boolean mFinishSent = true;
	private AudioController mAudioController = new AudioController();
	private String mUrl = "";
	private int mFrameCount = 0;
	private long mFPS = 0;
	private long mAvgFPS = 0;
	private long mAvgFPSCount = 0;
	private long mStartTime = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mBuffering = false;
	private boolean mPendingPlay = false;
	private int mError = 0;
	/**
	 * Last whole-second position reported through POSITION_UPDATE; it is set to -1 when STARTED
	 * fires, so the first position after that is always reported.
	 */
	private int mLastTimeReported;
	private Date mInitPlaybackDate;
	/**
	 * -1 means no bitrate has been sampled yet, so the first sample is stored without firing
	 * SWITCH.
	 */
	private long mLastBitrate = -1;
	private boolean mSeekingPending = false;
	private int mSeekingPosition = 0;
	private boolean mStopped = false;
	private int mInitialPosition = -1;
	private boolean mAudioOnlyRequested = false;
	/**
	 * True when a listener returned false for LOAD_REQUESTED; resume() then starts the parked
	 * load, and the UI handler does not show the progress view for it.
	 */
	private boolean mLoadWasInterruptedByPlugin = false;
	private boolean mAnalyticsForceResume = false;
	private View mProgressBar = null;
	private boolean mIsLoading = false;
	/**
	 * Delayed stop or URL requests are applied by the poll loop only when the current load first
	 * reports playing, before STARTED is fired for it.
	 */
	private String mDelayedUrl = null;
	private boolean mDelayedAudioOnly = false;
	private int mDelayedPosition = 0;
	private boolean mDelayedStop = false;
	private Context mContext = null;
	private PlayerRenderer mThis;
	
	private MediaResource mediaResource;
	
	/**
	 * Field initializers, including both Handlers, run before this body, so startEventsTimer posts
	 * to an existing handler. The user agent reaches native code before any playback can start.
	 */
	public PlayerRenderer(Context ctx) {		
		super();
		this.mediaResource = null;
		mContext = ctx;
		mListeners = new CopyOnWriteArrayList<IPlayerEventsListener> ();
		mAudioController.InitializeAudioInterface();
		setUserAgent(getUserAgentString());
		startEventsTimer();
		mThis = this;
	}

	public void addEventsListener(IPlayerEventsListener listener) {
		mListeners.add(listener);
	}
	
	public void removeEventsListener(IPlayerEventsListener listener) {
		mListeners.remove(listener);
	}
		
	public void setMediaResource(MediaResource mediaResource) {
		this.mediaResource = mediaResource;
	}
	
	/**
	 * The UI message is queued only when a progress view is set. Listeners are then asked in
	 * order; && short-circuits, so after one returns false the later ones are not called and the
	 * result is false. With no listeners the result is true.
	 */
	public boolean fireEvent(int iEventType) {

		if( mProgressBar != null ){
			mUIEventsHandler.sendEmptyMessage(iEventType);
		}
		
		boolean bRes = true;
		for(IPlayerEventsListener listener : mListeners) {
			bRes = bRes && listener.onPlayerEvent(iEventType);
		}
		return bRes;
	}
	
	// This triggers changes in component's UI. It is always needed to run
	// something on main UI thread from native lib through an Handler
	private Handler mUIEventsHandler = new Handler() { 
	    // msg.what is the event type from fireEvent. Started, error and end-of-rebuffering hide
	    // the view; rebuffering start and load request show it. Resume hides it only when no seek
	    // is running, so the view stays up during a seek.
	    @Override 
	    public void handleMessage(Message msg) { 
	       Log.i(TAG,"SPINNER handleMessage: "+msg.what);
	       Log.i(TAG,"SPINNER isSeeking: "+isSeeking());
		   switch( msg.what ) {
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED: {
				   if( mProgressBar != null ) {
					   mProgressBar.setVisibility(View.GONE);
				   }
				   break;			   
			   }			   
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR: {
				   if( mProgressBar != null ) {
					   mProgressBar.setVisibility(View.GONE);
				   }
				   break;			   
			   }
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING: {
				   if( mProgressBar != null ) {
					   mProgressBar.setVisibility(View.VISIBLE);
				   }
				   break;			   
			   }
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING: {
				   if( mProgressBar != null ) {
					   mProgressBar.setVisibility(View.GONE);
				   }
				   break;			   
			   }
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED: {
				   // The message runs after it has been queued, so when playUrl runs on this
				   // handler's thread the veto flag already holds the listeners' result.
				   if( mProgressBar != null && !mLoadWasInterruptedByPlugin) {
					   mProgressBar.setVisibility(View.VISIBLE);
				   }
				   break;			   
			   }
			   case IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED: {
				   if( mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
					   if( !isSeeking() ){
						   mProgressBar.setVisibility(View.GONE);
					   }
				   }
				   break;			   
			   }
			   default: {
				   break;
			   }
		   }

		   // The progress view may have been cleared since the message was queued.
		   if( mProgressBar != null ) {
			   Log.i(TAG,"SPINNER mProgressBar.getVisibility: "+mProgressBar.getVisibility());
		   }

		   super.handleMessage(msg); 
	    } 
	}; 
	
	
	/**
	 * Same short-circuit rule as fireEvent, but nothing is posted to the UI handler.
	 */
	private boolean fireExtendedEvent(int iEventType, int arg1, int arg2) {
		boolean bRes = true;
		for(IPlayerEventsListener listener : mListeners) {
			bRes = bRes && listener.onPlayerExtendedEvent(iEventType, arg1, arg2);
		}
		return bRes;
	}
	
	// only for component internal use or in case android view must be shown/hidden programmatically
	public void setProgressBarControl(View v) {
		mProgressBar = v;
	}
	
	// only for component internal use or in case android view must be shown/hidden programmatically
	public View getProgressBarControl() {
		return mProgressBar;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// The check also passes at count 0, but the mFrameCount > 1 guard skips measuring there
		// and only restarts the clock. The next measurement comes at 15.
		if (mFrameCount % 15 == 0) {
            // Do not compute initially
            if (mFrameCount > 1) {
                float time = System.currentTimeMillis() - mStartTime;
                // Count is 15 here, so 14 intervals are timed. For example, 500 ms gives 500/14 ≈
                // 35.7 ms per frame, about 28 fps. The time > 0 guard avoids dividing by zero
                // time.
                if (time > 0.0f) mFPS = (long)(1000.0f / (time / ((float)mFrameCount-1.0f)));
                // Running sum of samples; getAvgFPS divides it by mAvgFPSCount.
                mAvgFPS += mFPS;
                ++mAvgFPSCount;
            }
            mFrameCount = 0;
            mStartTime = System.currentTimeMillis();
        }
        
        renderFrame();
        
        ++mFrameCount;
	}    
 
    /**
     * Clears any seek state from the previous load and records the request before asking
     * listeners. mIsLoading is set even when a listener vetoes, and the load then waits for
     * resume().
     */
    public void playUrl(String sInUrl, boolean audioOnly, final int position) {
    	mIsLoading = true;
    	mUrl = sInUrl;
    	mSeekingPending = false;
    	mSeekingPosition = 0;
    	mInitialPosition = position;
    	mAudioOnlyRequested = audioOnly;
    	mStopped = false;
    	
    	mLoadWasInterruptedByPlugin =  !fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOAD_REQUESTED);
    	 
    	if( !mLoadWasInterruptedByPlugin ) {    	    	    	    	   
    		requestPlaybackStart();
    	}
    }

	private void requestPlaybackStart() {        
    	// Audio-only needs no surface. Otherwise both dimensions must be nonzero, or the start is
    	// parked in mPendingPlay for onSurfaceChanged.
    	if( mAudioOnlyRequested || (mWidth != 0 && mHeight != 0) )
    	{
    		playInternal(mWidth, mHeight, mUrl, mInitialPosition);
    	}
    	else
    	{ 
    		// must have an onEventSurface event!    	
    		mPendingPlay = true;
    	}    	
    }
    
    private void playInternal(final int iWidth, final int iHeight, final String sInUrl, final int position) {
        Log.d(TAG,"playInternal() " + sInUrl);
                    
        // stop() sets mUrl to "", so a pending play after stop starts nothing and fires no
        // LOADING.
        if( sInUrl.length() > 0 ) {
        	
        	fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_LOADING);
	        initPlayerEngine(iWidth, iHeight, sInUrl, position);
	        // Clearing these re-arms the poll loop to detect either playing or error for the new
	        // load.
	        mPlayingSent = false;
	        mError = 0;
        }
        
    }
    
    //////////////////////////////// OVERRIDDEN METHODS FROM GLSurfaceView.Renderer ///////////////////////////////////////
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	Log.d(TAG,"Surface Change!");
    	
    	if( mWidth != width || mHeight != height ) {
        	mWidth = width;
    		mHeight = height;
    	}
    	
    	// A pending play consumes the flag and starts the engine at the new size. Otherwise the
    	// native engine is resized. SIZE_CHANGE fires in both cases.
    	if( mPendingPlay ) { 
    		mPendingPlay = false;
    		playInternal(mWidth, mHeight, mUrl, mInitialPosition);    		    		    		
    	} else {   
    		Log.d(TAG,"Updating surface");
    		// Calls the native two-argument overload, not this GL callback.
    		PlayerRenderer.this.onSurfaceChanged(width, height);
    	}
       
    	fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SIZE_CHANGE);
    }
       
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Not implemented yet
    }
 
    public void pause() {
    	// The native command is a toggle, so checking the state first keeps a second pause from
    	// resuming playback.
    	if( !isPaused() ) {
    		togglePauseCommand();
    		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_PAUSE_REQUESTED);
    	}
    }
    
    public void resume() {
    	// A vetoed load takes priority over unpausing; it is restarted from the stored URL,
    	// position and audio-only flag.
    	if( mLoadWasInterruptedByPlugin ) {
    		LogManager.log("AkamaiPlayer", "Calling resume after plugin paused load request. Intializing playback...");
    		
    		mLoadWasInterruptedByPlugin = false;
    		requestPlaybackStart();
    		
    	} else if( isPaused() ) {
    		togglePauseCommand();
    		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_RESUME_REQUESTED);
    	}
    }
    
    public void stop() {
    	mUrl = "";
    	Log.d(TAG,"stop - Url reset");
        terminatePlayerEngine();
        mIsLoading = false;
        // mStopped lets the next poll tick fire FINISHED, but only if STARTED had cleared
        // mFinishSent.
        mStopped = true;
        fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STOP_PLAYING);
    }
    
    public Date getTimePositionAsDate() {
    	if(mInitPlaybackDate==null) return null;
    	
    	Date res = new Date();
    	// The cast applies before the multiply, so fractions are dropped. With a position of 90.7
    	// s the result is the start time plus 90 000 ms. This returns null until STARTED has
    	// fired.
    	res.setTime(mInitPlaybackDate.getTime() + (long)getTimePosition() * 1000);
    	    	
    	return res; 
    }

    public void seekInternal(int newPos, int relPos) {
    	// The start event goes through fireEvent, while completion is reported by the poll loop
    	// through fireExtendedEvent. That happens once isSeeking is false, passing
    	// mSeekingPosition as arg1.
    	fireEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_STARTED);
    	seek(newPos, relPos);
    	mSeekingPending = true;
    	mSeekingPosition = newPos;
    }
    
    //////////////////////////////// PLAYER ENGINE NATIVE CLASS WRAPPERS /////////////////////////////////////////    
    protected native int initPlayerEngine(int width, int height, String url, int pos);
    protected native int renderFrame();
    public native int terminatePlayerEngine();
    /**
     * Overload used by the GL callback to pass surface sizes to the engine.
     */
    public native void onSurfaceChanged(int width, int height);     
    
    /**
     * Native state flips on every call; pause() and resume() guard it with isPaused().
     */
    public native void togglePauseCommand();
    public native void toggleFullscreen();
    
    public native void seek(int newPos, int relPos);
    public native void captureFrame(ShortBuffer b, int scale, int compressLevel);
    public native void switchBitrateUp();
    public native void switchBitrateDown();
    public native void seekToLive();
    
    public native void clearRenderBuffer();
    
    public native boolean isFinished();
    public native boolean isPlaying();
    public native boolean isSeeking();
    public native boolean isError();
    public native boolean isAudioOnly();
    public native boolean isPaused();
    public native boolean isRebuffering();
    public native boolean isFullScreen();
    public native boolean isLive();
    
    public native void setManualSwithing(boolean enabled);
    public native void setRebufferingMode(int rebufferMode);
    public native void setVideoQuality(int quality);
    public native void setAvoidAudioOnlyStreams(boolean bEnable);    
    public native void setRebufferingSize(int sizeMs);
    public native void setDropFrames(boolean bEnable);
    public native void setNetSessionMode(int netSessionMode);
    public native void setLogEnabled(boolean enable);
    public native void setUseBufferingWhenStarting(boolean bEnable); // On/Off buffering when starting
    public native void setMaxBitrate(long bitrate);			 // Maximum video bitrate to use while playing
    public native void setBitrateToPlay(int bitrate);
    public native void setAdjustTimestamps(boolean bAdjust);
    public native void setDisableDynamicAudioFeature(boolean bDisable);

    public native void setDropWrongTimestampPacketsMode(int mode);
    public native void setDefaultAudioConfig(int mode,int value);
    public native void setUseMultiThread(boolean bEnable); // On/Off multithread logic for internal player engine functions

    public native double getTimePosition();

    public native String getStreamsInfo();
    
    public native int getVideoWidth();
    public native int getVideoHeight();
    
    public native int getDuration();
    
    public native int getCurrentBitrate();

    public native double getBufferingPercentage( );
    
    public native int getBitratesSwitchesUp( );   		
    public native int getBitratesSwitchesDown( );
    
    public native int getRebuffers( );
	public native double getRebufferingTime( );

	public native int getBytesLoaded( );
	public native double getEncodedFPS();

	public native String getProtocol( );

	public native String getServerIp( );
	public native int getServerPort( );

    public native void setHLSStartingAlgorithm(int iHLSStartingAlgorithm);
    public native void setAkamaiAlgorithmValue(int iValue);
    public native int getLastHttpErrorCode();
    public native String getNativeComponentVersion();
    public native int getLastMeasuredBandwidth();
    public native long getDVRLength();
    
	public native int getBitratesCount();    			
    public native int getBitrateByIndex(int iIndex);
    public native int getIndexByBitrate(int iBitrate);
   
    public native int getLastErrorCode();
	
    ///////////////////// PUBLIC METHODS TO RETRIEVE STATISTICS FROM THE PLAYER ///////////////////////////    
    public long getFPS() {
    	return mFPS;
    }
    
    public long getAvgFPS() {
    	// With no samples yet this returns 0 instead of dividing by zero; integer division
    	// truncates the average.
    	if( mAvgFPSCount == 0 ) return 0;
    	return (mAvgFPS/mAvgFPSCount);
    }
    
	private String getUserAgentString() {
		// Built from the OS release, device name and CPU ABI, and sent to native code by the
		// constructor.
		String userAgent = String.format("Android SDK SW (%s; %s; %s; %s)", "6.111.e8",
				Build.VERSION.RELEASE, Build.DEVICE, Build.CPU_ABI);
		
		return userAgent;
	}
	
	public native void setUserAgent(String userAgent);
	
	private boolean mEventsTimerActived = false;
	private void startEventsTimer() {
		
		synchronized(this) {
			// The synchronized flag check stops a second message chain from being posted, which
			// would double the tick rate.
			if(!mEventsTimerActived) {
				mEventsHandler.sendEmptyMessageDelayed(0, EVENTS_TIMER_PERIOD);
				mEventsTimerActived = true;
			}
		}
	}
	
	private void stopEventsTimer() {
		
		synchronized(this) {
			// Only clears the flag; a message already queued still runs once and then does not
			// post again.
			mEventsTimerActived = false;
		}
	}
	
	/**
	 * Order per tick: finish after stop, position update, then finish, start or error detection,
	 * rebuffer edges, seek completion, bitrate switch, and finally the repost.
	 */
	private Handler mEventsHandler = new Handler() { 
	    @Override 
	    public void handleMessage(Message msg) {
	    	long currentBitrate = -1;
	    	
    		if( mStopped && !mFinishSent ) {
    			mPlayingSent=false;
        		mFinishSent=true;
        		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
    		}
    		
	    	if( mPlayingSent && !isFinished() && !isPaused() ) {
	    		int timePos = (int)getTimePosition();  
	    		if( mLastTimeReported != timePos ) {
	    			// A drop from a value above 1 to exactly 1 is treated as a timestamp reset and
	    			// not reported. For example, last 42 then 1 is skipped, and a following 2 is
	    			// reported because it differs from 42.
	    			if( mLastTimeReported > 1 && timePos==1 ) {
	    				Log.d(TAG,"PTS disadjusment while switching");
	    			} else {	    			
	    				mLastTimeReported = timePos;
	    				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_POSITION_UPDATE);
	    			}
	    		} 	    		
	    	}
	    	
	    	// Because this is else-if, a tick that fires FINISHED skips start and error detection.
	    	if( isFinished() && !mFinishSent ) {
        		mPlayingSent=false;
        		mFinishSent=true;	    		
        		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_FINISHED);
        		
        	} else if( !mPlayingSent && (mError == 0) ) {
        		if( isPlaying() ){
        			// Applied the first time the current load reports playing. The delayed request
        			// replaces that load, and no STARTED is fired for it.
        			if( mDelayedStop ) {
        				stop();
        				mDelayedStop = false;
        			}
        			else if( mDelayedUrl != null )
        			{ 
        				playUrl(mDelayedUrl, mDelayedAudioOnly, mDelayedPosition);
        				mDelayedUrl = null;
        			} else {
	        			mPlayingSent=true;
	        			mIsLoading = false;
	        			mFinishSent = false;
	        			// Re-sends the current surface size to the engine once playback is
	        			// running.
	        			PlayerRenderer.this.onSurfaceChanged(mWidth, mHeight);
	        			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_STARTED);
	        			mInitPlaybackDate = new Date();
	        			mLastTimeReported = -1;
        			}
        		} else
        		{ 
        			if( isError() ) {
        				mError = 1;
        				mIsLoading = false;
        				mPlayingSent=false;
        				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ERROR);
        			}
        		}
        	}
        	
        	// mBuffering makes the rebuffer events edge-triggered, so each start or end fires once
        	// per transition.
        	if( isRebuffering() ) {
        		if( !mBuffering ) {
        			mBuffering = true;
        			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_START_REBUFFERING);
        		}
        	} else
        	{
        		if( mBuffering ) {
        			mBuffering = false;
        			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_END_REBUFFERING);
        		}
        	}
        	
        	// Fires only for seeks issued through seekInternal, once the native engine stops
        	// reporting a seek.
        	if(mSeekingPending && !isSeeking()) {
        		fireExtendedEvent(IPlayerEventsListener.PLAYER_EXTENDED_EVENT_SEEKING_SUCCEDEED, mSeekingPosition, 0);
        		mSeekingPending = false;
        		mSeekingPosition = 0;	        		
        	}
        	
        	currentBitrate = getCurrentBitrate();
        	// The first sample only primes mLastBitrate; after that, each change fires SWITCH
        	// once.
        	if(mLastBitrate == -1) {
        		mLastBitrate = currentBitrate;
        	}
        	else if(mLastBitrate != currentBitrate) {
        		mLastBitrate = currentBitrate;
        		fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH);
        	} 
        	
        	// The loop ends quietly after stopEventsTimer, because no further message is posted.
        	if(mEventsTimerActived) {
        		mEventsHandler.sendEmptyMessageDelayed(0, EVENTS_TIMER_PERIOD);
        	}
	    } 
	};
	
	static {
		// Runs at class initialization, so the library is loaded before any native method can be
		// called.
		NativeLibraryLoader.load("android_player", "PlayerRenderer");
	}

	public void onDestroy() {
		// Stops only the poll loop; the native engine is not terminated here.
		stopEventsTimer();
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * The last call wins and cancels any delayed stop; the poll loop applies it and then clears
	 * it.
	 */
	public void delayedPlayback(String url, boolean audioOnly, int position) {
		mDelayedUrl = url;
		mDelayedAudioOnly = audioOnly;
		mDelayedPosition = position;
		mDelayedStop = false;	
	}
	
	public void delayedStop() {
		// Cancels any delayed URL, so whichever of delayedPlayback and delayedStop is called last
		// decides the outcome.
		mDelayedUrl = null;		
		mDelayedStop = true;
	}

	@Override
	public void mute() {
		// Muting is delegated to MuteHelper, which acts on this renderer's own audio controller.
		MuteHelper.mute(mAudioController);
		
	}
    
	@Override
	public void unmute() {
		MuteHelper.unmute(mAudioController);
		
	}

	@Override
	public void setVolume(float volume) {
	}

}
