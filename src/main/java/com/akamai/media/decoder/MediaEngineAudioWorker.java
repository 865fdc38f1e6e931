/*
 * Decodes audio segments pulled from a buffer queue through a MediaCodec decoder into a streaming
 * 16-bit PCM AudioTrack and, when acting as master, publishes a playback clock to the parent
 * engine. The worker thread calls doWork repeatedly. Each time the worker holds no buffer, doWork
 * dequeues the next segment, feeds it to the TS extractor and selects its audio track. A
 * channel-count or sample-rate change, or a discontinuity, tears down the codec and track and
 * rebuilds them. Each call then pushes at most one compressed sample into the codec and drains at
 * most one decoded buffer into the track. The master clock comes from AudioTrack timestamps when
 * they are valid, otherwise from a smoothed playback-head offset, and it is never allowed to move
 * backwards; reset and doWork share the syn lock.
 */
package com.akamai.media.decoder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.akamai.media.mute.IMuteable;
import com.akamai.media.mute.MuteHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Implements the worker contract and muting; all decoder, track and clock state below is touched
 * only from doWork and reset under syn, apart from the plain getters and mute calls.
 */
public class MediaEngineAudioWorker implements IMediaEngineWorker, IMuteable {
	private String TAG = "MediaEngineAudioWorker";
	
	private static final long MICROS_PER_SECOND = 1000000L;
	
	/**
	 * If the {@link #_audioTrackGetLatencyMethod} could be used ({@link Build.VERSION#SDK_INT} >=
	 * 18) then this constant defines the maximum latency that is tolerated. Values larger than this
	 * are assumed to have been reported in error.
	 */
	private static final long MAX_AUDIO_TRACK_LATENCY_US = 10 * MICROS_PER_SECOND;

	/**
	 * Size of the ring of playhead-minus-clock offsets whose mean smooths the fallback clock.
	 */
	private static final int MAX_PLAYHEAD_OFFSET_COUNT = 10;
	/**
	 * Playhead offsets are sampled at most once per 30 ms so the ring spans a useful time window.
	 */
	private static final int MIN_PLAYHEAD_OFFSET_SAMPLE_INTERVAL_US = 30000;
	/**
	 * AudioTrack timestamps and latency are polled at most every half second.
	 */
	private static final int MIN_TIMESTAMP_SAMPLE_INTERVAL_US = 500000;
	/**
	 * A timestamp more than 10 s away from the system clock is discarded as having a wrong time
	 * base.
	 */
	private static final long MAX_AUDIO_TIMESTAMP_OFFSET_US = 10 * MICROS_PER_SECOND;

	/**
	 * Track buffer is four times the platform minimum, clamped to between 250 ms and 750 ms of
	 * frames.
	 */
	private static final int MIN_BUFFER_MULTIPLICATION_FACTOR = 4;
	private static final long MIN_BUFFER_DURATION_US = 250000L;
	private static final long MAX_BUFFER_DURATION_US = 750000L;
	
	private static int _bufferType = MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO;

	private MediaEngine _parent;
	private boolean _isMaster;
	private BufferManager _bufferManager;
	private MediaCodec _codec;
	private ByteBuffer[]		_codecInputBuffers, _codecOutputBuffers;
	private AudioTrack 		_mAudioTrack;
	/**
	 * Bytes per 16-bit PCM frame (2 × channels); the default of 4 assumes stereo until an output
	 * format change updates _channels.
	 */
	private int 			_bufferSize, _frameSize = 4;
	private int 			_channels = 2, _sampleRate;

	private MediaBuffer 	_buffer;
	/**
	 * Codec input buffer index held across calls, -1 when none is held; an index dequeued when a
	 * segment ran dry stays held for the next segment's first sample.
	 */
	private int 			_inIndex;
	private boolean 		_rebuffering, _finished;
	private TSExtractor 	_tsExtractor;

	/**
	 * Last seen channel count and sample rate, -1 before the first segment; the first segment only
	 * records them, later differences force a rebuild.
	 */
	private int     _lastNumberOfChannels = -1;
	private int     _lastSampleRate = -1;
	/**
	 * Microseconds added to the reported position for raw AAC, taken from the segment position at
	 * a discontinuity.
	 */
	private long 	_timeOffsetForRawAACUs = 0;

