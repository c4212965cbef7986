/*
 * Robolectric tests of the settings screen, run against a local backend that is started once per
 * class, plus static helpers that other test classes reuse. Each test clears static state,
 * registers users through Backend, builds a team, writes the account into prefs and lets the app
 * sync, and then builds SettingActivity. The assertions check the screen, the prefs, the server's
 * record of the team, and the XMPP pushes that another member's session receives. The polling
 * helpers (waitFor, until, push) work against real-time deadlines, so a step that never completes
 * fails with an assertion instead of hanging.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.util.PrefsUtils;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the settings screen against the server replacement (helpers shared with issue 9's other tests). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server persists across every test in the class, so users are kept apart by fresh
		// nanoTime-based ids rather than by a server reset.
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		reset();
	}

	/** Clears the app's static state that outlives a test: activity stack, database. */
	public static void reset() throws Exception {
		// Clearing the stack and the private DatabaseManager singleton, the latter through
		// reflection, keeps a later test from reusing an instance that an earlier test made.
		ActivityStack.stack = null;
		Field db = DatabaseManager.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Registers this phone (a new device id, the imei the app sends); returns the uid. */
	public static String me(String name) throws Exception {
		// Each call yields a different id, so every test registers a new device on the shared
		// server. The 't' prefix here and the 'p' prefix in user keep this phone's ids apart from
		// other users' ids.
		String id = "t" + System.nanoTime();
		// The id is written into secure settings before registering, so the app reads it as its
		// own device id when it later calls the server.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		return Backend.register(id, name, 30.5, 114.3);
	}

	/** Registers another phone's user; returns the uid. */
	public static String user(String name) throws Exception {
		return Backend.register("p" + System.nanoTime(), name, 30.5, 114.3);
	}

	/** The leader creates a team, the members apply and are accepted; returns the leader. */
	public static String team(String leader, String... members) throws Exception {
		// The create reply is JSON that carries the new groupId. Each member then applies and the
		// leader accepts that member, one member at a time.
		String g = new JSONObject(Backend.get("/group/create", "uid", leader, "lat", "30.5", "lon", "114.3")).getString("groupId");
		for (String m : members) {
			Backend.get("/group/apply", "uid", m, "groupId", g);
			Backend.get("/apply/accept", "uid", leader, "tid", m);
		}
		return leader;
	}

	/** The account as registration stores it; team and members come from the app's own sync. */
	public static void signIn(String uid, String nickname) {
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nickname);
		// groupId is never put here, yet the tests read it from prefs afterwards, so the sync is
		// what stores it. The uid and nickname must be in prefs before the sync runs.
		TeamApi.syncTeamMembers();
	}

	/** Another member's XMPP session, collecting its pushes. */
	public static PacketCollector inbox(String uid) throws Exception {
		// Connects to the local XMPP server on port 5222 with security off and logs in with the
		// uid as both user name and password. The collector keeps only Message packets, so push
		// can filter them by subject.
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, "chatserver.example");
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(uid, uid, "test");
		return x.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	/** The decoded body of the next push with this subject. */
	public static JSONObject push(PacketCollector inbox, String subject) throws Exception {
		// Polls for up to 10 s in 500 ms waits. A message with a different subject is taken from
		// the collector and dropped, so a later push call cannot find it. A matching body is
		// decoded as Base64, then read as UTF-8 JSON.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Message m = (Message) inbox.nextResult(500);
			if (m != null && subject.equals(m.getSubject())) {
				return new JSONObject(new String(Base64.getDecoder().decode(m.getBody()), "UTF-8"));
			}
		}
		throw new AssertionError("no " + subject + " push");
	}

	/** Polls, running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		until(() -> {
			// Idling the main looper on each poll lets posted work run before the condition is
			// tested again, for example a toast shown after a network reply.
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	/** Polls, leaving the main looper alone. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The condition is tested first, so a condition that already holds returns without
		// sleeping. Otherwise the loop asserts the 15 s deadline and then sleeps 20 ms per round.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** The latest toast's text (ToastUtil's own view), or null. */
	public static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// The toast uses the app's own layout, so its text is read from the toast_text view.
		// Returns null when no toast has been shown since the last reset.
		return t == null ? null : text(t.getView().findViewById(R.id.toast_text));
	}

	public static void waitForToast(int text) throws InterruptedException {
		String s = RuntimeEnvironment.getApplication().getString(text);
		// The string resource is resolved once, then compared with the latest toast's text on
		// every poll.
		waitFor(() -> s.equals(toastText()));
	}

	public static void confirmDialog() {
		// Clicks confirm on the most recent dialog. If no dialog was shown, getLatestDialog
		// returns null and this throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
	}

	public static String dialogTitle() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text));
	}

	public static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	static void tap(View v) {
		// A down and an up at (1,1) with zero times make a tap through the view's touch dispatch,
		// not through performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static Intent started(Class<?> activity) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the next activity start recorded on the application's shadow and checks its target
		// class. If nothing was started, the intent is null and the next line throws.
		assertEquals(activity.getName(), i.getComponent().getClassName());
		return i;
	}

	static void volumeKey(boolean talks) {
		ShadowToast.reset();
		// Toasts are reset first so that a toast from an earlier step cannot match. A new talk
		// screen is built on every call.
		Activity talk = Robolectric.buildActivity(DialogueActivity.class).setup().get();
		// Only a key-down is sent. With the voice-key pref on, the storage toast shows that the
		// key was handled; with it off, no toast appears at all.
		talk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// the key starts a recording, here refused for want of storage
		assertEquals(talks ? talk.getString(R.string.no_enough_storage) : null, toastText());
	}

	@Test
	public void renameReachesServerAndTeamAndShowsTheNewName() throws Exception {
		// Bob registers and joins Ann's team. His XMPP session opens before the rename, so the CMN
		// push is already being collected.
		String other = user("Bob"), me = team(me("Ann"), other);
		PacketCollector bob = inbox(other);
		signIn(me, "Ann");
		SettingActivity s = settings();

		((TextView) s.findViewById(R.id.nicknameText)).setText("Anna");
		s.findViewById(R.id.save_button).performClick();
		waitForToast(R.string.update_name_success);
		assertEquals("Anna", text(s.findViewById(R.id.nicknameText)));
		assertTrue(text(s.findViewById(R.id.createUserName_text)).endsWith("Anna"));
		JSONObject cmn = push(bob, "CMN");
		// Both sides are concatenated so that uid and groupId are checked in one assertion. The
		// groupId in prefs came from the sync in signIn.
		assertEquals(me + PrefsUtils.getString("groupId"), cmn.getString("changeUid") + cmn.getString("groupId"));
		assertTrue(cmn.getString("changeNameMsg").contains("Anna"));
		// The server's own record, read as Bob, must also carry the new name as the team creator's
		// name.
		assertEquals("Anna", new JSONObject(Backend.get("/group/mine", "uid", other)).getString("createUserName"));
	}

	@Test
	public void switchesWriteTheirPrefsAndTheReadersFollow() throws Exception {
		signIn(team(me("Cid")), "Cid");
		SettingActivity s = settings();
		View[] switches = {s.findViewById(R.id.paly_voice_switch), s.findViewById(R.id.use_voice_key),
				s.findViewById(R.id.play_voioce_befor_send_msg)};
		// Every prompt reports a length of 700 ms. Removed storage makes recording fail with the
		// storage toast that volumeKey expects.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(700, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// auto-play's reader, XMPPService's VOC handler, is followed by HearTest
		for (boolean on : new boolean[] {true, false}) {
			for (View v : switches) {
				tap(v);
			}
			assertEquals(on, PrefsUtils.getBoolean("paly_voice"));
			assertEquals(on, PrefsUtils.getBoolean("use_voice_key"));
			assertEquals(on, PrefsUtils.getBoolean("play_voioce_befor_send"));
			// playPrompt yields 700, the media length set above, when the send prompt is on, and
			// -1 when it is off.
			assertEquals(on ? 700 : -1, VoicePlayer.getInstance().playPrompt());
			volumeKey(on);
		}
	}

	@Test
	public void leaderDismissesTheTeamWithTheDismissedToast() throws Exception {
		String other = user("Eve"), me = team(me("Dan"), other);
		PacketCollector eve = inbox(other);
		signIn(me, "Dan");
		SettingActivity s = settings();

		// For the leader, others_lay opens the dismiss confirmation. The dialog's title shows
		// which of the two confirmations came up.
		s.findViewById(R.id.others_lay).performClick();
		assertEquals(s.getString(R.string.quit_dismiss_tip), dialogTitle());
		confirmDialog();
		waitForToast(R.string.fixed_success_tip);
		// Eve's session must receive a DBG push whose disbandId is the leader's uid.
		assertEquals(me, push(eve, "DBG").getString("disbandId"));
	}

	@Test
	public void memberLeavesTheTeamWithTheLeftToast() throws Exception {
		// Here Gus leads and this phone is the member, so the same others_lay button leads to
		// leaving instead of dismissing.
		String me = me("Fay"), leader = team(user("Gus"), me);
		PacketCollector gus = inbox(leader);
		signIn(me, "Fay");
		SettingActivity s = settings();
		// a member has no add-members panel, and the member list opens in member mode
		assertEquals(View.GONE, s.findViewById(R.id.edit_team_lay).getVisibility());
		s.findViewById(R.id.to_teammember_button).performClick();
		// The default of true makes the assertion fail when the extra is missing.
		assertFalse(started(MyTeamMemberActivity.class).getBooleanExtra("isLeader", true));

		s.findViewById(R.id.others_lay).performClick();
		assertEquals(s.getString(R.string.quit_team_tip), dialogTitle());
		confirmDialog();
		waitForToast(R.string.quit_team_success);
		assertEquals(me, push(gus, "LVG").getString("leaveId"));
	}

	@Test
	public void leaderOpensAddMembersMemberListFeedbackAndSeesTheVersion() throws Exception {
		signIn(team(me("Hal")), "Hal");
		SettingActivity s = settings();
		// The version label wraps the app's version name, which is 1.0 here.
		assertEquals("(version 1.0)", text(s.findViewById(R.id.cuerent_version_text)));

		s.findViewById(R.id.change_team_button).performClick();
		Intent add = started(SearchTeamActivity.class);
		// The defaults 0 and false make the assertions fail when an extra is missing.
		assertEquals(1, add.getIntExtra("teamMode", 0));
		assertTrue(add.getBooleanExtra("fromSetting", false));

		s.findViewById(R.id.to_teammember_button).performClick();
		assertTrue(started(MyTeamMemberActivity.class).getBooleanExtra("isLeader", false));

		s.findViewById(R.id.suggest_lay).performClick();
		// The feedback intent is recorded on the activity's shadow, not the application's, so it
		// is read from there. It must be ACTION_VIEW with the feedback_url string as its data.
		Intent feedback = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(Uri.parse(s.getString(R.string.feedback_url)), feedback.getData());
	}
}
