/*
 * Tests answering an invitation or an application from its notification. The app's user is logged
 * in by a real XMPPService, and the other side is a separate XmppClient built by phone(), which
 * queues each push as "SUBJECT body". A backend request raises the push. openNotice waits for the
 * notification that carries a MessgeType extra and opens HandleMsgActivity with the tap intent.
 * answer then taps a dialog button, checking its label, and waits for the result toast. Each test
 * ends by checking group membership on the backend and the push that reached the other phone.
 */
package com.galvorix.ptt.activity;

import static com.galvorix.ptt.activity.SearchTeamActivityTest.appUser;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.await;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.groupOf;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.leader;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.place;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.galvorix.ptt.xmpp.XmppSessionTest;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.xmpp.XMPPService;
import com.tortaro.vas.connection.ConnectionHolder;
import com.tortaro.vas.connection.XmppClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: an invitation or application answered from its notification, with the other side on its own phone. */
@RunWith(RobolectricTestRunner.class)
public class HandleMsgActivityTest {
	/**
	 * Set by online(); logout destroys it after each test and skips it when a test never went
	 * online.
	 */
	private XMPPService service;
	/**
	 * Set by applicationOpened() for the two application tests.
	 */
	private String leader, applicant;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void logout() {
		if (service != null) {
			service.onDestroy();
		}
	}

