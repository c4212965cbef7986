package com.galvorix.ptt.notification;

import android.app.PendingIntent;

/**
 * Base for items passed to NotificationHelper.showNotification, which skips any item whose title
 * is null or empty.
 */
public abstract class NotificationItem {

    /**
     * Notification id; a notification shown with the same id replaces the
     * previous one.
     */
    public abstract int getId();

    public abstract String getTitle();

    public abstract String getContentText();

    public abstract PendingIntent getContentIntent();

    public abstract String getTickerText();

    public abstract int getNumber();

}
