/*
 * Exercises the upgrade path. A settings click, or the talk screen's own check, starts
 * DownloadService. Its dialog, once confirmed, downloads the package the Backend offers into
 * external storage, reports percentages in notification 0, and ends with notification 1 and an
 * install intent. offer runs before each test and fetches the same package directly, so the saved
 * file can be compared byte for byte. serviceStarted must follow the app's request for the
 * service, and downloadFromDialog needs that service, since it waits on its progressHandler.
 */
package com.galvorix.ptt.upgrade;

import static com.galvorix.ptt.activity.SettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 19: version check, dialog, download and install against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by offer before each test: the server's answer for version 1.0, the package bytes
	 * fetched straight from downLoadPath, and the file the download must produce.
	 */
	private JSONObject latest;
	private byte[] pkg;
	private File apk;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** Storage with room; what the server offers to version 1.0, and its package. */
	@Before
	public void offer() throws Exception {
		reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		String offer = Backend.get("/user/latestClientVer", "device", "A", "locale", "en_US", "ver", "1.0");
		// Only a JSON object counts as an offer; any other reply means the server has nothing
		// newer than 1.0.
		assertTrue("the server offers no upgrade (PTT_LATEST_VERSION, PTT_PACKAGE)", offer.startsWith("{"));
		latest = new JSONObject(offer);
		try (InputStream in = new URL(latest.getString("downLoadPath")).openStream()) {
			pkg = in.readAllBytes();
		}
		// The expected file is external storage, then onion/apk, then the last path segment of
		// downLoadPath.
		apk = new File(Environment.getExternalStorageDirectory(), "onion/apk/" + new File(latest.getString("downLoadPath")).getName());
		PrefsUtils.putBoolean(AppConstants.guideKey, true);
	}

	/** The service start the app asked for, run as Android runs it. */
	DownloadService serviceStarted(boolean fromMain) throws Exception {
		Intent[] start = new Intent[1];
		waitFor(() -> {
			// getNextStartedService consumes intents, so starts of other services are passed over
			// and dropped.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (i != null && DownloadService.class.getName().equals(i.getComponent().getClassName())) {
				start[0] = i;
			}
			return start[0] != null;
		});
		// The default is the opposite of fromMain, so a missing isMain extra fails the check.
		assertEquals(fromMain, start[0].getBooleanExtra("isMain", !fromMain));
		// The service is built from that very intent, then created and started with flags 0 and
		// start id 1.
		return Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1).get();
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * Confirms the upgrade dialog, lets the download run to its end, then gives the main thread its
	 * messages one by one; returns the percentages the progress notification showed.
	 */
	List<Integer> downloadFromDialog(DownloadService service) throws Exception {
		String release = latest.getString("releaseText");
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The dialog is matched by its title equalling the offer's releaseText, so an older
			// dialog doesn't count.
			return d != null && d.isShowing() && release.equals(dialogTitle());
		});
		confirmDialog();
		// A what-1 message on progressHandler shows the download has begun posting progress to the
		// main thread.
		until(() -> service.progressHandler.hasMessages(1));
		List<Integer> shown = new ArrayList<>();
		// Running one task at a time and reading the notification after each records every
		// percentage. Idling all at once would leave only the last one visible.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (notification(0) != null) {
				// The RemoteViews are inflated into a throwaway FrameLayout to read textProgress.
				// Texts not ending in % are skipped.
				String p = text(notification(0).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.textProgress));
				if (p.endsWith("%")) {
					shown.add(Integer.valueOf(p.replace("%", "")));
				}
			}
		}
		// At the end the progress notification is gone, and notification 1 announces completion.
		// An ACTION_VIEW with the package MIME type points at the file, whose bytes must equal
		// what offer fetched.
		assertNull(notification(0));
		assertEquals(app.getString(R.string.noti_done), notification(1).tickerText);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(pkg, Files.readAllBytes(apk.toPath()));
		return shown;
	}

	@Test
	public void manualCheckOffersTheNewVersionThenDownloadsWithProgressAndInstalls() throws Exception {
		PrefsUtils.putString("uid", "1");
		PrefsUtils.putString("nickname", "Ivy");
		settings().findViewById(R.id.update_lay).performClick();
		List<Integer> shown = downloadFromDialog(serviceStarted(false));
		assertFalse(shown.isEmpty());
		for (int i = 1; i < shown.size(); i++) {
			// Percentages must rise strictly and never reach 100 in the progress notification.
			assertTrue(shown.toString(), shown.get(i - 1) < shown.get(i) && shown.get(i) < 100);
		}
	}

	@Test
	public void automaticCheckOnTheTalkScreenResumesAnInterruptedDownload() throws Exception {
		signIn(team(me("Jon")), "Jon");
		// an earlier download stopped half way
		apk.getParentFile().mkdirs();
		// Half the package under the .tmp name is the interrupted download the service must pick
		// up.
		Files.write(new File(apk.getPath() + ".tmp").toPath(), Arrays.copyOf(pkg, pkg.length / 2));
		Robolectric.buildActivity(DialogueActivity.class).setup();
		// The talk screen's automatic check gets 30 s of looper time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// the rest comes with Range: the file ends whole, the progress goes on from half way
		List<Integer> shown = downloadFromDialog(serviceStarted(true));
		// Because the download resumes from half way, the first percentage shown is already above
		// 50.
		assertTrue(shown.toString(), shown.get(0) > 50);
	}

	@Test
	public void noNewerVersionToastsOnTheManualCheckOnly() throws Exception {
		signIn(team(me("Kim")), "Kim");
		// Setting the installed versionName to the offered one leaves nothing newer to install.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = latest.getString("versionName");
		settings().findViewById(R.id.update_lay).performClick();
		serviceStarted(false);
		waitForToast(R.string.no_new_version);

		// Clearing the manual check's toast means the null check below sees only toasts from the
		// automatic check.
		ShadowToast.reset();
		Robolectric.buildActivity(DialogueActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		DownloadService auto = serviceStarted(true);
		// The what-3 message is awaited first, so the checks for no toast and no dialog run after
		// the automatic path has answered.
		until(() -> auto.progressHandler.hasMessages(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(toastText());
		assertNull(auto.dialog);
	}
}
