/*
 * Thread the binder starts for a user-requested download. It posts the progress notification
 * first, because the progress handler edits that notification, then runs downloadApk as a main
 * download.
 */
package com.galvorix.ptt.upgrade;

import com.galvorix.ptt.AppLog;

final class MainDownloadThread extends Thread {
	final DownloadBinder binder;

	MainDownloadThread(DownloadBinder binder) {
		this.binder = binder;
	}

	public final void run() {
		AppLog.debug("Upgrade", "main download thread" + Thread.currentThread().getId());
		DownloadService.showNotification(binder.service, 0);
		DownloadService.downloadApk(binder.service, true);
		AppLog.debug("Upgrade", "Download finished.");
	}
}
