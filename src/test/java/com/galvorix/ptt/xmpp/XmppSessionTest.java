/*
 * Checks the XMPP session that XMPPService runs: login stores a uid, creates the service, then
 * polls stable until the connection is authenticated and the user is seen online in its own
 * roster. Stable also requires that SessionManager has finished logging in with an empty queue and
 * that a PingThread is alive. The running service is kept in the static field service, so logout,
 * which XmppPushTest also uses, can destroy it and wait for every PollThread, PingThread and
 * LoginThread to end. fresh must run before each test to drop singletons left from the previous
 * one. ping reaches into the live PingThread by reflection to run a single ping on demand.
 */
package com.galvorix.ptt.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.notification.NotificationHelper;
import com.galvorix.ptt.util.PrefsUtils;
import com.tortaro.vas.connection.ConnectionHolder;
import com.tortaro.vas.connection.LoginThread;
import com.tortaro.vas.connection.PingThread;
import com.tortaro.vas.connection.PollThread;
import com.tortaro.vas.session.SessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 9: the XMPP session of XMPPService (LoginController, SessionManager and its threads) on prosody. */
@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {
	/**
	 * Set by login and cleared wherever the service is destroyed, so no service is destroyed
	 * twice.
	 */
	static ServiceController<XMPPService> service;

	@BeforeClass
	public static void server() throws Exception {
		// Started once per class; each test registers its own user, so sessions do not collide.
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		// singletons bound to an earlier test's application
		VoicePlayer.getInstance().destroy();
		// The private static instance fields are cleared by reflection; a renamed field makes
		// getDeclaredField throw, which fails every test in setup.
		for (Class<?> c : new Class<?>[] {DatabaseManager.class, NotificationHelper.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// ActivityStack's static stack is set to null directly, since the field is accessible.
		ActivityStack.stack = null;
	}

	@After
	public void logout() {
		if (service != null) {
			service.destroy();
			// Clearing the field right after destroy keeps a later logout from destroying the same
			// service again.
			service = null;
		}
		// Waiting for the threads keeps this test's session from handling pushes or logging in
		// during the next test.
		await(() -> sessionThreads() == 0);
	}

	@Test
	public void storedUidLogsInAndLogoutStopsTheSession() throws Exception {
		String uid = Backend.register("t" + System.nanoTime(), "ann", 39.9, 116.4);
		login(uid);
		XMPPConnection c = ConnectionHolder.client.getConnection();
		// The full address must start with the uid, the chat domain and a slash before the
		// resource; the assert message prints the actual user.
		assertTrue(c.getUser(), c.getUser().startsWith(uid + "@chatserver.example/"));

		service.destroy();
		service = null;
		// Logout must close the connection as well as end the threads.
		await(() -> !c.isConnected() && sessionThreads() == 0);
	}

	@Test
	public void firstLaunchWithoutUidStopsItself() {
		// There is no login call, so this test's fresh prefs hold no uid, and create alone makes
		// the service stop itself.
		ServiceController<XMPPService> s = Robolectric.buildService(XMPPService.class).create();
		assertTrue(shadowOf(s.get()).isStoppedBySelf());
		s.destroy();
		// Checked at once, without await, because no session thread may have been started at all.
		assertEquals(0, sessionThreads());
	}

	@Test
	public void answeredPingKeepsTheSession() throws Exception {
		login(Backend.register("t" + System.nanoTime(), "ann", 39.9, 116.4));
		XMPPConnection c = ConnectionHolder.client.getConnection();
		assertTrue(ping()); // answered: the reply passed the app's IQ filter
		// The same connection object, still authenticated, shows that a good ping does not
		// reconnect.
		assertSame(c, ConnectionHolder.client.getConnection());
		assertTrue(c.isAuthenticated());
	}

	@Test
	public void failedPingLogsInAgain() throws Exception {
		String uid = Backend.register("t" + System.nanoTime(), "ann", 39.9, 116.4);
		login(uid);
		XMPPConnection c = ConnectionHolder.client.getConnection();
		c.disconnect(); // the connection is lost
		// The ping fails on the dropped connection, and the session must then log in again by
		// itself.
		assertFalse(ping());
		// A new connection object plus stable() shows the relogin has finished.
		await(() -> ConnectionHolder.client.getConnection() != c && stable());
		assertTrue(ConnectionHolder.client.getConnection().getUser().startsWith(uid + "@"));
	}

	/** What the running PingThread does every 60 s: one ping, waiting for its answer. */
	private static boolean ping() throws Exception {
		// Finds the live PingThread among all threads; get() throws if none is running.
		Thread pinger = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PingThread).findFirst().get();
		Method m = PingThread.class.getDeclaredMethod("sendPingAndWait");
		m.setAccessible(true);
		// Runs on the test thread against the pinger object, so the wait for the answer happens
		// here, not on the PingThread's own schedule.
		return (Boolean) m.invoke(pinger);
	}

	// ---- shared with XmppPushTest ----

	/** Starts XMPPService for the stored (or given) uid and waits until its session is settled. */
	static XMPPService login(String uid) {
		// Stored before create so the service finds a uid when it starts.
		PrefsUtils.putString("uid", uid);
		// Only create() is run, so this helper never calls onStartCommand.
		service = Robolectric.buildService(XMPPService.class).create();
		await(XmppSessionTest::stable);
		return service.get();
	}

	/** Logged in and seen online (pushes reach it), the login queue emptied and the ping thread running. */
	public static boolean stable() {
		XMPPConnection c = ConnectionHolder.client.getConnection();
		// c is null-checked first, and the presence check uses the bare address of the user's own
		// JID, as seen through the roster.
		return c != null && c.isAuthenticated() && c.getRoster().getPresence(StringUtils.parseBareAddress(c.getUser())).isAvailable()
				&& !SessionManager.loggingIn && SessionManager.messageQueue.isEmpty()
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PingThread);
	}

	static long sessionThreads() {
		// Counts the live session threads by type; logout and the no-uid test expect 0.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof PollThread || t instanceof PingThread || t instanceof LoginThread).count();
	}

	/** Lets real time pass, running the main looper, until the condition holds (20 s at most). */
	static void await(BooleanSupplier condition) {
		// The condition is tested before any wait, so one that already holds costs nothing; 1000
		// rounds of about 20 ms give the 20 s limit.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			// Real sleep lets the background session threads and the server make progress.
			LockSupport.parkNanos(20_000_000L);
			// Advancing the paused main looper by 20 ms runs what the app posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// A final idle runs the tasks already due once the condition holds, so the asserts see
		// their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
