package com.galvorix.ptt.upgrade;

import android.os.Binder;

import com.galvorix.ptt.AppLog;

public final class DownloadBinder extends Binder {
	final DownloadService service;

	public DownloadBinder(DownloadService paramDownloadService) {
		this.service = paramDownloadService;
	}

	public final synchronized void startDownload() {
		AppLog.debug("Upgrade", "cancel set to false start");
		DownloadService.clearCancelFlag(service);
		boolean isDownload = DownloadService.downloading;
		if (!isDownload) {
			// Set before the thread starts, so a second start in the meantime finds it.
			DownloadService.downloading = true;
			Thread localLoaderThread = new MainDownloadThread(this);
			localLoaderThread.start();
		} else {
			AppLog.debug("Upgrade", "Main download cancelled because of there already a thread.");
		}
	}
}
