package com.akamai.media.mute;

/**
 * Something whose sound can be muted, unmuted or set to a volume.
 */
public interface IMuteable {
    void mute();

    void unmute();

    /**
     * MuteHelper.setVolume never calls this.
     */
    void setVolume(float volume);
}
