/*
 * Talks to the upgrade server and keeps the data of the newest version. checkVersion reads the
 * installed version name and calls the check URL. On success it stores the download path, apk file
 * name, release text and file size, which DownloadService, InstallClickListener and the download
 * code read through the getters. isApkDownloaded and apkDirectory set where apks and their .tmp
 * partial files live under external storage. Before a successful check, apkFileName and
 * releaseText are null and fileSize is 0.
 */
package com.galvorix.ptt.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.api.NetworkUtil;

import com.tortaro.vas.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public final class UpgradeManager {

	private long fileSize;

	private String versionName;

	private Context context;

	/**
	 * Tag used for this class's debug logs.
	 */
	private static String logTag = "UpgradeUtils";
	private String releaseText;
	/**
	 * Path relative to external storage, to which DownloadService and InstallClickListener join
	 * the apk name.
	 */
	public static String apkDirectory = "onion//apk//";
	private String apkFileName;
	private String downloadPath = "";
	private String latestVersionName;

	public UpgradeManager(Context context) {
		this.context = context;
		// Here it only fills versionName; the URL it returns is dropped.
		buildCheckUrl();
	}

	/**
	 * 
	 * Connect to the url and get the json. It is synchronized on this instance.
	 * 
	 */
	private synchronized String requestUrl(String httpUrl) {
		// Returns the body only for an HTTP 200 reply, and null otherwise. The body is still
		// returned when it is not JSON or lacks an "S" key, because that exception is caught after
		// response is set.
		URL url = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		byte[] responseBytes = null;
		String response = null;

		AppLog.debug(UpgradeManager.logTag, httpUrl);

		try {
			url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.connect();
			// Any other status leaves response null, which checkVersion reports as "404".
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				responseBytes = readStream(inputStream);
				response = new String(responseBytes);
				inputStream.close();
			}

			// Check error.
			if (response != null) {

				if (!NetworkUtil.isNetworkAvailable(context)) {
					System.out.println("Something returned from server, recovery the connect.");
				}

				AppLog.debug(UpgradeManager.logTag, response);

				JSONObject json = new JSONObject(response);
				json.getString("S");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();

		}

		return response;
	}

	/**
	 * Starts or restarts DownloadService from a TaskExecutor thread, passing isStartFromMain as
	 * the "isMain" extra.
	 */
	public static void launchDownloadService(boolean isStartFromMain) {
		TaskExecutor.getInstance().execute(new ServiceStarterRunnable(isStartFromMain));
	}

	/**
	 * True only when the apk named by the last segment of downloadPath exists with exactly
	 * fileSize bytes; "a/b/c.apk", for example, checks c.apk. An apk of another length is deleted,
	 * and a missing directory is created.
	 */
	public static boolean isApkDownloaded(long fileSize, String downloadPath) {
		boolean downloaded = false;
		String[] pathParts = downloadPath.split("/");
		String apkDir = Environment.getExternalStorageDirectory() + "/"
				+ UpgradeManager.apkDirectory;
		AppLog.debug(logTag, "apkdir = " + apkDir);
		File dir = new File(apkDir);
		File theApk = new File(apkDir + "/"
				+ pathParts[(-1 + pathParts.length)]);
		File theTemp = new File(apkDir + "/"
				+ pathParts[(-1 + pathParts.length)] + ".tmp");
		if (dir.exists()) {
			if (theApk.exists()) {
				AppLog.debug(logTag, "theApk.length = " + theApk.length());
				if (theApk.length() == fileSize) {
					downloaded = true;
				} else {
					theApk.delete();
				}
			} else if (theTemp.exists()) {

			}
		} else {
			dir.mkdirs();
		}
		return downloaded;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns the collected bytes; a failed
	 * read returns null.
	 */
	private static byte[] readStream(InputStream inStream) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			bout.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed read gives no body.
		return null;
	}

	/**
	 * Builds the check URL from the device, a locale and the installed version name, which it also
	 * stores in versionName.
	 */
	private String buildCheckUrl() {
		String verifyUrl = "http://" + ServerConfig.host + ":9119/user/latestClientVer?";
		verifyUrl += "device=A";
		verifyUrl += "&locale=";
		// Only the language is compared, so a French locale also sends zh_CN.
		verifyUrl += Locale.getDefault().getLanguage().equals("en") ? "en_US"
				: "zh_CN";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		verifyUrl += "&ver=" + versionName;
		return verifyUrl;
	}

	public final String getApkFileName() {
		return this.apkFileName;
	}

	public final String getReleaseText() {
		return this.releaseText;
	}

	public final String getDownloadPath() {
		return this.downloadPath;
	}

	public final long getFileSize() {
		return this.fileSize;
	}

	/**
	 * Returns "1" when the server offers a version, and its data then fills the fields. It returns
	 * "0" for OK with an empty R, the server's R value when S is not OK, and "404" when there is
	 * no reply or any step throws.
	 */
	public final String checkVersion() {
		String checkVersionResult = "404";

		try {
			// Get the version name need to check.
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.context.getPackageName(), 0);
			this.versionName = info.versionName;

			// Build url.
			String checkVersionUrl = buildCheckUrl();
			AppLog.error("ptt", "checkVersion:" + checkVersionUrl);
			String postResult = requestUrl(checkVersionUrl);
			AppLog.error("ptt", "checkVersion_res:" + postResult);
			if (postResult != null) {
				JSONObject json = new JSONObject(postResult);
				String result = json.getString("S");

				// Get result from url request.
				if (result.equals("OK")) {
					String rString = json.getString("R");
					// R is read first as a string to test for emptiness, then as an object for the
					// version data.
					if ((rString != null) && (rString.length() != 0)) {
						// New version exists.
						JSONObject latest = json.getJSONObject("R");
						this.latestVersionName = latest.getString("versionName");
						this.downloadPath = latest.getString("downLoadPath");
						this.releaseText = latest.getString("releaseText");
						// The file name is the last path segment of downLoadPath.
						String[] pathParts = this.downloadPath.split("/");
						this.apkFileName = pathParts[(-1 + pathParts.length)];
						// fileSize arrives as a string; a non-numeric value throws, and the result
						// stays "404".
						this.fileSize = Long.valueOf(latest.getString("fileSize"));
						checkVersionResult = "1";
					} else {
						// No new version.
						checkVersionResult = "0";
					}
				} else {
					// Server returns error.
					checkVersionResult = json.getString("R");
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return checkVersionResult;
	}

}
