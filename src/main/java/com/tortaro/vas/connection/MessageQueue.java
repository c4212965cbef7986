/*
 * Thread-safe list of QueueItem notes used as a re-login signal: PollThread requests a login
 * whenever the list is non-empty, and SessionHandler clears it once a login finishes.
 */
package com.tortaro.vas.connection;

import java.util.LinkedList;

// Shared by the main, ping and poll threads: each call holds the queue's lock, and a reader that
// walks the items holds it for the whole walk.
public final class MessageQueue {
    private LinkedList<QueueItem> items;

    public MessageQueue() {
        items = new LinkedList<QueueItem>();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
     */
    public final synchronized String getItem(final int index) {
        return items.get(index).getText();
    }

    public final synchronized void clear() {
        items.clear();
    }

    public final synchronized void add(final QueueItem item) {
        items.add(item);
    }

    public final synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public final synchronized int size() {
        return items.size();
    }
}
