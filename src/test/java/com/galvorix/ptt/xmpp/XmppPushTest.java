/*
 * Drives the logged-in app user ann through each kind of server push and checks the app's
 * reaction. Each test first arranges accounts and teams through Backend HTTP calls and the me
 * helper, then starts the XMPP service with login, then makes another user act through the HTTP
 * API. It then waits with await until the effect shows up in Robolectric's shadows (notifications,
 * broadcasts, started activities), in prefs or in the member table. Setup and teardown reuse
 * XmppSessionTest, whose fresh resets app singletons and whose logout destroys the static service
 * and waits for its threads to end, so every test starts without a session. Every test calls me
 * before login, so the stored uid and group are already in place when the session starts.
 */
package com.galvorix.ptt.xmpp;

import static com.galvorix.ptt.xmpp.XmppSessionTest.await;
import static com.galvorix.ptt.xmpp.XmppSessionTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.activity.HandleMsgActivity;
import com.galvorix.ptt.activity.MyTeamMemberActivity;
import com.galvorix.ptt.activity.SearchTeamActivity;
import com.galvorix.ptt.activity.SettingActivity;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.audio.TalkTest;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: each push, sent by the server replacement because another user (bob) did something
 * through its HTTP API, reaches the logged-in app user (ann) and does what its handler does.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppPushTest {
	/**
	 * Fresh accounts for every test instance, each registered under a unique login; user wraps
	 * checked exceptions because a field initializer cannot throw them.
	 */
	String ann = user("ann"), bob = user("bob");

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; the users and teams each test creates are new
		// accounts, so tests share no team state.
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		// Reuses the session test's reset of VoicePlayer, DatabaseManager, NotificationHelper and
		// ActivityStack; a throwaway instance is enough because the reset touches only static
		// state.
		new XmppSessionTest().fresh();
	}

	@After
	public void logout() {
		// The service lives in XmppSessionTest's static field, so this destroys the one login
		// started and waits until no poll, ping or login thread is left to handle a push in the
		// next test.
		new XmppSessionTest().logout();
	}

	@Test
	public void memberLeavingIsNoticedAndTheTeamSynced() throws Exception {
		// Here ann leads the team and bob is its only member.
		me(ann, team(ann, bob));
		// Built before login so the screen already exists when the quit push comes; the test
		// expects it to start MyTeamMemberActivity again.
		Activity members = Robolectric.buildActivity(MyTeamMemberActivity.class).setup().get();
		login(ann);
		Backend.get("/group/quit", "uid", bob);
		// Only the restarted screen is awaited; the asserts below expect the notice, the row
		// removal and the broadcast to be done by then.
		await(() -> shadowOf(members).peekNextStartedActivity() != null);
		assertEquals(MyTeamMemberActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
		// Notification 1001 is where these tests look for event notices; its ticker must begin
		// with the acting user's name.
		assertTrue(ticker(1001).startsWith("bob"));
		assertNull(new GroupUserDao().findByUid(bob));
		assertTrue(broadcasts().contains("com.tortaro.ppt.xmpp.ReceiveLocationMsg"));
	}

	@Test
	public void removedMemberLeavesTheTalkScreenForTheTeamSearch() throws Exception {
		// Roles reversed: bob leads and ann is the member he then removes.
		me(ann, team(bob, ann));
		PrefsUtils.putBoolean(AppConstants.guideKey, true); // the guide was shown
		Activity talk = Robolectric.buildActivity(DialogueActivity.class).setup().get();
		login(ann);
		Backend.get("/group/remove", "uid", bob, "tid", ann);
		// groupId going to null marks the removal, whereas me expects an empty string, not null,
		// for a user synced without a team.
		await(() -> PrefsUtils.getString("groupId") == null);
		assertNull(new GroupUserDao().findByUid(bob));
		assertTeamSearch(talk);
	}

	@Test
	public void disbandedTeamLogsOutAndNotifies() throws Exception {
		// bob leads and quits, so the whole team goes, unlike the first test where only the member
		// quits.
		me(ann, team(bob, ann));
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		login(ann);
		Backend.get("/group/quit", "uid", bob);
		// String.valueOf turns a missing notice into "null", so the check is false instead of
		// throwing while nothing has arrived yet.
		await(() -> String.valueOf(ticker(1001)).startsWith("bob"));
		assertNull(PrefsUtils.getString("groupId"));
		assertTrue(broadcasts().contains("com.tortaro.ppt.xmpp.dismiss.group"));
		// The settings screen, like the talk screen, must finish and open the team search.
		assertTeamSearch(settings);
	}

	@Test
	public void memberJoiningIsNoticedAndSynced() throws Exception {
		// The invitation is made before ann logs in, so only bob's acceptance arrives as a push
		// during the test.
		me(ann, team(ann));
		Backend.get("/group/invite", "uid", ann, "tid", bob);
		login(ann);
		Backend.get("/invite/accept", "uid", bob, "tid", ann);
		// Waiting on both conditions means the lookup below cannot run before the sync that adds
		// bob.
		await(() -> String.valueOf(ticker(1001)).startsWith("bob") && new GroupUserDao().findByUid(bob) != null);
		// The stored nickname is the one bob registered with in user("bob").
		assertEquals("bob", new GroupUserDao().findByUid(bob).nickname);
	}

	@Test
	public void acceptedApplicantGoesFromTheTeamSearchToTheTalkScreen() throws Exception {
		// bob's own team; ann has none, which me checks as an empty groupId.
		String group = team(bob);
		me(ann, null);
		// ann applies while still offline, and the search screen is opened in teamMode 2 through
		// the Intent extra before login.
		Backend.get("/group/apply", "uid", ann, "groupId", group);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchTeamActivity.class).putExtra("teamMode", 2);
		Activity search = Robolectric.buildActivity(SearchTeamActivity.class, open).setup().get();
		login(ann);
		Backend.get("/apply/accept", "uid", bob, "tid", ann);
		// The search screen finishing is the sign that the acceptance push was handled.
		await(() -> search.isFinishing());
		assertEquals(group, PrefsUtils.getString("groupId"));
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(DialogueActivity.class.getName(), next.getComponent().getClassName());
		// The talk screen must be started with openDoor set to true after joining.
		assertTrue(next.getBooleanExtra("openDoor", false));
	}

	@Test
	public void invitationIsNotifiedOnceAndOpensTheAnswer() throws Exception {
		// ann has no team, and bob leads a team with no members.
		me(ann, null);
		team(bob);
		login(ann);
		// tid is the invited user's uid.
		Backend.get("/group/invite", "uid", bob, "tid", ann);
		await(() -> requests().size() == 1);
		Notification first = requests().get(0);
		Backend.get("/group/invite", "uid", bob, "tid", ann); // again: replaces the first notice
		await(() -> {
			List<Notification> now = requests(); // the old notice is cancelled before the new one shows
			// The identity check tells the new Notification object apart from the first, and a
			// count of 1 rules out the first one still being shown.
			return now.size() == 1 && now.get(0) != first;
		});
		// The extras come from the Intent saved in the notice's PendingIntent, so they are what
		// HandleMsgActivity will receive.
		Bundle extras = answer(requests().get(0));
		assertEquals("MessgeInvite", extras.getString("MessgeType"));
		// The invitation's group id field carries bob's uid, the leader who sent it.
		assertEquals(bob, extras.getString("MessgeInviteGroupId"));
		// The group name in the extras must equal the notice's ticker text.
		assertEquals(requests().get(0).tickerText, extras.getString("MessgeInviteGroupName"));
	}

	@Test
	public void applicationIsNotifiedToTheLeader() throws Exception {
		// ann leads the group bob applies to, so the notice goes to her as its leader.
		String group = team(ann);
		me(ann, group);
		login(ann);
		Backend.get("/group/apply", "uid", bob, "groupId", group);
		await(() -> requests().size() == 1);
		Bundle extras = answer(requests().get(0));
		assertEquals("MessgeApply", extras.getString("MessgeType"));
		// The applicant's uid, bob, comes back in MessgeApplyTId, and the ticker text doubles as
		// MessgeApplyTName.
		assertEquals(bob, extras.getString("MessgeApplyTId"));
		assertEquals(requests().get(0).tickerText, extras.getString("MessgeApplyTName"));
	}

	@Test
	public void refusedApplicationAndInvitationAreNoticed() throws Exception {
		// bob leads the group ann applies to, and ann, who leads her own team, invites carol; both
		// requests happen before login, so only the two refusals arrive as pushes.
		String carol = user("carol"), group = team(bob);
		me(ann, team(ann));
		Backend.get("/group/apply", "uid", ann, "groupId", group);
		Backend.get("/group/invite", "uid", ann, "tid", carol);
		login(ann);
		Backend.get("/apply/refuse", "uid", bob, "tid", ann);
		// Each refusal rewrites notification 1001, so the second wait sees carol's notice in place
		// of bob's.
		await(() -> String.valueOf(ticker(1001)).startsWith("bob"));
		Backend.get("/invite/refuse", "uid", carol, "tid", ann);
		await(() -> String.valueOf(ticker(1001)).startsWith("carol"));
	}

	@Test
	public void voiceWaitsForTheWelcomeThenIsStoredAndNoticed() throws Exception {
		String group = team(bob, ann);
		me(ann, group);
		login(ann);
		Backend.sendVoice(bob, group, new byte[] {1, 2, 3});
		// Runs the main looper for 3 s of Robolectric time; with the welcome flag still unset, the
		// voice must stay unstored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, TalkTest.rows().size());
		PrefsUtils.putBoolean(AppConstants.welcomeKey, true); // the start screen has shown
		// Setting the flag alone releases the held voice; nothing else is sent.
		await(() -> TalkTest.rows().size() == 1);
		assertEquals("bob", TalkTest.rows().get(0).nickname);
		// The stored length for this three-byte message is "700".
		assertEquals("700", TalkTest.rows().get(0).voiceLength);
		// This notice has a fixed ticker, not the sender's name as the team events do.
		await(() -> "Welcome to PTT".equals(ticker(1001)) && broadcasts().contains("com.tortaro.ppt.xmpp.ReceiveVoiceMsg"));
	}

	@Test
	public void positionAskIsAnsweredWithTheCachedPosition() throws Exception {
		// ann's cached fix is set before login, so the reply to bob's request is built from it.
		me(ann, team(bob, ann));
		LBSManager.getInstance().getLocationCache().setLatitude(31.25);
		LBSManager.getInstance().getLocationCache().setLongitude(121.5);
		XMPPConnection phone = phone(bob);
		// The collector is made before the request, so bob's phone cannot miss ann's reply.
		PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		login(ann);
		Backend.get("/position/ask", "uid", bob, "tids", ann, "msg", "fent");
		// A one-element array lets the lambda store the polled message, since captured locals must
		// be effectively final.
		Message[] answer = new Message[1];
		// pollResult gives null while nothing is queued, so the loop keeps waiting.
		await(() -> (answer[0] = (Message) inbox.pollResult()) != null);
		// Disconnecting before the asserts keeps a failed assert from leaving bob's connection
		// open.
		phone.disconnect();
		assertEquals("LOCCUR", answer[0].getSubject());
		// The body is latitude, then longitude, joined by a comma, with the values put in the
		// cache above.
		assertEquals("31.25,121.5", answer[0].getBody());
		// The reply must come from ann's own account, checked on the part of the sender before the
		// "@".
		assertTrue(answer[0].getFrom().startsWith(ann + "@"));
	}

	@Test
	public void memberPositionIsStored() throws Exception {
		me(ann, team(bob, ann));
		login(ann);
		// The position travels as "lat,lon" text in msg.
		Backend.get("/position/send", "uid", bob, "tids", ann, "msg", "30.5,114.25");
		await(() -> broadcasts().contains("com.tortaro.ppt.xmpp.ReceiveLocationMsg"));
		// A delta of 0 works because 30.5 and 114.25 are exact in binary floating point.
		assertEquals(30.5, new GroupUserDao().findByUid(bob).latitude, 0);
		assertEquals(114.25, new GroupUserDao().findByUid(bob).longitude, 0);
	}

	@Test
	public void leaderRenameAddsARowAndRenames() throws Exception {
		me(ann, team(bob, ann));
		login(ann);
		// bob, who leads ann's team, renames himself to rob through the HTTP API.
		Backend.get("/user/rename", "uid", bob, "imei", "x", "newname", "rob", "serialNum", "1");
		// The rename is awaited through the voice broadcast because it adds a row to the same rows
		// the voice test reads.
		await(() -> broadcasts().contains("com.tortaro.ppt.xmpp.ReceiveVoiceMsg"));
		ChatMessage row = TalkTest.rows().get(0);
		// The rename row differs from a voice row by its voiceLength of "-1" (the voice test sees
		// "700"), and its nickname field holds the sentence.
		assertEquals("-1", row.voiceLength);
		assertEquals("bob is now rob", row.nickname);
		assertEquals(bob, row.uid);
		assertEquals("rob", new GroupUserDao().findByUid(bob).nickname);
		// createUserName also becomes rob, since bob leads this team.
		assertEquals("rob", PrefsUtils.getString("createUserName"));
		assertEquals(1, TalkTest.rows().size());
	}

	@Test
	public void malformedPushIsDropped() throws Exception {
		String group = team(ann);
		me(ann, group);
		// bob's phone is a raw Smack client, so it can send a message that no HTTP call here
		// produces.
		XMPPConnection phone = phone(bob);
		login(ann);
		// The message is addressed straight to ann's bare JID on the chat domain.
		Message bad = new Message(ann + "@chatserver.example", Message.Type.headline);
		bad.setSubject("APG");
		bad.setBody("not base64 {");
		phone.sendPacket(bad);
		// A valid application follows through the HTTP API; its notice arriving shows that the bad
		// message was skipped and pushes are still handled.
		Backend.get("/group/apply", "uid", bob, "groupId", group);
		await(() -> requests().size() == 1);
		phone.disconnect();
		// Exactly one notice, and it is bob's application, so the malformed message made none.
		assertTrue(requests().get(0).tickerText.toString().startsWith("bob"));
	}

	// ---- helpers ----

	static String user(String name) {
		// Registers under a login made unique by nanoTime, with the given nickname, at fixed
		// coordinates; the returned value is used as the uid.
		try {
			return Backend.register("t" + System.nanoTime(), name, 39.9, 116.4);
		} catch (Exception e) {
			// Wrapping in an unchecked exception lets user be called from the field initializer at
			// the top.
			throw new RuntimeException(e);
		}
	}

	/** A team led by the first uid, the others joined through invitations; returns its id. */
	static String team(String leader, String... members) throws Exception {
		// The create response is JSON, and its groupId field is the id this method returns.
		String group = new JSONObject(Backend.get("/group/create", "uid", leader, "lat", "39.9", "lon", "116.4")).getString("groupId");
		for (String m : members) {
			// Each member is invited by the leader and accepts at once, so members join in
			// argument order.
			Backend.get("/group/invite", "uid", leader, "tid", m);
			Backend.get("/invite/accept", "uid", m, "tid", leader);
		}
		return group;
	}

	/** The app's user as registration and the member sync store it. */
	void me(String uid, String group) {
		// The nickname is always "ann", whatever uid is passed.
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", "ann");
		// The sync fills the member table and groupId for the stored uid.
		TeamApi.syncTeamMembers();
		// A user without a team must end up with an empty groupId, not null.
		assertEquals(group == null ? "" : group, PrefsUtils.getString("groupId"));
	}


	/** Another user's phone, logged in to prosody. */
	static XMPPConnection phone(String uid) throws Exception {
		// Connects to the local XMPP port and, below, logs in with the uid as both user name and
		// password, using the resource "phone".
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "chatserver.example"));
		c.connect();
		c.login(uid, uid, "phone");
		return c;
	}

	static List<Notification> notifications() {
		// Robolectric's shadow lists the notifications that are currently posted; cancelled ones
		// are gone from it.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static String ticker(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		// Gives null when nothing is posted under that id; otherwise the ticker is turned into a
		// String so callers compare plain text.
		return n == null ? null : String.valueOf(n.tickerText);
	}

	/** The invitation and application notices (GroupNotification). */
	static List<Notification> requests() {
		// A notice without a contentIntent is skipped before its shadow is asked for the saved
		// Intent.
		return notifications().stream().filter(n -> n.contentIntent != null
				&& HandleMsgActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()))
				.collect(Collectors.toList());
	}

	static Bundle answer(Notification n) {
		// The extras of the Intent saved in the PendingIntent, the one HandleMsgActivity would be
		// started with.
		return shadowOf(n.contentIntent).getSavedIntent().getExtras();
	}

	static List<String> broadcasts() {
		// Every broadcast sent in this test's application, by action and in order, so contains
		// also sees earlier ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
				.collect(Collectors.toList());
	}

	/** The close broadcast opened the door panel, which then opens the team search in mode 2. */
	static void assertTeamSearch(Activity screen) {
		// The close broadcast is awaited first; the screen change follows it on the main looper.
		await(() -> broadcasts().contains("com.galvorix.ptt.close"));
		// Runs main-looper tasks due within the next 1300 ms of Robolectric time, so a delayed
		// start of the team search has happened before it is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchTeamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("teamMode", 0));
		assertTrue(screen.isFinishing());
	}
}
