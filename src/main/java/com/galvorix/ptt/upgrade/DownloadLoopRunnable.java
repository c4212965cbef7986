/*
 * Retry loop for the apk download. Every 10 seconds, when the network is available, it calls
 * downloadApk as a non-main download. It exits once cancelFlag is true after an attempt, which a
 * finished download sets.
 */
package com.galvorix.ptt.upgrade;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.api.NetworkUtil;

// Runnable that downloads apk.
public final class DownloadLoopRunnable implements Runnable {

	final DownloadService service;

	DownloadLoopRunnable(DownloadService service) {
		this.service = service;
	}

	public final void run() {
		while (true) {
			try {
				// An interrupt is only logged, and the loop keeps going.
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (NetworkUtil.isNetworkAvailable(this.service)) {
				AppLog.debug("Upgrade", "This is download thread" + Thread.currentThread().getId());
				DownloadService.downloadApk(this.service, false);
				if (this.service.cancelFlag) {
					AppLog.debug("Upgrade", "thread will exit. " + Thread.currentThread().getId());
					return;
				}
			}

		}
	}
}
