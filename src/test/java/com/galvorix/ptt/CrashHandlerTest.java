/*
 * Each test installs NoExit in setUp, after the shared reset, and removes it in tearDown. An exit
 * the app asks for therefore becomes a SecurityException plus a recorded status. The first test
 * presses back twice on DialogueActivity, then checks the exit status, the order of stopped
 * services, the restored volumes and the prefs. The second lets a thread die with an exception and
 * checks the toast, the finishing screen, the status and the kill.
 */
package com.galvorix.ptt;

import static com.galvorix.ptt.activity.SettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Process;
import android.view.KeyEvent;

import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.activity.GuideActivity;
import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

/** Job 20: exit by back twice, and the crash handler. Both end in System.exit, which is caught. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/** Turns System.exit into a SecurityException and records the status, so the JVM lives on. */
	static final class NoExit extends SecurityManager {
		/**
		 * volatile, as checkExit may run on a thread other than the test's.
		 */
		volatile Integer status;

		/**
		 * Both checkPermission overrides allow everything, so only exit is blocked while this
		 * manager is installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int s) {
			status = s;
			throw new SecurityException("exit " + s);
		}
	}

	private final NoExit noExit = new NoExit();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() throws Exception {
		reset();
		System.setSecurityManager(noExit);
	}

	@After
	public void tearDown() {
		// Removing the manager lets later tests and the runner exit normally.
		System.setSecurityManager(null);
	}

	@Test
	public void backTwiceOnTalkScreenRestoresVolumesStopsServicesAndExits() throws Exception {
		signIn(team(me("Liv")), "Liv");
		PrefsUtils.putBoolean(AppConstants.guideKey, true);
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
		// The saved volumes 3 and 2 are what the exit must restore. Before the screen opens, music
		// must already be at its maximum.
		PrefsUtils.putInt(MyApplication.streamMusic, 3);
		PrefsUtils.putInt(MyApplication.streamSystem, 2);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Activity talk = Robolectric.buildActivity(DialogueActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// The first back is consumed and only shows the exit prompt; no service has been stopped
		// yet.
		assertTrue(talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(talk.getString(R.string.arm_exit_str), toastText());
		assertNull(app.getNextStoppedService());
		// The second back reaches System.exit, whose SecurityException is swallowed here so that
		// the checks below still run.
		try {
			talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
		}
		assertEquals(Integer.valueOf(0), noExit.status);
		// getNextStoppedService hands back stops in order, so XMPPService must have been stopped
		// before TimerService.
		assertEquals(XMPPService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(TimerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		assertFalse(PrefsUtils.getBoolean(AppConstants.welcomeKey));
		assertTrue(talk.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void crashOnAnyThreadToastsFinishesScreensAndExits() throws Exception {
		Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The exception escapes the thread's run method, so it goes to the uncaught exception
		// handler. join waits up to 10 seconds for the thread to end.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join(10000);
		// Status 1 marks the crash exit, against 0 for the back-press exit.
		assertEquals(Integer.valueOf(1), noExit.status);
		assertEquals(screen.getString(R.string.sorry_program_is_abnormal), toastText());
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
