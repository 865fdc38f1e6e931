// Stand-in for the Yospace SDK's EventListener: receives the events of a source.
package com.yospace.util.event;

public interface EventListener<T> {

    void handle(Event<T> event);
}
