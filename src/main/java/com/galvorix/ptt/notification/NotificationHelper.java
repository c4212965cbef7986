/*
 * Shows and cancels system notifications through one shared NotificationManager. Callers pass a
 * NotificationItem, and its id decides which earlier notification a new one replaces.
 */
package com.galvorix.ptt.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppUtils;

public final class NotificationHelper {

	private NotificationManager manager;

	private Context context;

	private static NotificationHelper instance;

	/**
	 * Only the first context passed is kept; later calls return the existing instance with its
	 * original context.
	 */
	public synchronized static NotificationHelper getInstance(Context context) {
		if (null == instance)
			instance = new NotificationHelper(context);
		return instance;
	}

	private NotificationHelper(Context context) {
		this.context = context;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * cancel all notifications
	 */
	public void cancelAll() {
		if (null != this.manager)
			this.manager.cancelAll();
	}

	/**
	 * 取消id为指定id的提醒
	 * @param notificationID 提醒ID
	 */
	public void cancelNotification(int notificationID){
        if(null != this.manager){
            manager.cancel(notificationID);  
        }
    }


	@SuppressWarnings("deprecation")
	public void showNotification(NotificationItem item) {

		// 不放内容，不显示
		String title = item.getTitle();
		// An empty title means there is nothing to show, so no notification is posted.
		if (title == null || "".equals(title))
			return;
		
		Notification notification = new Notification();
		//点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
		notification.icon = R.drawable.ic_stat_ptt;
		notification.tickerText = item.getTickerText();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.sound = null;
		notification.when = System.currentTimeMillis();
		notification.number = item.getNumber();
		notification.vibrate = AppUtils.getVibratePattern();
		// The item's content text goes in the title position and its title in the text position of
		// the expanded view.
		notification.setLatestEventInfo(this.context, item.getContentText(),
				title, item.getContentIntent());
		// Posting with an id that is already on screen replaces that notification.
		this.manager.notify(item.getId(), notification);
	}

}
