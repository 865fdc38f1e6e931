package com.akamai.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import com.akamai.exoplayer2.source.TrackGroupArray;
import com.akamai.media.elements.MediaResource;
import com.akamai.media.elements.QualityLevel;
import com.akamai.media.mute.MuteHelper;
import com.akamai.media.octoshape.OctoSystemBuilder;
import com.akamai.media.octoshape.OctoshapeAdapter;
import com.akamai.utils.LicenseManager;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Date;
import java.util.List;

/**
 * This class extends VideoPlayerView and implements the functionality designed to use
 * the software decoding player
 * 
 */
public class VideoPlayerViewSoftware extends VideoPlayerView 	
{	
	private Object mLock = new Object();
	
	private PlayerRenderer mPlayerRenderer;	

	/** 
	 * Constructors
	 */
	public VideoPlayerViewSoftware(Context context) {
		super(context);
	}

	public VideoPlayerViewSoftware(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}


	/**
	 * This method initializes the player with a custom class derived from GLSurfaceView
	 * that will be used to show the video on the screen
	 */
	@Override
	protected void initialize(Context context)
	{
		super.initialize(context);


		/*
		 * Setup the context, choose 16bit EGL config, and set the renderer.
		 */
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		setDebugFlags(0);

		// The renderer is created and attached before any other method uses mPlayerRenderer.
		mPlayerRenderer = new PlayerRenderer(mContext);
		setRenderer(mPlayerRenderer);		
		mLicenseManager = new LicenseManager(context);
		// Set the mute state if it exists
		MuteHelper.setCurrentMuteState(this);
	}




	/**
	 *  Standard method overloading - please see VideoPlayerView on how to start any playing stream 
	 */
	public void play(MediaResource resource, int position) {							
		super.play(resource, position);
		// The resource is stored here as well as passed to super, because playUrlInternal and the
		// delivery mode checks read mMediaResource.
		mMediaResource = resource;
		// Instruct native layer to open a URL	

		playUrlInternal(false, position);

	}

	@Override
	public void playAudio(MediaResource resource, int position) {
		// Same path as play, but with the audio only flag set.
		super.playAudio(resource, position);
		mMediaResource = resource;
		playUrlInternal(true, position);

	}

	/**
	 *  Standard method
	 */
	@Override
	public void stop() {		
		// Stop and playContent share this lock, so a stop cannot interleave with a playback start
		// and each sees the same loading state.
		synchronized (mLock) {
			// While the renderer is still loading, the stop is queued on the renderer instead of
			// being applied at once.
			if(mPlayerRenderer.isLoading())
			{
				Log.d("Android SDK SW", "Media is loading: delaying stop");
				mPlayerRenderer.delayedStop();				
			}
			else
			{
				mPlayerRenderer.stop();	
			}
			if(mDebuggingActive)
			{
				postDebugData();	
			}		
			// The abort request is issued on every stop, whatever the delivery mode.
			OctoSystemBuilder.requestPlayAbort();
		}
	}	

	/**
	 * Standard method override
	 */
	@Override
	public void pause() {
		mPlayerRenderer.pause();
	}

	@Override
	public void resume() {
		mPlayerRenderer.resume();
	}


	/**
	 * Seek to the time required
	 */
	@Override 
	public void seek(int newPositionInSeconds) {
		Log.d("playUrl", "seek:  "+newPositionInSeconds);
		if(isLive()){

			// In live mode a requested position larger than the DVR window is ignored rather than
			// clamped.
			long iDuration = getDVRLength(); // in seconds
			if(newPositionInSeconds > iDuration) {
				return;
			}

			// Live positions are passed to the renderer as negative offsets
			newPositionInSeconds = -newPositionInSeconds;

		} else{
			// For on-demand content the seek is dropped when the target, or the current position,
			// is beyond the stream duration.
			int iDuration = getStreamDuration();
			int position = getCurrentStreamPosition();			
			if(newPositionInSeconds > iDuration || position> iDuration)
			{
				Log.d("playUrl", "Seeking error (" + newPositionInSeconds +"): Duration: " + iDuration + ", position: "+position);
				return;
			}
		}

		// Live targets reach the renderer negated, so a request of 30 on a live stream arrives as
		// -30.
		mPlayerRenderer.seekInternal(newPositionInSeconds, 0);

	}

