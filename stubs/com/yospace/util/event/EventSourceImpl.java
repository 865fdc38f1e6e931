// Stand-in for the Yospace SDK's EventSourceImpl: hands each value it is told of to its listeners.
package com.yospace.util.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventSourceImpl<T> {

    private final List<EventListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(EventListener<T> listener) {
        listeners.add(listener);
    }

    public void notify(T value) {
        Event<T> event = new Event<T>(value);
        for (EventListener<T> listener : listeners) {
            listener.handle(event);
        }
    }
}
