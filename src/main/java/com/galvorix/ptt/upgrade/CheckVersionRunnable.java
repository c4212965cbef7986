/*
 * Runs the version check off the main thread and hands the outcome to DownloadService's progress
 * handler as message 3. The message carries the result code, the download path and whether the
 * check came from the main screen.
 */
package com.galvorix.ptt.upgrade;

import android.os.Bundle;
import android.os.Message;

import com.galvorix.ptt.AppLog;

// Runnable to run check upgrade.
final class CheckVersionRunnable implements Runnable {
	
	private boolean fromMain;
	
	final DownloadService service;
	
	public CheckVersionRunnable(DownloadService service, boolean fromMain) {
		this.service = service;
		this.fromMain = fromMain;
	}
	
	public final void run() {
		// checkVersion must run first, because it fills the download path read on the next line.
		String result = service.upgradeManager.checkVersion();
		String downloadPath = service.upgradeManager.getDownloadPath();
		Message msg = service.progressHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("result", result);
		b.putString("url", downloadPath);
		b.putBoolean("isMain", fromMain);
		AppLog.debug("Upgrade", "checkThread: Is from main: " + fromMain);
		msg.setData(b);
		msg.what = 3;
		service.progressHandler.sendMessage(msg);
	}
	
}