	/**
	 * Session of the first track, reused for every later track so output stays on one audio
	 * session.
	 */
	private int 	_audioSessionId = -1;
	private long 	_audioTrackLatencyUs = 0l;
	private boolean _playheadReady = false;
	/**
	 * Raw 32-bit playback-head position and wrap count, combined in getPlayheadPositionUs into a
	 * 64-bit frame count.
	 */
	private long 	_lastRawPlaybackHeadPosition;
	private long 	_rawPlaybackHeadWrapCount;
	private long 	_lastPlayheadSampleTimeUs;
	private final long[] 	_playheadOffsets = new long[MAX_PLAYHEAD_OFFSET_COUNT];
	private int 	_nextPlayheadOffsetIndex = 0, _playheadOffsetCount = 0;
	private long	_smoothedPlayheadOffsetUs = 0l;
	private long 	_lastTimestampSampleTimeUs = 0l;
	private boolean _audioTimestampSet;
	private final AudioTimestampCompat _audioTimestampCompat;
	private Method 	_audioTrackGetLatencyMethod;
	/**
	 * System time when the current track started playing; timestamps older than this are rejected.
	 */
	private long 	_audioTrackResumeSystemTimeUs;
	/**
	 * Media time of the first decoded output, -1 until one arrives; it anchors every reported
	 * position.
	 */
	private long 	_audioTrackStartMediaTimeUs = -1L;
	/**
	 * Floor that keeps the reported master position from ever decreasing.
	 */
	private long 	_lastReportedCurrentPositionUs = Long.MIN_VALUE;
	/**
	 * Running count of bytes accepted by AudioTrack.write; reset zeroes it.
	 */
	private long 	_submittedBytes;
	private boolean _wasPaused = false;
	/**
	 * Lock shared by doWork and reset, so a reset can't tear down the codec or track mid-step.
	 */
	private Object syn = new Object();

	/**
	 * Chooses the timestamp source by SDK level: API 19+ reads real AudioTrack timestamps, older
	 * levels get a stub whose update always fails. On API 18+ getLatency is looked up by
	 * reflection; if it is absent the field stays null and sampleSync skips latency compensation.
	 */
	public MediaEngineAudioWorker(MediaEngine parent, boolean isMaster) {
		this._parent = parent;
		this._isMaster = isMaster;
		this._bufferManager = new BufferManager();
		this._inIndex = -1;
		this._rebuffering = false;
		this._finished = false;
		this._tsExtractor = new TSExtractor();
		
		if (Build.VERSION.SDK_INT >= 19) {
			 _audioTimestampCompat = new AudioTimestampCompatV19();
		} else {
			_audioTimestampCompat = new NoopAudioTimestampCompat();
		}
		if (Build.VERSION.SDK_INT >= 18) {
			try {
				_audioTrackGetLatencyMethod =
						AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
			} catch (NoSuchMethodException e) {
				// There's no guarantee this method exists. Do nothing.
			}
		}
	}

	@Override
	public int getBufferType() {
		return _bufferType;
	}

	@Override
	public boolean isMaster() {
		return _isMaster;
	}

	@Override
	public void setMaster(boolean value) {
		_isMaster = value;
	}

