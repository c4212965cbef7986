/*
 * Confirm button handler for the upgrade dialog. If the apk named by the URL's last segment is
 * already complete, it opens the installer and stops the service. Otherwise it starts a download
 * through the binder when storage suffices and none is running.
 */
package com.galvorix.ptt.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.widget.ToastUtil;

import java.io.File;

final class InstallClickListener implements View.OnClickListener {
	final String url;
	final DownloadService service;

	InstallClickListener(DownloadService service, String url) {
		this.service = service;
		this.url = url;
	}

	public final void onClick(View v) {
		this.service.dialog.dismiss();
		// Re-enables the progress and done notifications for the download that may follow.
		DownloadService.notificationSuppressed = false;

		// This call also creates the apk directory when it is missing, so the download can write
		// its .tmp file there.
		if (UpgradeManager.isApkDownloaded(this.service.upgradeManager.getFileSize(), this.url)) {

			String[] pathParts = this.url.split("/");
			String apkFilePath = Environment.getExternalStorageDirectory() + "/" + UpgradeManager.apkDirectory
					+ pathParts[(-1 + pathParts.length)];
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
			this.service.startActivity(intent);
			this.service.stopSelf();
		} else {
			// When storage is short, nothing is shown and nothing starts.
			if (AppUtils.hasEnoughStorage()) {
				if (DownloadService.isDownloading()) {
					ToastUtil.showToastRes(R.string.download_bg, Toast.LENGTH_SHORT);
				} else {
					this.service.binder.startDownload();
				}
			}

		}

	}
}
