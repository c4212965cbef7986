package com.tortaro.vas.connection;

import java.util.LinkedList;

public final class MessageQueue {
    private LinkedList<QueueItem> items;

    public MessageQueue() {
        items = new LinkedList<QueueItem>();
    }

    public final String getItem(final int index) {
        return items.get(index).getText();
    }

    public final void clear() {
        items.clear();
    }

    public final void add(final QueueItem item) {
        items.add(item);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final int size() {
        return items.size();
    }
}
