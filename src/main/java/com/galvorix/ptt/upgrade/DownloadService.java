/*
 * Service that runs the app-upgrade flow. onStartCommand starts a version check on TaskExecutor. A
 * newer version shows a dialog whose install button either opens an apk already downloaded or
 * starts MainDownloadThread through the binder. downloadApk resumes into a .tmp file with an HTTP
 * Range request, reports progress and completion through progressHandler, and renames the file
 * when done. Failures of the main download go through resultHandler, which starts
 * DownloadLoopRunnable to retry every 10 seconds until cancelFlag turns true. The static
 * downloading flag is shared by every instance and thread.
 */
package com.galvorix.ptt.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
	/**
	 * Created in onCreate; onStartCommand skips the check while it is null.
	 */
	UpgradeManager upgradeManager;

	// The download process is working.
	static volatile boolean downloading = false;
	/**
	 * While true, progress and done notifications are not posted; InstallClickListener sets it
	 * back to false.
	 */
	public static boolean notificationSuppressed = false;

	private final int statusIdle = 0;
	private final int statusDownloading = 1;
	private final int statusFailed = 2;
	private final int statusDone = 3;

	private final int notifyProgress = 0;
	private final int notifyDone = 1;

	/**
	 * Replaced by each showNotification call; the progress handler edits this object's content
	 * view.
	 */
	Notification notification;
	NotificationManager notificationManager;
	Handler progressHandler, resultHandler;

	/**
	 * True means the retry loop should stop. onCreate, onDestroy, a finished download and the done
	 * notification set it. clearCancelFlag and any failed download clear it.
	 */
	boolean cancelFlag;
	/**
	 * Last percent sent to the progress handler. A new one is sent only when it is at least two
	 * higher.
	 */
	int lastPercent;
	/**
	 * Set to the final apk path after a download; openApkFile and the done notification use it.
	 */
	File apkFile;

	Context context = this;

	/**
	 * Built at field initialization, so onBind always returns the same binder.
	 */
	DownloadBinder binder = new DownloadBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public DownloadService() {
		// Both handlers are built here, so their messages run on the thread that constructs the
		// service.
		progressHandler = new DownloadMessageHandler(this);
		resultHandler = new DownloadResultHandler(this);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {

		super.onCreate();
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		AppLog.debug("Upgrade", "cancel set to true in create");
		// Starts true; clearCancelFlag sets it false before a main download.
		this.cancelFlag = true;
		upgradeManager = new UpgradeManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.error("Upgrade", "cancel set to true destory..");
		this.cancelFlag = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent stops the service and returns 0 without running a check.
		if (intent == null) {
			stopSelf();
			return 0;
		}
		// Defaults to true, so a missing extra counts as a start from the main screen, which shows
		// nothing when no version is newer.
		boolean isStartFromMain = intent.getBooleanExtra("isMain", true);
		AppLog.debug("Upgrade", "onstart: Is from main: " + isStartFromMain);
		if (upgradeManager != null)
			TaskExecutor.getInstance().execute(new CheckVersionRunnable(this, isStartFromMain));
		AppLog.debug("Upgrade", "onStartCommand called.");
		return super.onStartCommand(intent, flags, startId);
	}

	public static boolean isDownloading() {
		return downloading;
	}

	/**
	 * Needs a current activity to host the dialog; without one the offer is only logged. The
	 * dialog is kept in the dialog field so the click listeners can dismiss it.
	 */
	public final void showUpgradeDialog(final String upgradeUrl) {
		Activity activity = ActivityStack.currentActivity();
		if (activity != null) {
			dialog = new MessageDialog(activity);
			getResources().getString(R.string.dialog_hint);

			dialog.setTitle(upgradeManager.getReleaseText());
			dialog.setCancelListener(new CancelClickListener(this));
			dialog.setConfirmListener(new InstallClickListener(this, upgradeUrl));
			dialog.show();
		} else {
			AppLog.debug("Upgrade", "Currentlly, there is no activity, do not pop dialog.");
		}
	}

	private static String getMimeType(File file) {

		String fileName = file.getName();
		String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

		// get the mime type.
		String type = "*";
		if (extensionName.equals("m4a") || extensionName.equals("mp3") || extensionName.equals("mid")
				|| extensionName.equals("xmf") || extensionName.equals("ogg") || extensionName.equals("wav")) {
			type = "audio";
		} else if (extensionName.equals("3gp") || extensionName.equals("mp4")) {
			type = "video";
		} else if (extensionName.equals("jpg") || extensionName.equals("gif") || extensionName.equals("png")
				|| extensionName.equals("jpeg") || extensionName.equals("bmp")) {
			type = "image";
		} else if (extensionName.equals("apk")) {
			type = "application/vnd.android.package-archive";
		}

		if (!extensionName.equals("apk"))
			type += "/*";

		return type;
	}

	/**
	 * Starts a VIEW activity for the file with its MIME type. The new-task flag is needed because
	 * a service, not an activity, starts it.
	 */
	static void openApkFile(DownloadService service, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		String type = getMimeType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		service.startActivity(intent);
	}

	/**
	 * Posts a notification whose id equals notifyType: 0 is the ongoing progress notification with
	 * a custom layout, and 1 is the auto-cancelling done notification. Type 1 also sets cancelFlag
	 * and stops the service. Any other type reposts the current notification under its own id.
	 */
	static void showNotification(DownloadService service, int notifyType) {
		String notifyText = "";
		long when = 0;
		Intent intent;
		PendingIntent contentIntent;
		RemoteViews contentView;
		switch (notifyType) {
		case 0:
			notifyText = service.getResources().getString(R.string.noti_downloading);
			when = System.currentTimeMillis();
			service.notification = new Notification(R.drawable.icon, notifyText, when);
			service.notification.flags = Notification.FLAG_ONGOING_EVENT;

			contentView = new RemoteViews(service.context.getPackageName(), R.layout.download_customdialog);
			// Names longer than 15 characters are cut, so a 20-character name shows its first 15
			// plus "...".
			if (service.upgradeManager.getApkFileName().length() > 15)
				contentView.setTextViewText(R.id.textVersionName,
						service.upgradeManager.getApkFileName().substring(0, 15) + "...");
			else
				contentView.setTextViewText(R.id.textVersionName, service.upgradeManager.getApkFileName());
			service.notification.contentView = contentView;
			intent = new Intent();
			contentIntent = PendingIntent.getActivity(service.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// set the intent returned by the operation
			service.notification.contentIntent = contentIntent;

			break;
		case 1:
			notifyText = service.getResources().getString(R.string.noti_done);
			when = System.currentTimeMillis();
			service.notification = new Notification(R.drawable.icon, notifyText, when);
			service.notification.flags = Notification.FLAG_AUTO_CANCEL;

			// The tap action is attached only when an apk file is known.
			if (service.apkFile != null) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				String mimeType = DownloadService.getMimeType(service.apkFile);
				intent.setDataAndType(Uri.fromFile(service.apkFile), mimeType);
				contentIntent = PendingIntent.getActivity(service.context, 0, intent, 0);
				service.notification.setLatestEventInfo(service.context,
						service.getResources().getString(R.string.app_name), service.getResources().getString(R.string.noti_done), contentIntent);
			}

			AppLog.debug("Upgrade", "cancel set to true in notification.");
			service.cancelFlag = true;
			service.stopSelf();
			break;
		default:
			break;
		}
		service.notificationManager.notify(notifyType, service.notification);
	}

	/**
	 * Downloads the apk from the last version check into a .tmp file under apkDirectory, appending
	 * to any partial file, then renames it to the apk name. mainDownload is true for
	 * MainDownloadThread, and only then does a failure clear downloading and notify resultHandler.
	 * Any failure clears cancelFlag, so DownloadLoopRunnable keeps retrying.
	 */
	static void downloadApk(DownloadService service, boolean mainDownload) {
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// Skips the download when the last finished file exists and still matches the current apk
		// name.
		if (service.apkFile != null) {
			if (service.apkFile.exists() && service.apkFile.getName().equals(service.upgradeManager.getApkFileName())) {
				return;
			}
		}

		// Set again here because the retry loop calls this without going through the binder.
		downloading = true;

		AppLog.debug("Upgrade", "startDownload entry");

		File dstFile = new File(Environment.getExternalStorageDirectory(), UpgradeManager.apkDirectory
				+ service.upgradeManager.getApkFileName() + ".tmp");
		
		AppLog.debug("Upgrade", "downloadThead is working.");
		try {
			if (!dstFile.exists()) {
				dstFile.createNewFile();
			}
			// Append mode keeps the bytes from an earlier attempt, and the Range header below asks
			// the server for the rest.
			fos = new FileOutputStream(dstFile, true);
			long apkLen = dstFile.length();
			AppLog.debug("Upgrade", "apk file length = " + apkLen);
			String downloadPath = service.upgradeManager.getDownloadPath();
			long fileSize = service.upgradeManager.getFileSize();
			url = new URL(downloadPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			// With 300000 bytes already in the .tmp file this sends "bytes=300000-", so only the
			// remainder arrives and the count goes on from 300000.
			conn.setRequestProperty("RANGE", "bytes=" + apkLen + "-");
			is = conn.getInputStream();
			byte[] buffer = new byte[10240];
			// read and write each buffer
			int len;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				apkLen += len;
				// Percent of the size reported by the server, counting bytes from earlier
				// attempts: 1050000 of 2000000 gives 52.
				int percent = (int) ((apkLen * 100) / fileSize);
				// do not let it repeat at one percent, also, this percent will be set by received finished.
				if (percent > service.lastPercent + 1 && percent != 100) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = percent;
					service.progressHandler.sendMessage(msg);
					service.lastPercent = percent;
					AppLog.debug("Upgrade", "\n _percent = " + percent + "    __percent_old = " + service.lastPercent);
				}
			}

			// 完成道新下载得文件重命名
			service.apkFile = new File(Environment.getExternalStorageDirectory(), UpgradeManager.apkDirectory
					+ service.upgradeManager.getApkFileName());
			// The renamed file is what openApkFile, the done notification and the early return at
			// the start all use.
			dstFile.renameTo(service.apkFile);
			Message msg = new Message();
			msg.what = 1;
			// Message 1 makes the handler show the done notification and open the installer.
			service.progressHandler.sendMessage(msg);
			downloading = false;
			// True stops any retry loop after its current attempt.
			service.cancelFlag = true;
			fos.close();
			is.close();
			conn.disconnect();
		} catch (IOException e1) {
			e1.printStackTrace();
			// Cleared so the retry loop keeps going.
			service.cancelFlag = false;
			// Only a main download reports the failure, and resultHandler then starts the retry
			// loop. Code 1 marks I/O errors and 0 marks other exceptions.
			if (mainDownload) {
				downloading = false;
				service.resultHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			AppLog.debug("Upgrade", "Download apk exception, send msg SERVER_FAIL");
			e.printStackTrace();

			service.cancelFlag = false;
			if (mainDownload) {
				downloading = false;
				service.resultHandler.sendEmptyMessage(0);
			}
		} finally {
			// A failed connect or read leaves the streams open; close them before the next try.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Clears cancelFlag and always returns false.
	 */
	static boolean clearCancelFlag(DownloadService service) {
		service.cancelFlag = false;
		return false;
	}

	/**
	 * Dialog from showUpgradeDialog, which the click listeners dismiss.
	 */
	MessageDialog dialog;

}