	@Override
	public void seekToLive(){

		Log.d("playUrl", "seek to live!!!");
		mPlayerRenderer.seekToLive();
	}

	/**
	 * Switch to the next or previous bitrate
	 */
	@Override
	public void switchBitrateUp() throws Exception {
		mPlayerRenderer.switchBitrateUp();
		// Event 7 is fired after every manual switch, up or down.
		mPlayerRenderer.fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH_REQUESTED);
	}

	@Override
	public void switchBitrateDown() throws Exception {
		mPlayerRenderer.switchBitrateDown();
		mPlayerRenderer.fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_SWITCH_REQUESTED);
	}

	/**
	 * Set the max bitrate
	 */
	@Override
	public void setMaxBitrate(int iInMaxBitrate) {
		mPlayerRenderer.setMaxBitrate(iInMaxBitrate);	
	}

	/**
	 * Jump to a specific bitrate
	 */
	@Override
	public void setBitrateToPlay(int iInValue) throws Exception{
		mPlayerRenderer.setBitrateToPlay(iInValue);		
	}

	/**
	 * Not used for software decoding
	 */
	@Override
	public void setStartingBitrateIndex(int iIndex) {

	}

	/**
	 * Get the total number of bitrates contained in this stream
	 */
	@Override
	public int getBitratesCount() {
		return mPlayerRenderer.getBitratesCount();
	}

	/**
	 * Retrieve bitrate when given the index 0..n-1
	 */
	@Override
	public int getBitrateByIndex(int iInIndex) {
		return mPlayerRenderer.getBitrateByIndex(iInIndex);
	}

	/**
	 * Get the bitrate position when supplied bitrate
	 */
	@Override
	public int getIndexByBitrate(int iInBitrate) {
		return mPlayerRenderer.getIndexByBitrate(iInBitrate);
	}


	/**
	 * Player states
	 */
	@Override
	public boolean isPlaying()
	{
		return mPlayerRenderer.isPlaying();
	}

	@Override
	public boolean isPaused() {	
		return mPlayerRenderer.isPaused();
	}

	@Override
	public boolean isError() {	
		return mPlayerRenderer.isError();	
	}	

	@Override
	public boolean isFinished() {
		return mPlayerRenderer.isFinished();
	}

	@Override
	public boolean isSeeking() {
		return mPlayerRenderer.isSeeking();
	}	

	@Override
	public boolean isAudioOnly() {	
		return mPlayerRenderer.isAudioOnly();
	}


	@Override
	public boolean isFullScreen() {
		return mPlayerRenderer.isFullScreen();
	}


	@Override
	public boolean isLive() {		
		// For delivery mode 1 the live flag comes from the octoshape stream, once it is set, not
		// from the renderer; mMediaResource must already be set by play or playAudio.
		if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE && mMediaResource.getOctoshapeStream() != null) {
			return mMediaResource.getOctoshapeStream().isLive;
		}
		return mPlayerRenderer.isLive();
	}

	@Override
	public int getCurrentStreamPosition() {
		double time = mPlayerRenderer.getTimePosition();
		// Truncates fractional seconds, so 12.9 seconds is reported as 12.
		return (int)time;
	}

	@Override
	public long getCurrentStreamPositionMS() {
		double time = mPlayerRenderer.getTimePosition();
		// Example: 12.3456 seconds gives 12345 ms.
		return (long)(time*1000.0);
	}

	@Override
	public Date getCurrentStreamPositionAsDate() {
		return mPlayerRenderer.getTimePositionAsDate();
	}

	@Override
	public int getPositionInDVR(){
		if( isLive() != true)
			return 0;

		Date currentPtsDate = getCurrentStreamPositionAsDate();
		// With no frame timestamp there is no position to compute, so the start of the window is
		// reported as 0.
		if(currentPtsDate == null)
			return 0;

		Date currentTime = new Date();		
		long dateDifferenceInSeconds = (currentTime.getTime() - currentPtsDate.getTime())/1000;

		// Elapsed seconds between now and the current frame's timestamp, subtracted from the DVR
		// window and truncated down to a multiple of 10 by the integer division. Example: a DVR
		// length of 3600 with the frame 125 seconds behind the clock gives (3600 - 125) / 10 * 10
		// = 3470.
		return (int)((getDVRLength() -  dateDifferenceInSeconds)/10) * 10;
	}

	@Override
	public long getDVRLength() {
		return mPlayerRenderer.getDVRLength();
	}


	@Override
	public void setAdjustTimestamps(boolean value){
		mPlayerRenderer.setAdjustTimestamps(value);
	}

	@Override
	public void setDisableDynamicAudioFeature(boolean value)
	{
		mPlayerRenderer.setDisableDynamicAudioFeature(value);
	}

	@Override
	public void setDropWrongTimestampPacketsMode(int iInValue){
		mPlayerRenderer.setDropWrongTimestampPacketsMode(iInValue);
	}

	/**
	 * Standard Google activity method override!
	 * Destroy player and shutdown all related systems
	 */
	@Override
	public void onDestroy() {		
		super.onDestroy();

		// The octoshape service is shut down only for delivery mode 1.
		if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE) {
			octoAdapter.shutdownOctoshapeService();	
		}

		mPlayerRenderer.onDestroy();
		// The context reference is cleared after the renderer is destroyed.
		mContext = null;
	}

	/**
	 * Retrieve native internal information containing video and audio info
	 */
	@Override
	public String getStreamsInfo() {	
		return mPlayerRenderer.getStreamsInfo();
	}

	@Override
	public int getVideoWidth() {	
		return mPlayerRenderer.getVideoWidth();	
	}

	@Override
	public int getVideoHeight() {
		return mPlayerRenderer.getVideoHeight();	
	}

	@Override
	public int getStreamDuration() {
		// For delivery mode 1 the duration comes from the octoshape stream, once it is set, cast
		// to int.
		if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE && mMediaResource.getOctoshapeStream() != null) {
			return (int) mMediaResource.getOctoshapeStream().getOsaDuration();
		}
		return mPlayerRenderer.getDuration();
	}

	@Override
	public long getCurrentBitrate() {		
		return mPlayerRenderer.getCurrentBitrate();
	}

	@Override
	public void setFullScreenMode(int mode) {
		// Mode 1 leaves full screen, and any other value enters it.
		if(mode == FULLSCREEN_MODE_NONE){
			setFullScreen(false);
		} else {
			setFullScreen(true);
		}
	}

	@Override
	public void setFullScreen(boolean bInFullScreen)
	{
		// The renderer only toggles, so it is called just when the requested state differs from
		// the current one.
		if((bInFullScreen == true && isFullScreen() == false) )
		{
			mPlayerRenderer.toggleFullscreen();
		}
		else if(bInFullScreen == false && isFullScreen() == true)
		{
			mPlayerRenderer.toggleFullscreen();
		}
	}


	@Override
	public int getBufferingPercentage() {
		return (int)mPlayerRenderer.getBufferingPercentage();	    
	}


	@Override
	public void setRebufferingMode(int iInMode) {
		mPlayerRenderer.setRebufferingMode(iInMode);
	}


	@Override
	public void setRebufferingSize(int iInRebufferSize) {
		mPlayerRenderer.setRebufferingSize(iInRebufferSize);
	}


	@Override
	public void addEventsListener(IPlayerEventsListener listener) {
		// A null listener is logged and never registered.
		if(listener != null)
		{
			mPlayerRenderer.addEventsListener(listener);
		}
		else
		{
			Log.e("VideoPlayerViewSoftware", "IPlayerEventsListener Error: Listener cannot be null");
		}

	}


	@Override
	public void removeEventsListener(IPlayerEventsListener listener) {
		mPlayerRenderer.removeEventsListener(listener);		
	}


	@Override
	public int getBitratesSwitchesUp() {
		return mPlayerRenderer.getBitratesSwitchesUp();
	}


	@Override
	public int getBitratesSwitchesDown() {
		return mPlayerRenderer.getBitratesSwitchesDown();
	}


	@Override
	public int getRebuffers() {
		return mPlayerRenderer.getRebuffers();
	}


	@Override
	public double getRebufferingTime() {
		return mPlayerRenderer.getRebufferingTime();
	}


	@Override
	public float getFPS() {
		return mPlayerRenderer.getFPS();
	}


	@Override
	public float getAvgFPS() {
		return mPlayerRenderer.getAvgFPS();
	}


	@Override
	public float getEncodedFPS() {
		return (float) mPlayerRenderer.getEncodedFPS();
	}


	@Override
	public int getLastMeasuredBandwidth() {
		return mPlayerRenderer.getLastMeasuredBandwidth();
	}


	@Override
	public void onResume() {		
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void setDropFrames(boolean value) {
		mPlayerRenderer.setDropFrames(value);
	}


	@Override
	public void setVideoQuality(int iInQuality) {		
		mPlayerRenderer.setVideoQuality(iInQuality);
	}


	@Override
	public void setAvoidAudioOnlyStreams(boolean bInValue) {
		mPlayerRenderer.setAvoidAudioOnlyStreams(bInValue);
	}


	@Override
	public void setUseBufferingWhenStarting(boolean value) {		
		mPlayerRenderer.setUseBufferingWhenStarting(value);
	}


	@Override
	public void setHLSStartingAlgorithm(int mode) {
		mPlayerRenderer.setHLSStartingAlgorithm(mode);
	}


	@Override
	public void setUseMultiThread(boolean value) {
		mPlayerRenderer.setUseMultiThread(value);
	}

	@Override
	public void setManualSwitching(boolean bInValue) {
		mPlayerRenderer.setManualSwithing(bInValue);
	}


	@Override
	public long getBytesLoaded() {		
		return mPlayerRenderer.getBytesLoaded();		
	}


	@Override
	public String about() {	
		return "This software uses source code of FFmpeg licensed under the LGPLv3 and its source code can be downloaded from the following url: ";
	}


	@Override
	public String getVersionDescription() {		
		return "Java Lib Version: 6.111.e8 - Native Library Version: "+ mPlayerRenderer.getNativeComponentVersion();
	}



	@Override
	public void setDefaultAudioConfig(int sample_rate, int channels) {		
		mPlayerRenderer.setDefaultAudioConfig(sample_rate, channels);
	}

	/**
	 * Capture the current video frame
	 * @param iInCaptureWidth width of the returned bitmap
	 * @param iInCaptureHeight height of the returned bitmap
	 * @return the captured bitmap, or null if there is no video size
	 */
	public Bitmap captureFrame(int iInCaptureWidth, int iInCaptureHeight) {

		Bitmap _captureBitmap = null;
		Bitmap resampledBitmap = null;

		int w = mPlayerRenderer.getVideoWidth();
		int h = mPlayerRenderer.getVideoHeight();
		// Returns null while the video size is unknown or zero.
		if( w <=0 || h <= 0)
			return null;

		_captureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// Two bytes per pixel to match RGB_565, so a 640 by 360 frame needs 640 * 360 * 2 = 460800
		// bytes.
		ShortBuffer capturedPixelsBuffer = ByteBuffer.allocateDirect(w * h * 2).asShortBuffer();

		if(_captureBitmap !=null && capturedPixelsBuffer != null){

			mPlayerRenderer.captureFrame(capturedPixelsBuffer, w, h);
			// The renderer fills the buffer, and the buffer is then copied into the bitmap at the
			// decoded size before scaling.
			_captureBitmap.copyPixelsFromBuffer(capturedPixelsBuffer);

			resampledBitmap = getResizedBitmap(_captureBitmap, iInCaptureWidth, iInCaptureHeight);
		}

		return resampledBitmap;
	}


	/**
	 * Method to start the pipeline, first initializing octoshape when its stream is not ready yet
	 * @param audioOnly Playing AudioOnly or not
	 * @param position starting position
	 */
	private void playUrlInternal(final boolean audioOnly, final int position)
	{
		// With delivery mode 1 and no octoshape stream yet, playback starts from the extractor
		// callback once it is ready; in every other case it starts right away.
		if (mMediaResource.getDeliveryMode() == VideoPlayerContainer.DELIVERY_MODE_OCTOSHAPE && mMediaResource.getOctoshapeStream() == null) {

			octoAdapter.initExtractor(osb, this, new OctoshapeAdapter.OctoshapeActions() {
				@Override
				public void playOctoURL() {					
					// Runs from the adapter callback, with the same audio flag and position
					// captured from the original call.
					playContent(audioOnly, position);        	
				}				
			});
		} else {	//pass through and initiate regular process
			playContent(audioOnly, position);  
		}

	}
	
	/**
	 * Internal method that starts playback, or delays it while the renderer is still loading
	 * 
	 * @param audioOnly Playing AudioOnly or not
	 * @param position starting position
	 */
	private void playContent(boolean audioOnly, int position)
	{
		// The loading check and the playUrl or delayedPlayback call run under the same lock as
		// stop.
		synchronized (mLock) {
			Log.d("AkamaiPlayer", "Android SDK 6.111.e8. Url: " + mMediaResource.getResourceUrl());
			Log.d("AkamaiPlayer", "Using Software Decoding Module");
			// Check if we are delaying because the player is busy.	
			if(mPlayerRenderer.isLoading())
			{
				Log.d("Android SDK SW", "Media is loading: delaying playback");
				// While loading, the URL, audio flag and position are handed over as a deferred
				// request; the license check and the resets below are not run on this path.
				mPlayerRenderer.delayedPlayback(mMediaResource.getResourceUrl(), audioOnly, position);
			}
			else
			{
				//Here we should check the license type
				if(!mLicenseManager.isLicenseValid(mLicense))
				{
					return;
				}

				// The last playing position is reset before a new URL is opened.
				mLastPlayingPosition = -1;
				mPlayerRenderer.playUrl(mMediaResource.getResourceUrl(), audioOnly, position);				
				mResumingAfterActivityResume = false;
			}
		}
	}

	private Bitmap getResizedBitmap(Bitmap bm, int desiredWidth, int desiredHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Separate horizontal and vertical factors, so the aspect ratio is not kept. Example: 1280
		// by 720 scaled to 320 by 320 gives 0.25 and about 0.444.
		float scaleWidth = ((float) desiredWidth) / width;
		float scaleHeight = ((float) desiredHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);


		return resizedBitmap;
	}

	@Override
	public Boolean isBitrateSupported(int iBitrateIndex) {
		// Every index is reported as supported, with no range check.
		return true;
	}

	@Override
	public void clearRenderBuffer() {
		mPlayerRenderer.clearRenderBuffer();
	}

	@Override
	public long getLastPTS(){	
		return 0;
	}

	@Override
	public void setForceFormatChange(boolean value) {
		//Nothing to do here...
	}
	@Override
	public void setAkamaiAlgorithmValue(int value)
	{
		// Negative values are ignored and never reach the renderer.
		if(value >= 0){
			this.mPlayerRenderer.setAkamaiAlgorithmValue(value);
		}
	}	

	@Override
	public void setNetSessionMode(int mode) {
		mPlayerRenderer.setNetSessionMode(mode);
	}

	@Override
	public void mute() {
		MuteHelper.mute(mPlayerRenderer);
	}

	@Override
	public void unmute() {
		MuteHelper.unmute(mPlayerRenderer);
	}	

	@Override
	public void setHardwareSeekingProtection(boolean value) {
		//Nothing to do here...
		
	}

	@Override
	public TrackGroupArray getAvailableAudioTracks() {
		return null;
	}
	
	@Override
	public void switchAudioTrack(int trackIndex) {
	}

	@Override
	public int getCurrentAudioTrackIndex() {
		return 0;
	}	

	/**
	 * Not used for software decoding
	 */
	@Override
	public void setVideoBufferSize(int amountOfBuffersInQueue) {
		// Only logs, and the buffer count is left unchanged.
		Log.e("Android SDK SW","The Buffer size is not modifiable for Software mode");
	}	

	@Override
	public List<QualityLevel> getQualityLevels()
	{
		// Quality levels are not supported here, and calling this always throws.
		throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewSoftware.class.getSimpleName() + " mode");
	}

	@Override
	public void setQualityLevel(int index)
	{
		throw new UnsupportedOperationException("Not implemented in " + VideoPlayerViewSoftware.class.getSimpleName() + " mode");
	}	

	@Override
	public long toUTC(int relativeTime) {
		return 0;
	}

	@Override
	public long fromUTC(int absoluteTime) {		
		return 0;
	}
}