	@Test
	public void acceptingAnInvitationJoinsTheTeamAndLandsOnTheTalkScreen() throws Exception {
		double[] p = place();
		String lead = leader("lea", p[0], p[1]);
		// The inviter's phone connects before the invite so that the JNG push is queued.
		BlockingQueue<String> leaderPhone = phone(lead);
		String me = online(p);
		Backend.get("/group/invite", "uid", lead, "tid", me);
		openNotice();
		// Accepting is the cancel_button labelled message_accpte; answer checks the label, so a
		// swapped button fails here.
		answer(R.id.cancel_button, R.string.message_accpte, R.string.message_invite_accpte);
		assertEquals(groupOf(lead), groupOf(me));
		assertPush(leaderPhone, "JNG", me);
		Intent next = started();
		// The next screen is either WelcomeActivity, when JNG arrived while the answer screen was
		// still on top, or DialogueActivity directly.
		if (next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
			// the answer screen was still on top when JNG came: the start screen routes on
			Robolectric.buildActivity(WelcomeActivity.class, next).setup();
			next = started();
		}
		assertEquals(DialogueActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void refusingAnInvitationNotifiesTheInviter() throws Exception {
		double[] p = place();
		String lead = leader("lea", p[0], p[1]);
		BlockingQueue<String> leaderPhone = phone(lead);
		String me = online(p);
		Backend.get("/group/invite", "uid", lead, "tid", me);
		openNotice();
		answer(R.id.confirm_button, R.string.message_refuse, R.string.message_invite_refuse);
		// The refusal push carries the refusing user's nickname, "ann".
		assertPush(leaderPhone, "RIG", "ann");
		// An empty groupId from the backend means the user is in no team.
		assertEquals("", groupOf(me));
	}

	@Test
	public void acceptingAnApplicationJoinsTheApplicant() throws Exception {
		BlockingQueue<String> bobPhone = applicationOpened();
		answer(R.id.cancel_button, R.string.message_accpte, R.string.message_apply_accpte);
		assertEquals(groupOf(leader), groupOf(applicant));
		assertPush(bobPhone, "JNG", applicant);
		assertNotNull(new GroupUserDao().findByUid(applicant));
	}

	@Test
	public void refusingAnApplicationNotifiesTheApplicant() throws Exception {
		BlockingQueue<String> bobPhone = applicationOpened();
		answer(R.id.confirm_button, R.string.message_refuse, R.string.message_apply_refuse);
		// The applicant's RAG push says "declined", and the applicant stays teamless.
		assertPush(bobPhone, "RAG", "declined");
		assertEquals("", groupOf(applicant));
	}

	/** The app's user (leader) leads a team, bob (applicant) applies to it, and the notice is opened. */
	private BlockingQueue<String> applicationOpened() throws Exception {
		double[] p = place();
		leader = online(p);
		// The app's user creates the team on the backend, and syncTeamMembers brings its members
		// into the app before bob applies.
		Backend.get("/group/create", "uid", leader, "lat", "" + p[0], "lon", "" + p[1]);
		TeamApi.syncTeamMembers();
		applicant = Backend.register("t" + System.nanoTime(), "bob", p[0], p[1]);
		BlockingQueue<String> bobPhone = phone(applicant);
		// The application goes to the leader's group, which raises the notice on the app's side.
		Backend.get("/group/apply", "uid", applicant, "groupId", groupOf(leader));
		openNotice();
		return bobPhone;
	}

	/** The app's user, registered at p and logged in over XMPP by XMPPService. */
	private String online(double[] p) throws Exception {
		String me = appUser(Backend.register("t" + System.nanoTime(), "ann", p[0], p[1]), "ann", p);
		// The shared connection is cleared before the service is built, so the login waited on is
		// this service's own.
		ConnectionHolder.connection = null;
		service = Robolectric.buildService(XMPPService.class).create().get();
		// Waits until XmppSessionTest::stable holds, meaning the service's session is up.
		await("xmpp login", XmppSessionTest::stable);
		return me;
	}

	/** Waits for the notice the push raised and opens what a tap on it opens. */
	private static void openNotice() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the check lambda keep the intent it finds.
		Intent[] tap = new Intent[1];
		await("notice", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// A notification without a content intent yields null; otherwise its
				// PendingIntent's saved intent is read through the shadow.
				Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
				// Only intents with a MessgeType extra are taken, and a later match replaces an
				// earlier one.
				tap[0] = i != null && i.hasExtra("MessgeType") ? i : tap[0];
			}
			return tap[0] != null;
		});
		assertEquals(HandleMsgActivity.class.getName(), tap[0].getComponent().getClassName());
		Robolectric.buildActivity(HandleMsgActivity.class, tap[0]).setup();
	}

	/** Taps a button of the dialog (checking its label) and waits for the result toast. */
	private static void answer(int button, int label, int result) throws Exception {
		// The latest dialog is the one HandleMsgActivity showed from the notice intent.
		Button b = ShadowDialog.getLatestDialog().findViewById(button);
		assertEquals(RuntimeEnvironment.getApplication().getString(label), b.getText().toString());
		b.performClick();
		String want = RuntimeEnvironment.getApplication().getString(result);
		await("toast " + want, () -> want.equals(toast()));
	}

	private static Intent started() throws Exception {
		Intent[] next = new Intent[1];
		// Assigning inside the check keeps the intent that ended the wait.
		await("next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void assertPush(BlockingQueue<String> phone, String subject, String text) throws Exception {
		// Waits up to 20 s; on timeout m is null and the assertion message shows "got null".
		String m = phone.poll(20, TimeUnit.SECONDS);
		// The subject must be followed by a space, as phone() builds each entry, and the body must
		// contain the expected text.
		assertTrue(subject + " expected, got " + m, m != null && m.startsWith(subject + " ") && m.contains(text));
	}

	/** Another user's phone: logged in over XMPP, collecting "SUBJECT json" of each push. */
	static BlockingQueue<String> phone(String uid) throws Exception {
		XmppClient c = new XmppClient("127.0.0.1", 5222, "chatserver.example");
		c.connect();
		// Logs in with the uid as both user name and password.
		c.login(uid, uid);
		BlockingQueue<String> q = new LinkedBlockingQueue<>();
		// Decodes each pushed body from Base64 as UTF-8 and puts it after the subject.
		c.addMessageListener(m -> q.add(((Message) m).getSubject() + " "
				+ new String(Base64.getDecoder().decode(((Message) m).getBody()), StandardCharsets.UTF_8)), "chatserver");
		return q;
	}
}
