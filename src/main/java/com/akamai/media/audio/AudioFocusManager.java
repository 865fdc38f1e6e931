package com.akamai.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks Android for audio focus and gives it back. The listener of the last request is kept, since
 * focus is given back with the listener it was asked with.
 */
public class AudioFocusManager {

    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    private boolean audioFocusGranted = false;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A request counts only while its focus is held, so focus is asked again after a refusal, a loss
     * or an abandon.
     */
    public boolean isAudioFocusRequested() {
        return audioFocusGranted;
    }

    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Stored even when the request is refused, so that abandonAudioFocus still unregisters
        // this listener.
        this.listener = listener;
        int result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A refused request also clears a flag granted earlier.
        audioFocusGranted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (listener != null) {
            audioManager.abandonAudioFocus(listener);
            listener = null;
        }
        // Cleared even when there is no listener, so the next check asks for focus again.
        audioFocusGranted = false;
    }

    public boolean isAudioFocusGranted() {
        return audioFocusGranted;
    }

    public void setAudioFocusGranted(boolean granted) {
        // Focus changes do not update the flag in this class. It changes only here, on a request
        // and on an abandon.
        audioFocusGranted = granted;
    }
}
