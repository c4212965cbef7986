package com.galvorix.ptt.notification;

/**
 * Shared counter; each GroupNotification takes the current value and then increments it.
 */
public final class NotificationIds {
	// Next id for notifications that need their own id; 1001 is used by the
	// welcome notification.
	public static int nextId = 1002;
}
