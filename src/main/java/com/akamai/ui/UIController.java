package com.akamai.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the user did with the controls on to every registered {@link UIEventsListener}.
 */
public class UIController {

    /**
     * Copy-on-write, so a listener can add or clear listeners during a notification without
     * breaking the loop.
     */
    private final List<UIEventsListener> listeners = new CopyOnWriteArrayList<UIEventsListener>();

    public void addEventsListener(UIEventsListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void onScrubbingEnded() {
        for (UIEventsListener listener : listeners) {
            listener.onScrubbingEnded();
        }
    }
}