	@SuppressLint("InlinedApi") @Override
	public void doWork(int state) throws Exception {
		synchronized (syn) {
			// While paused the clock is refreshed one last time and the track paused, and no
			// decoding happens; _wasPaused forces the playhead-based clock until the next segment
			// is dequeued.
			if (state == MediaEngine.MEDIA_STATE_PAUSED) {
				_wasPaused = true;
				if ( _isMaster && _mAudioTrack != null ) {
					calculateMasterTime();
				}
				if ( _mAudioTrack != null && _mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ) {
					_mAudioTrack.pause();
				}
				return;
			}
	
			// Resumes a track left paused by the branch above, but only if the track initialized.
			if ( _mAudioTrack != null && _mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED && _mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
				_mAudioTrack.play();
			}
	
			// get a new buffer to play
			if ( _buffer == null ) {
				_buffer = _bufferManager.dequeueBuffer();
				// Called right after the dequeue so a null result starts a rebuffer and a non-null
				// one ends it.
				handleRebuffering();
	
				if ( _buffer == null ) {
					// Sleeps 10 ms so an empty queue doesn't spin the worker thread.
					Thread.sleep(10);
					return;
				} else {
					Log.d(TAG, "Buffer dequeued: " + _buffer.getSegmentUrl());
				}
	
				_finished = false;
				_wasPaused = false;
	
				_tsExtractor.setDataSource(_buffer.getData());
	
				// A segment without audio, or without a usable format, ends this worker and gives
				// up the master role by setting masterIsDown on the parent.
				if ( !_tsExtractor.hasAudioTrack() ) {
					Log.w(TAG, "No audio track found, stopping audio worker");
					_finished = true;
					_isMaster = false;
					_parent.masterIsDown = true;
					return;
				}
	
				MediaFormat format = selectTrack();
	
				if ( format == null ) {
					Log.w(TAG, "No media format extracted, stopping audio worker");
					_finished = true;
					_isMaster = false;
					_parent.masterIsDown = true;
					return;
				}
	
				// Raw AAC timestamps restart per stream, so on a discontinuity the segment
				// position becomes an explicit offset and the extractor's time is reset.
				if ( _tsExtractor.isRawAAC() && _buffer.isDiscontinuity() ) {
					// Segment position is in seconds; e.g. segment position 12 gives 12000000 us.
					_timeOffsetForRawAACUs = _buffer.getSegmentPosition() * MICROS_PER_SECOND;
					_tsExtractor.resetTime();
				}
	
				boolean formatChange = false;
	
				if ( _lastNumberOfChannels == -1 ) {
					_lastNumberOfChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				} else if ( _lastNumberOfChannels != format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) ) {
					formatChange = true;
					_lastNumberOfChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				}
	
				if ( _lastSampleRate == -1 ) {
					_lastSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				} else if ( _lastSampleRate != format.getInteger(MediaFormat.KEY_SAMPLE_RATE) ) {
					formatChange = true;
					_lastSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				}
	
				// Clears the playhead history so stale offsets and wrap counts from the old track
				// aren't applied to the new one. Codec and track are released so the checks below
				// rebuild them with the new format, and _inIndex is dropped because it belonged to
				// the old codec.
				if ( formatChange || _buffer.isDiscontinuity() ) {
					_lastRawPlaybackHeadPosition = 0L;
					_rawPlaybackHeadWrapCount = 0L;
					_lastPlayheadSampleTimeUs = 0L;
					_nextPlayheadOffsetIndex = 0;
					_playheadOffsetCount = 0;
					_smoothedPlayheadOffsetUs = 0L;
					_lastTimestampSampleTimeUs = 0L;
					_audioTimestampSet = false;
					_tsExtractor.resetBaseTime();
					if ( _mAudioTrack != null ) {
						if ( _mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
							_mAudioTrack.stop();
						}
						_mAudioTrack.release();
						_mAudioTrack = null;
					}
					if ( _codec != null ) {
						_codec.stop();
						_codec.release();
						_codec = null;
					}
					_inIndex = -1;
				}
	
				// The decoder is created before the track; both are built only when missing, so
				// segments with unchanged format reuse them.
				if ( _codec == null ) {
					createDecoder(format);
				}
	
				if ( _mAudioTrack == null ) {
					createAudioTrack(format);
				}
			}
	
			// Output is drained only when the input step didn't hit a zero-length sample; when no
			// input buffer was free it still returns true, so pending output keeps flowing.
			if ( readInputBuffer() ) {
				readOutputBuffer();
			}
		}
	}

	@Override
	public BufferManager getBufferManager() {
		return _bufferManager;
	}

	@Override
	public void reset() {
		synchronized (syn) {
			try {
				_inIndex = -1;
				_playheadReady = false;
				_lastRawPlaybackHeadPosition = 0L;
				_rawPlaybackHeadWrapCount = 0L;
				_lastPlayheadSampleTimeUs = 0L;
				_nextPlayheadOffsetIndex = 0;
				_playheadOffsetCount = 0;
				_smoothedPlayheadOffsetUs = 0L;
				_lastTimestampSampleTimeUs = 0L;
				_audioTrackStartMediaTimeUs = -1L;
				_lastReportedCurrentPositionUs = Long.MIN_VALUE;
				_submittedBytes = 0;
				_audioTimestampSet = false;
				_parent.masterIsReady = false;
				_bufferManager.clearBuffers();
	
				if ( _buffer != null ) {
					_buffer = null;
				}
	
				if ( _codec != null ) {
					_codec.stop();
					_codec.release();
					_codec = null;
				}
	
				if ( _mAudioTrack != null ) {
					if ( _mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
						_mAudioTrack.stop();
					}
					_mAudioTrack.release();
					_mAudioTrack = null;
				}
				_tsExtractor.reset();
			} catch(Exception ex) {
				Log.w(TAG, "Exception resetting the audio worker: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				_codec = null;
			}
		}
	}

	@Override
	public MediaBuffer getCurrentBuffer() {
		return _buffer;
	}

	@Override
	public boolean isRebuffering() {
		return _rebuffering;
	}

	@Override
	public boolean isFinished() {
		return _finished;
	}

	@Override
	public int getThreadPriority() {
		return Process.THREAD_PRIORITY_URGENT_AUDIO;
	}

	@Override
	public String getThreadName() {
		return "AUDIO MediaEngineAudioWorker";
	}

	/**
	 * Raises the start event only once per stall and never after the last segment; the end event
	 * fires on the first buffer that arrives while rebuffering.
	 */
	private void handleRebuffering() {
		if ( _buffer == null ) {
			if ( !_finished && !_rebuffering ) {
				Log.i(TAG, "Rebuffering start");
				_rebuffering = true;
				_parent.onStartBuffering();
			}
		} else if ( _rebuffering ) {
			Log.i(TAG, "Rebuffering end");
			_parent.onEndBuffering();
			_rebuffering = false;
		}
	}

	private MediaFormat selectTrack() {
		return _tsExtractor.selectTrack(2);
	}
	
	/**
	 * Configures the decoder with no output surface and caches its input and output buffer arrays,
	 * which readInputBuffer and readOutputBuffer index by the indices the codec hands back.
	 */
	@SuppressLint("InlinedApi") private void createDecoder(MediaFormat format) throws IOException {
		String mimeType = format.getString(MediaFormat.KEY_MIME);
		_codec = MediaCodec.createDecoderByType(mimeType);
		_codec.configure(format, null, null, 0);
		_codec.start();
		_codecInputBuffers = _codec.getInputBuffers();
		_codecOutputBuffers = _codec.getOutputBuffers();
	}


	/**
	 * _sampleRate is stored first because calculateBufferSize converts durations to frames through
	 * that field rather than its parameter. One channel maps to mono and any other count to
	 * stereo. The resume time is taken just before play so timestamps from earlier tracks fail the
	 * check in sampleSync.
	 */
	@SuppressLint("InlinedApi") private void createAudioTrack(MediaFormat format) {
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		_sampleRate = sampleRate;
		
		int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT); 
		int channelConfiguration = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		
		Log.i(TAG, "sample=" + sampleRate + ", channels=" + channelConfiguration );
		_bufferSize = calculateBufferSize(sampleRate, channelCount, channelConfiguration);
		releaseAudioTrack();
		
		createNewAudioTrack(format, channelConfiguration);
		
		long systemTimeNs = System.nanoTime();
		_audioTrackResumeSystemTimeUs = systemTimeNs / 1000L;
		if ( _mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
			_mAudioTrack.play();
		}
		
		_audioSessionId = _mAudioTrack.getAudioSessionId();
	}

	/**
	 * Example at 44100 Hz stereo: frameSize 4, minimum app size 11025 frames × 4 = 44100 bytes,
	 * maximum 33075 × 4 = 132300 bytes. A platform minimum of 8000 gives 32000, which is raised to
	 * 44100; a minimum of 40000 gives 160000, which is capped at 132300.
	 */
	private int calculateBufferSize(int sampleRate, int channelCount, int channelConfiguration) {
		int minBufferSize = AudioTrack.getMinBufferSize(
				sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);

		int multipliedBufferSize = MIN_BUFFER_MULTIPLICATION_FACTOR * minBufferSize;
		// 16-bit PCM: two bytes per sample and channel
		int frameSize = 2 * channelCount;
		int minAppBufferSize = (int) durationUsToFrames(MIN_BUFFER_DURATION_US) * frameSize;
		int maxAppBufferSize = (int) Math.max(minBufferSize, durationUsToFrames(MAX_BUFFER_DURATION_US) * frameSize);

		int bufferSize;

		if ( multipliedBufferSize < minAppBufferSize ) {
			bufferSize = minAppBufferSize;
		} else {
			bufferSize = multipliedBufferSize > maxAppBufferSize ? maxAppBufferSize : multipliedBufferSize; 
		}

		Log.i(TAG, "calculateBufferSize() minBufferSize=" + minBufferSize +
				", multipliedBufferSize=" + multipliedBufferSize +
				", minAppBufferSize=" + minAppBufferSize +
				", maxAppBufferSize=" + maxAppBufferSize +
				", _bufferSize=" + _bufferSize);
		return bufferSize;
	}

	/**
	 * Uses the stored session once one exists. Applies the current mute state to each new track so
	 * a rebuild doesn't undo a mute.
	 */
	@SuppressLint("InlinedApi") private void createNewAudioTrack(MediaFormat format,	int channelConfiguration) {
		if ( _audioSessionId != -1 ) {
			_mAudioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
					channelConfiguration,
					AudioFormat.ENCODING_PCM_16BIT,
					_bufferSize,
					AudioTrack.MODE_STREAM,
					_audioSessionId);
		} else {
			_mAudioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
					channelConfiguration,
					AudioFormat.ENCODING_PCM_16BIT,
					_bufferSize,
					AudioTrack.MODE_STREAM);
		}

		MuteHelper.setCurrentMuteState(this);
	}

	/**
	 * Drops a track still held when a new one is about to be built.
	 */
	private void releaseAudioTrack() {
		if ( _mAudioTrack != null ) {
			Log.e(TAG, "AUDIO TRACK STILL ALIVE: releasing instance");
			_mAudioTrack.release();
			_mAudioTrack = null;
			Log.e(TAG, "AUDIO TRACK is null");
		}
	}

	/**
	 * Waits up to 10 ms for a codec input buffer. A negative sample size means the segment is
	 * exhausted: _finished takes the segment's last-segment flag and _buffer is cleared so the
	 * next doWork dequeues again. A zero-length sample is skipped without queuing and returns
	 * false.
	 */
	private boolean readInputBuffer() {
		boolean readOutput = true;

		if ( _inIndex == -1 ) {
			_inIndex = _codec.dequeueInputBuffer(10000);
		}

		if ( _inIndex >= 0 ) {
			ByteBuffer buffer = _codecInputBuffers[_inIndex];
			buffer.clear();

			int sampleSize = _tsExtractor.readSampleData(buffer, 0);

			if ( sampleSize < 0 ) {
				_finished = _buffer.isLastSegment();
				_buffer = null;
			} else {
				long presentationTimeUs = _tsExtractor.getSampleTime();
				if (sampleSize > 0) {
					_codec.queueInputBuffer(_inIndex, 0, sampleSize, presentationTimeUs, 0);
				} else {
					readOutput = false;
				}
				_tsExtractor.advance();				
				_inIndex = -1;
			}

		}

		return readOutput;
	}

	/**
	 * Waits up to 10 ms for decoded output; one success writes a single buffer to the track and
	 * updates the master clock.
	 */
	@SuppressLint("InlinedApi") private void readOutputBuffer(){
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int res = _codec.dequeueOutputBuffer(info, 10000);
		if ( res >= 0 ) {
			// Start time is the presentation time minus the buffer's duration. For example, 4096
			// bytes of stereo is 1024 frames, which is 23219 µs at 44100 Hz, so a presentation
			// time of 1000000 gives a start of 976781.
			long bufferStartTime = info.presentationTimeUs - framesToDurationUs(info.size / _frameSize);
			if (_audioTrackStartMediaTimeUs == -1) {
				_audioTrackStartMediaTimeUs = Math.max(0, bufferStartTime);
			}
			
			int outputBufIndex = res;

			ByteBuffer buf = _codecOutputBuffers[outputBufIndex];
		
			byte[] chunk = new byte[info.size];
			buf.get(chunk); 	// Read the buffer all at once
			buf.clear();
			
			if ( chunk.length > 0 ) {
				// In stream mode write blocks until the chunk is queued; its return value is added
				// to _submittedBytes.
				_submittedBytes += _mAudioTrack.write(chunk, 0, chunk.length);
			}
			
			if (_isMaster) {
				calculateMasterTime();
			}

			_codec.releaseOutputBuffer(outputBufIndex, false);
		} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			// A new output format rebuilds the track from the decoder's real output, then updates
			// channel count, sample rate and frame size for the clock math.
			MediaFormat format = _codec.getOutputFormat();
			Log.d(TAG, "New audio format: " + format.toString());
			if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				_mAudioTrack.stop();
	        }
			
			createAudioTrack(format);
			onAudioPropertiesChanged(format);
			_frameSize = 2 * _channels;
			
		} else if ( res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ) {
			Log.d(TAG, "Output buffers changed");
			_codecOutputBuffers = _codec.getOutputBuffers();
			// _frameSize follows _channels, which is only updated on an output format change;
			// until the first one it keeps its stereo default of 4.
			_frameSize = 2 * _channels;
		} else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
			Log.d(TAG, "Info try again later message");
		}

		// On the last segment the parent is notified and everything reset; since reset clears
		// masterIsReady, a master sets it again afterwards.
		if (_finished) {
			_parent.onPlaybackFinished();
			reset();

			if ( _isMaster ) {
				_parent.masterIsReady = true;
			}
		}
	}

	/**
	 * Each key is read separately because getInteger throws on a missing key; a missing key keeps
	 * the previous value, or 0 for bitrate.
	 */
	@SuppressLint("InlinedApi") private void onAudioPropertiesChanged(MediaFormat format) {
		try {
			_channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		} catch (Exception e) {}
		try {
			_sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		} catch (Exception e) {}
		int bitrate = 0;
		try {
			bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
		} catch (Exception e) {}
		_parent.onAudioPropertiesChange(_channels, _sampleRate, bitrate);

		if ( _parent.surface == null && _buffer != null ) {
			//No video to show, so return the info that we have.
			_parent.onVideoPropertiesChange(-2, -2, -2, _buffer.getBitrateIndex());
		}
	}

	/**
	 * With a valid timestamp, the frame position is extrapolated by the time elapsed since it was
	 * taken. For example, frame 88200 at 44100 Hz read 20 ms ago gives 88200 + 882 = 89082 frames,
	 * or 2020000 µs. Otherwise the raw playhead is used, or the clock plus the smoothed offset,
	 * minus mixer latency. Both paths add the first-output media time, the extractor base time
	 * (milliseconds × 1000) and the raw AAC offset.
	 */
	private void calculateMasterTime() {
		sampleSync();
		long systemClockUs = System.nanoTime() / 1000L;

		long currentPositionUs;
		if (_audioTimestampSet && !_wasPaused) {
			// Calculate the playback position based on the sample time.
			long presentationDiff = systemClockUs - (_audioTimestampCompat.getNanoTime() / 1000);
			long framesDiff = durationUsToFrames(presentationDiff);
			long currentFramePosition = _audioTimestampCompat.getFramePosition() + framesDiff;
	
			currentPositionUs = framesToDurationUs(currentFramePosition) + _audioTrackStartMediaTimeUs + (_tsExtractor.getBaseSampleTime() * 1000L) + _timeOffsetForRawAACUs;
		} else {
			if (_playheadOffsetCount == 0) {
	          // The AudioTrack has started, but we don't have any samples to compute a smoothed
	          // position for the current offset, so use this position instead.
			  currentPositionUs = getPlayheadPositionUs() + _audioTrackStartMediaTimeUs + (_tsExtractor.getBaseSampleTime() * 1000L) + _timeOffsetForRawAACUs;
				} else {
				currentPositionUs = systemClockUs + _smoothedPlayheadOffsetUs + _audioTrackStartMediaTimeUs + (_tsExtractor.getBaseSampleTime() * 1000L) + _timeOffsetForRawAACUs;
				}

			// Compensate for latency.
			currentPositionUs -= _audioTrackLatencyUs;
		}
	
		// Never report a position earlier than the last one.
		currentPositionUs = Math.max(_lastReportedCurrentPositionUs, currentPositionUs);
		_lastReportedCurrentPositionUs = currentPositionUs;
		
		  // Published in milliseconds, with the wall-clock moment in microseconds just after.
		  _parent.masterSampleTime = currentPositionUs / 1000;

		_parent.masterSampleTimestamp = System.nanoTime()/1000L;
		// Ready is signalled only after sampleSync has seen a non-zero playhead.
		if ( _playheadReady ) {
			_parent.masterIsReady = true;
		}
	}

	/**
	 * Stores each offset into the ring and averages by dividing each entry before summing. For
	 * example, offsets -1000 and -1002 with a count of 2 give -500 + -501 = -1001.
	 */
	private void sampleSync() {
		long playheadPositionUs = getPlayheadPositionUs();
		if(playheadPositionUs == 0l) {
	      // The AudioTrack hasn't output anything yet.
	      return;
	    }
	    _playheadReady = true;

	    long systemClockUs = System.nanoTime() / 1000;
		  if (systemClockUs - _lastPlayheadSampleTimeUs >= MIN_PLAYHEAD_OFFSET_SAMPLE_INTERVAL_US) {
			  _playheadOffsets[_nextPlayheadOffsetIndex] = playheadPositionUs - systemClockUs;
			  _nextPlayheadOffsetIndex = (_nextPlayheadOffsetIndex + 1) % MAX_PLAYHEAD_OFFSET_COUNT;
			  if (_playheadOffsetCount < MAX_PLAYHEAD_OFFSET_COUNT) {
			    _playheadOffsetCount++;
			  }
			  _lastPlayheadSampleTimeUs = systemClockUs;
			  _smoothedPlayheadOffsetUs = 0;
			  for (int i = 0; i < _playheadOffsetCount; i++) {
			    _smoothedPlayheadOffsetUs += _playheadOffsets[i] / _playheadOffsetCount;
			  }
		  }

		  // Runs at most once per half second. A timestamp counts as valid only if it postdates
		  // the last resume and lies within 10 s of the clock.
		  if (systemClockUs - _lastTimestampSampleTimeUs >= MIN_TIMESTAMP_SAMPLE_INTERVAL_US) {
			_audioTimestampSet = _audioTimestampCompat.update(_mAudioTrack);
			if (_audioTimestampSet) {
			  // Perform sanity checks on the timestamp.
			  long audioTimestampUs = _audioTimestampCompat.getNanoTime() / 1000;
			  if (audioTimestampUs < _audioTrackResumeSystemTimeUs) {
			    // The timestamp corresponds to a time before the track was most recently resumed.
				_audioTimestampSet = false;
			  } else if (Math.abs(audioTimestampUs - systemClockUs) > MAX_AUDIO_TIMESTAMP_OFFSET_US) {
			    // The timestamp time base is probably wrong.
			    String message = "Spurious audio timestamp: " + _audioTimestampCompat.getFramePosition() + ", " + audioTimestampUs + ", " + systemClockUs;
			    Log.w(TAG, message);
			    _audioTimestampSet = false;
			  }
			}
			if (_audioTrackGetLatencyMethod != null) {
				try {
					// Compute the audio track latency, excluding the latency due to the buffer (leaving
					// latency due to the mixer and audio hardware driver).
					_audioTrackLatencyUs = (Integer) _audioTrackGetLatencyMethod.invoke(_mAudioTrack, (Object[]) null) * 1000L - framesToDurationUs(_bufferSize / _frameSize);
					// Sanity check that the latency is non-negative.
					_audioTrackLatencyUs = Math.max(_audioTrackLatencyUs, 0L);
					// Sanity check that the latency isn't too large.
					if (_audioTrackLatencyUs > MAX_AUDIO_TRACK_LATENCY_US) {
						Log.w(TAG, "Ignoring impossibly large audio latency: " + _audioTrackLatencyUs);
						_audioTrackLatencyUs = 0l;
					}
				} catch (Exception e) {
					// The method existed, but doesn't work. Don't try again.
					_audioTrackGetLatencyMethod = null;
				}
			}
			_lastTimestampSampleTimeUs = systemClockUs;
	    }
	}

	/**
	 * Returns 0 while the sample rate is unknown, which avoids dividing by zero; 44100 frames at
	 * 44100 Hz give 1000000 µs.
	 */
	private long framesToDurationUs(long frameCount) {
		return (_sampleRate > 0) ? (frameCount * MICROS_PER_SECOND) / _sampleRate : 0;
	}
	
	/**
	 * The head position is an int, so masking reads it as unsigned. A drop from the previous value
	 * counts as one wrap and adds 2^32 frames. That is why teardown zeroes
	 * _lastRawPlaybackHeadPosition: a new track restarting at 0 must not look like a wrap.
	 */
	private long getPlayheadPositionUs() {
		long rawPlaybackHeadPosition = 0xFFFFFFFFL & _mAudioTrack.getPlaybackHeadPosition();
		if (_lastRawPlaybackHeadPosition > rawPlaybackHeadPosition) {
			// The value must have wrapped around.
			_rawPlaybackHeadWrapCount++;
		}
		_lastRawPlaybackHeadPosition = rawPlaybackHeadPosition;
		long playbackHeadPosition = rawPlaybackHeadPosition + (_rawPlaybackHeadWrapCount << 32);
		return framesToDurationUs(playbackHeadPosition);
	}
	
	/**
	 * Truncates toward zero; for example, 250000 µs at 48000 Hz gives 12000 frames, and the result
	 * is 0 while _sampleRate is 0.
	 */
	private long durationUsToFrames(long durationUs) {
		return (durationUs * _sampleRate) / MICROS_PER_SECOND;
	}
	
	/**
	 * One timestamp API for both SDK paths; the getters are read only after update returned true,
	 * which _audioTimestampSet tracks.
	 */
	private interface AudioTimestampCompat {

		/**
		 * Updates the audio timestamp.
		 *
		 * @param audioTrack The audio track that the timestamp has been read from.
		 * @return True if the timestamp has been updated. False otherwise.
		 */
		boolean update(AudioTrack audioTrack);

		/** See {@link AudioTimestamp#nanoTime}. */
		long getNanoTime();

		/** See {@link AudioTimestamp#framePosition}. */
		long getFramePosition();

	}

	/**
	 * Acts on the track current at call time; a track built later gets the mute state through
	 * createNewAudioTrack.
	 */
	@Override
	public void mute() {
		MuteHelper.mute(_mAudioTrack);
	}
	
	@Override
	public void setVolume(float volume) {

	}

	@Override
	public void unmute() {
		MuteHelper.unmute(_mAudioTrack);
	}

	/**
	 * Used below API 19; update always fails, so the clock always uses the playhead path.
	 */
	private static final class NoopAudioTimestampCompat implements AudioTimestampCompat {

		@Override
		public boolean update(AudioTrack audioTrack) {
			return false;
		}

		@Override
		public long getNanoTime() {
			// Should never be called if update() returned false.
			throw new UnsupportedOperationException();
		}

		@Override
		public long getFramePosition() {
			// Should never be called if update() returned false.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Holds one AudioTimestamp that getTimestamp fills in place on each update, so no object is
	 * allocated per poll.
	 */
	@TargetApi(19)
	private static final class AudioTimestampCompatV19 implements AudioTimestampCompat {

		private final AudioTimestamp audioTimestamp;

		public AudioTimestampCompatV19() {
			audioTimestamp = new AudioTimestamp();
		}

		@Override
		public boolean update(AudioTrack audioTrack) {
			// getTimestamp returns false when the track has no timestamp yet, which leaves the
			// previous values unused.
			return audioTrack.getTimestamp(audioTimestamp);
		}

		@Override
		public long getNanoTime() {
			return audioTimestamp.nanoTime;
		}

		@Override
		public long getFramePosition() {
			return audioTimestamp.framePosition;
		}

	}
}
