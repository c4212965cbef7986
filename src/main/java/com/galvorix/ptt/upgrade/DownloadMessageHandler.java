/*
 * Dispatcher for DownloadService messages. Message 0 updates progress, 1 finishes a download, 2
 * starts the retry loop and 3 handles a version check result. The no-argument Handler constructor
 * ties it to the looper of the thread that builds the service.
 */
package com.galvorix.ptt.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.widget.ToastUtil;

final class DownloadMessageHandler extends Handler {
	final DownloadService service;

	DownloadMessageHandler(DownloadService service) {
		super();
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Edits the content view built by showNotification type 0, so that call must come
			// before progress arrives. arg1 is the percent: 52 shows "52%" and a bar at 52 of 100.
			RemoteViews cv = service.notification.contentView;
			cv.setTextViewText(R.id.textProgress, msg.arg1 + "%");
			cv.setProgressBar(R.id.progress, 100, msg.arg1, false);
			// This activity is suppressed.
			if (!DownloadService.notificationSuppressed) {
				service.notificationManager.notify(0, service.notification);
			}
			break;
		case 1:
			// Download finished.
			service.notificationManager.cancel(0);
			// 显示完成提示
			if (!DownloadService.notificationSuppressed) {
				DownloadService.showNotification(service, 1);
			}
			// The installer opens even when notifications are suppressed.
			DownloadService.openApkFile(service, service.apkFile);
			break;
		case 2:
			// Runs only when no download is running. A failed main download clears downloading, so
			// it gets one retry loop.
			if (!DownloadService.isDownloading()) {
				AppLog.debug("Upgrade", "add continue thread. " + Thread.currentThread().getId());
				TaskExecutor.getInstance().execute(new DownloadLoopRunnable(service));
			}
			break;
		case 3:
			Bundle data = msg.getData();
			String result = data.getString("result");
			String upgradeUrl = data.getString("url");
			boolean isFromMain = data.getBoolean("isMain");
			AppLog.debug("Upgrade", "Is from main: " + isFromMain);
			// Only "1" means a newer version. "0", "404" or a server code all count as no new
			// version.
			if (result != null && result.equals("1")) {
				service.showUpgradeDialog(upgradeUrl);
			} else if (isFromMain) {
				AppLog.debug("Upgrade", "check upgrade from main activity, no new version, do not pop anything.");
			} else {
				// Show text "no new version".
				ToastUtil.showToastRes(R.string.no_new_version, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
}
