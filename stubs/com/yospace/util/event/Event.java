// Stand-in for the Yospace SDK's Event: carries one payload to an EventListener.
package com.yospace.util.event;

public class Event<T> {

    private final T payload;

    public Event(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
