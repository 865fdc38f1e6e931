package com.akamai.cast;

/**
 * Told when the cast receiver application connects or disconnects, and when a cast device is
 * selected or let go.
 */
public interface ICastEventsListener {
    void onCastAppConnected();

    void onCastAppDisconnected();

    /**
     * The defaults do nothing, so listeners need only implement the connection callbacks.
     */
    default void onDeviceSelected() {
    }

    default void onDeviceUnselected() {
    }
}
