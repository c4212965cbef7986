/*
 * Binder returned by DownloadService.onBind. startDownload clears the cancel flag and starts one
 * MainDownloadThread, unless the shared downloading flag shows a download is already running.
 */
package com.galvorix.ptt.upgrade;

import android.os.Binder;

import com.galvorix.ptt.AppLog;

public final class DownloadBinder extends Binder {
	final DownloadService service;

	public DownloadBinder(DownloadService service) {
		this.service = service;
	}

	/**
	 * Synchronized on this binder, so two callers cannot both see downloading as false.
	 */
	public final synchronized void startDownload() {
		AppLog.debug("Upgrade", "cancel set to false start");
		DownloadService.clearCancelFlag(service);
		if (!DownloadService.downloading) {
			// Set before the thread starts, so a second start in the meantime finds it.
			DownloadService.downloading = true;
			new MainDownloadThread(this).start();
		} else {
			AppLog.debug("Upgrade", "Main download cancelled because of there already a thread.");
		}
	}
}
