/*
 * Starts DownloadService with the "isMain" extra from MyApplication.context. A running instance is
 * stopped first and then started again, and onStartCommand reads the extra to run a new check.
 */
package com.galvorix.ptt.upgrade;

import android.content.Intent;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.util.DeviceUtil;

final class ServiceStarterRunnable implements Runnable {
	final boolean isMain;

	ServiceStarterRunnable(boolean isMain) {
		this.isMain = isMain;
	}

	public final void run() {
		Intent intent = new Intent(MyApplication.context, DownloadService.class);
		intent.putExtra("isMain", this.isMain);
		if (!DeviceUtil.isServiceRunning(MyApplication.context, "com.galvorix.ptt.upgrade.DownloadService")) {
			MyApplication.context.startService(intent);
		} else {
			MyApplication.context.stopService(intent);
			MyApplication.context.startService(intent);
		}
	}
}
