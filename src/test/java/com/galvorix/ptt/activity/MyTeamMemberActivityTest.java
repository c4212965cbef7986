/*
 * Exercises the team members screen against the backend, using the helpers statically imported
 * from SettingActivityTest. Before each test state is reset; the test then builds a team on the
 * backend, signs in the app's user, and opens the screen with isLeader set. Rows are read from the
 * ListView's on-screen children. The tests cover a member's view and its two ways out, a leader
 * removing a member (with the LVG push to the others), and a refused removal showing the server's
 * text.
 */
package com.galvorix.ptt.activity;

import static com.galvorix.ptt.activity.SettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the team members screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyTeamMemberActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		// Runs before every test so singletons from an earlier test's Application are not reused.
		reset();
	}

	static MyTeamMemberActivity open(boolean leader) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTeamMemberActivity.class).putExtra("isLeader", leader);
		MyTeamMemberActivity a = Robolectric.buildActivity(MyTeamMemberActivity.class, i).setup().get();
		// Idling lets the member list loaded at start reach the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static ListView list(MyTeamMemberActivity a) {
		return (ListView) a.findViewById(R.id.lv_teammember);
	}

	static String name(MyTeamMemberActivity a, int row) {
		return text(list(a).getChildAt(row).findViewById(R.id.tv_team_name));
	}

	@Test
	public void memberSeesTheLeaderFirstThenGoesBackOrToTheChat() throws Exception {
		String me = me("Max");
		team(user("Lea"), me, user("Ned"));
		signIn(me, "Max");
		MyTeamMemberActivity a = open(false);

		// A member's list has the leader first and the other member, without the app's own user.
		assertEquals(2, list(a).getChildCount());
		assertEquals("Lea", name(a, 0));
		assertEquals("Ned", name(a, 1));
		ImageView leaderIcon = (ImageView) list(a).getChildAt(0).findViewById(R.id.iv_team_member);
		// Only the leader's row gets this icon drawable.
		assertEquals(R.drawable.ptt_team_member_icon_peo_3_bj, shadowOf(leaderIcon.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.tv_teammember_back).performClick();
		assertTrue(a.isFinishing());
		// Reopened because the back tap finished the first screen.
		a = open(false);
		a.findViewById(R.id.tv_teammember_chat).performClick();
		started(DialogueActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void leaderRemovesAMemberAndTheTeamIsTold() throws Exception {
		// The value returned by team(...) is used as the app user's uid when signing in.
		String stays = user("Pia"), goes = user("Quy"), me = team(me("Oda"), stays, goes);
		// Pia's inbox is opened before the removal so that her LVG push is caught.
		PacketCollector pia = inbox(stays);
		signIn(me, "Oda");
		MyTeamMemberActivity a = open(true);
		assertEquals("Quy", name(a, 1));

		list(a).getChildAt(1).findViewById(R.id.iv_team_delete).performClick();
		confirmDialog();
		waitForToast(R.string.teammember_delete_ok);
		// The LVG push names the removed member in leaveId.
		assertEquals(goes, push(pia, "LVG").getString("leaveId"));
		assertEquals(1, list(a).getChildCount());
		assertEquals("Pia", name(a, 0));
		// The backend's own view of the team no longer lists the removed member.
		assertFalse(Backend.get("/group/mine", "uid", me).contains(goes));
	}

	@Test
	public void refusedRemovalShowsTheServersText() throws Exception {
		String other = user("Sue");
		signIn(team(me("Ray"), other), "Ray");
		MyTeamMemberActivity a = open(true);
		// Sue leaves before the leader's list knows it: the server refuses the removal (102)
		Backend.get("/group/quit", "uid", other);

		// Clearing old toasts makes the waitFor below wait for the refusal's toast.
		ShadowToast.reset();
		list(a).getChildAt(0).findViewById(R.id.iv_team_delete).performClick();
		confirmDialog();
		waitFor(() -> toastText() != null);
		assertEquals("Sue is not a member of your team", toastText());
		// After the refusal the row for Sue is still shown.
		assertEquals("Sue", name(a, 0));
	}
}
