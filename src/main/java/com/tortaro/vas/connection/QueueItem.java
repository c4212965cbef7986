/*
 * Immutable note describing why a new login was requested.
 */
package com.tortaro.vas.connection;

public final class QueueItem {
    private String text;

    public QueueItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
