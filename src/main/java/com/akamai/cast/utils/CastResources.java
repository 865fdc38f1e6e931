/*
 * Holds seven int values, named as menu, action-id and string resources for queue actions, each
 * behind a plain getter and setter pair. Every field is zero until its setter runs, and no setter
 * checks its argument, so callers must set each value before reading it.
 */
package com.akamai.cast.utils;

public class CastResources {
    /**
     * Read and written through the getMenuPopupDetachedQueue and setMenuPopupDetachedQueue pair,
     * whose names differ from this field's.
     */
    private int menuDetachedPopupAddToQueue;
    private int menuPopupAddToQueue;

    /**
     * The three action ids are stored independently; nothing checks that they differ, so duplicate
     * values are kept as given.
     */
    private int idActionPlayNow;
    private int idActionAddToQueue;
    private int idActionPlayNext;

    /**
     * Both values are returned unchanged.
     */
    private int stringQueueItemAddedToPlayNext;
    private int stringQueueItemAddedToQueue;

    public int getMenuPopupDetachedQueue() {
        return menuDetachedPopupAddToQueue;
    }

    public void setMenuPopupDetachedQueue(int menuDetachedPopupAddToQueue) {
        this.menuDetachedPopupAddToQueue = menuDetachedPopupAddToQueue;
    }

    public void setMenuPopupAddToQueue(int menuPopupAddToQueue) {
        this.menuPopupAddToQueue = menuPopupAddToQueue;
    }

    public int getMenuPopupAddToQueue() {
        return menuPopupAddToQueue;
    }

    public int getIdActionPlayNow() {
        return idActionPlayNow;
    }

    public void setIdActionPlayNow(int idActionPlayNow) {
        this.idActionPlayNow = idActionPlayNow;
    }

    public int getIdActionAddToQueue() {
        return idActionAddToQueue;
    }

    public void setIdActionAddToQueue(int idActionAddToQueue) {
        this.idActionAddToQueue = idActionAddToQueue;
    }

    public int getIdActionPlayNext() {
        return idActionPlayNext;
    }

    public void setIdActionPlayNext(int idActionPlayNext) {
        this.idActionPlayNext = idActionPlayNext;
    }

    public int getStringQueueItemAddedToPlayNext() {
        return stringQueueItemAddedToPlayNext;
    }

    public void setStringQueueItemAddedToPlayNext(int stringQueueItemAddedToPlayNext) {
        this.stringQueueItemAddedToPlayNext = stringQueueItemAddedToPlayNext;
    }

    public int getStringQueueItemAddedToQueue() {
        return stringQueueItemAddedToQueue;
    }

    public void setStringQueueItemAddedToQueue(int stringQueueItemAddedToQueue) {
        this.stringQueueItemAddedToQueue = stringQueueItemAddedToQueue;
    }
}
