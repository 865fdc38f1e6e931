package com.akamai.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.akamai.media.mute.IMuteable;
import com.akamai.utils.LogManager;

/**
 * The audio output of the native software engine: the stream its sound is written to, with the
 * volume and mute state applied to it.
 */
public class AudioController implements IMuteable {
    private static final String TAG = "AudioController";
    private static final int SAMPLE_RATE = 44100;

    private AudioTrack mAudioTrack;
    private float mVolume = 1.0f;
    private boolean mMuted = false;

    /**
     * Opens the output stream: 44.1 kHz, 16-bit stereo PCM.
     */
    public void InitializeAudioInterface() {
        // The minimum buffer size for this rate and format, used unchanged as the track's buffer
        // size.
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        // Applies any volume or mute that was set before the track existed. Until then, those
        // calls only store their state.
        applyVolume();
    }

    @Override
    public void mute() {
        mMuted = true;
        applyVolume();
    }

    @Override
    public void unmute() {
        mMuted = false;
        applyVolume();
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (mAudioTrack != null) {
            // Muting leaves mVolume unchanged, so unmute restores the last volume set.
            float volume = mMuted ? 0 : mVolume;
            mAudioTrack.setVolume(volume);
            LogManager.log(TAG, "Volume " + volume);
        }
    }
}
