/*
 * Describes the welcome notification, which has a fixed id and opens WelcomeActivity when clicked;
 * with no text it falls back to the welcome string resource.
 */
package com.galvorix.ptt.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.WelcomeActivity;

public final class WelcomeNotification extends NotificationItem {

	private String text;
	private int number;

	public WelcomeNotification(String text) {
		this.number = 0;
		this.text = text;
	}

	@Override
	public int getId() {
		// Matches the id reserved in NotificationIds, so showing it again replaces the previous
		// welcome notification.
		return 1001;
	}

	@Override
	public String getTitle() {
		return (null != text && text.length() > 0) ? text : MyApplication.context.getString(R.string.welcome_notification);
	}

	@Override
	public String getContentText() {
		return MyApplication.context.getString(R.string.click_to_view);
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public PendingIntent getContentIntent() {
		Intent intent = new Intent();
		intent.setClass(MyApplication.context,WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
        // before a new one is created.
        return PendingIntent.getActivity(MyApplication.context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	public String getTickerText() {
		return (null != this.text && this.text.length() > 0) ? this.text : MyApplication.context.getString(R.string.welcome_notification);
	}
}
