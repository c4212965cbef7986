/*
 * Robolectric tests of the start screen's routing. With no account it shows a splash and then
 * opens login. With an account it starts the timer and XMPP services and routes to team search or
 * to the talk screen. A changed stored version name brings the splash back before routing. account
 * writes the state straight into prefs, and awaitStarted, which other test classes also use,
 * drives the main looper until the next activity start appears.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstLaunchWithoutAccountShowsSplashThenLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 1.9 s of looper time must cover the splash delay, because the start is then read once
		// without polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the screen's size as the application stored it at start
		assertEquals(welcome.getResources().getDisplayMetrics().heightPixels, AppConstants.screenHeight);
	}

	@Test
	public void accountWithoutTeamStartsServicesAndOpensTeamSearchInMode2() {
		account(false);
		// With welcomeKey set, the first-start splash counts as already seen, so routing depends
		// on the account alone.
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = awaitStarted(20000);
		assertEquals(SearchTeamActivity.class.getName(), next.getComponent().getClassName());
		// With no groupId in prefs, the app routes to team search in mode 2. The default of 0
		// makes a missing extra fail.
		assertEquals(2, next.getIntExtra("teamMode", 0));
		Application app = RuntimeEnvironment.getApplication();
		// Services are checked in the order they were started: TimerService first, then
		// XMPPService.
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void accountWithTeamOpensTalkScreen() {
		account(true);
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(DialogueActivity.class.getName(), awaitStarted(20000).getComponent().getClassName());
	}

	@Test
	public void versionChangeShowsSplashAgainBeforeRouting() {
		account(true);
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true);
		// A stored version name that differs from the app's 1.0 makes the splash show again.
		PrefsUtils.putString("prVersinoName", "0.9");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewGroup content = welcome.findViewById(android.R.id.content);
		// Advances the looper 20 ms at a time until the splash view is added to the content frame,
		// for at most 20 s of real time.
		for (long end = System.currentTimeMillis() + 20000; content.getChildCount() == 0
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals("splash shown", 1, content.getChildCount());
		// While the splash is showing, no activity has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// One more second of looper time lets routing go on to the talk screen. It also updates
		// welcomeKey and stores the current version, 1.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(DialogueActivity.class.getName(), awaitStarted(1000).getComponent().getClassName());
		assertTrue(PrefsUtils.getBoolean(AppConstants.welcomeKey));
		assertEquals("1.0", PrefsUtils.getString("prVersinoName"));
	}

	private static void account(boolean withTeam) {
		// With withTeam, the stored creator id equals the uid.
		PrefsUtils.putString("uid", "42");
		PrefsUtils.putString("nickname", "ann");
		if (withTeam) {
			PrefsUtils.putString("groupId", "7");
			PrefsUtils.putString("createUserId", "42");
		}
	}

	/** Runs the main looper until an activity is started; fails after timeout ms. */
	public static Intent awaitStarted(long timeout) {
		// Each round advances the looper's clock by 50 ms and then checks for a start. Only real
		// time counts toward the timeout.
		for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("no activity started");
	}
}
