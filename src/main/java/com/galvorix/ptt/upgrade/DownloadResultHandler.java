/*
 * Shows a server-failure toast for a failed main download: what 1 marks I/O errors and 0 other
 * errors, and both show the same text. It then always sends message 2 to the progress handler,
 * which starts the retry loop.
 */
package com.galvorix.ptt.upgrade;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvorix.ptt.R;

final class DownloadResultHandler extends Handler {
	final DownloadService service;

	DownloadResultHandler(DownloadService service) {
		super();
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		// This in main thread.
		switch (msg.what) {
		case 0:
			Toast.makeText(service.context, R.string.noti_server_fail, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(service.context, R.string.noti_server_fail, Toast.LENGTH_SHORT).show();
			break;
		}

		service.progressHandler.sendEmptyMessage(2);
	}
}
