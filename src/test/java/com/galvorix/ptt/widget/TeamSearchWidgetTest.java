/*
 * Tests the door panel on the search and talk screens through clicks and real touch dispatch.
 * Locate creates a team at the cached position and retitles the search. Collapse clears the input
 * and hides both halves, and the group button slides the left half back in. Setting starts
 * SettingActivity. A talk screen opened with openDoor must still pass touches to its own buttons.
 * Screens come from SearchTeamActivityTest's helpers against the Backend server, and results are
 * checked both on the views and through Backend queries.
 */
package com.galvorix.ptt.widget;

import static com.galvorix.ptt.activity.SearchTeamActivityTest.appUser;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.await;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.place;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.search;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.tag;
import static com.galvorix.ptt.activity.SearchTeamActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.DialogueActivity;
import com.galvorix.ptt.activity.SearchTeamActivity;
import com.galvorix.ptt.activity.SettingActivity;
import com.galvorix.ptt.api.TeamApi;
import com.galvorix.ptt.util.PrefsUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the door panel (TeamSearchWidget, SlideAnimator) on the search and talk screens. */
@RunWith(RobolectricTestRunner.class)
public class TeamSearchWidgetTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void locateCreatesATeamAtTheCachedPositionAndSwitchesTheSearchToModeOne() throws Exception {
		double[] p = place();
		// The nickname is used later as the keyword for /search/myGroups.
		String nick = "c" + tag();
		SearchTeamActivity a = search(2, false, nick, p);
		String me = PrefsUtils.getString("uid");
		a.findViewById(R.id.locate).performClick();
		// The success toast marks the end of the locate request.
		await("team", () -> a.getString(R.string.group_chat_search_nearby_succ).equals(toast()));
		// The server's record of the user's own team must name this user as creator and match the
		// groupId the app stored.
		JSONObject mine = new JSONObject(Backend.get("/group/mine", "uid", me));
		assertEquals(me, mine.getString("createUserId"));
		assertEquals(mine.getString("groupId"), PrefsUtils.getString("groupId"));
		JSONObject team = new JSONArray(Backend.get("/search/myGroups", "keyword", nick)).getJSONObject(0);
		assertEquals(mine.getString("groupId"), team.getString("id"));
		// The team's latitude and longitude must equal place exactly.
		assertEquals(p[0], team.getDouble("lat"), 0);
		assertEquals(p[1], team.getDouble("lon"), 0);
		// The left half is already hidden, while sideMenu becomes invisible only after the
		// slide-out ends.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.wind_left).getVisibility());
		await("door gone", () -> !a.sideMenu.isVisible());
		assertEquals(a.getString(R.string.search_title_add_member),
				((TextView) a.findViewById(R.id.head_title_text)).getText().toString());
	}

	@Test
	public void collapseShutsTheDoorOnModeTwoAndTheMenuSlidesItOpen() throws Exception {
		SearchTeamActivity a = search(2, false, "ann", place());
		View left = a.findViewById(R.id.wind_left);
		TextView input = a.findViewById(R.id.search_by_name_input);
		// Text typed before collapsing shows that collapse clears it.
		input.setText("x");
		a.findViewById(R.id.team_collapse_button).performClick();
		await("door gone", () -> !a.sideMenu.isVisible());
		assertEquals("", input.getText().toString());
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.wind_right).getVisibility());

		a.findViewById(R.id.head_title_btn_group).performClick();
		// The menu button makes sideMenu visible and starts a TranslateAnimation on the left half
		// at once.
		assertTrue(a.sideMenu.isVisible());
		assertEquals(View.VISIBLE, left.getVisibility());
		Animation slideIn = left.getAnimation();
		assertTrue(slideIn instanceof TranslateAnimation);
		// 600 ms of looper time lets the slide end, and both halves must stay visible after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(slideIn.hasEnded());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wind_right).getVisibility());
	}

	@Test
	public void settingOpensTheSettingsScreen() throws Exception {
		SearchTeamActivity a = search(2, false, "ann", place());
		a.findViewById(R.id.setting).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void talkScreenOpenedBehindTheDoorTakesTouches() throws Exception {
		double[] p = place();
		String me = Backend.register("t" + System.nanoTime(), "ann", p[0], p[1]);
		// A team of one is created on the server at the same place, then mirrored into the app
		// through appUser and syncTeamMembers.
		Backend.get("/group/create", "uid", me, "lat", "" + p[0], "lon", "" + p[1]);
		appUser(me, "ann", p);
		TeamApi.syncTeamMembers();
		// as XMPPService opens it when the user joins a team from the search screen
		DialogueActivity d = Robolectric.buildActivity(DialogueActivity.class, new Intent().putExtra("openDoor", true))
				.setup().get();
		// The container is shown while its left half is not, which is the state openDoor gives.
		assertEquals(View.VISIBLE, d.findViewById(R.id.team_search_container).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.wind_left).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		View settings = d.findViewById(R.id.btnSetting);
		// The touch targets the centre of btnSetting in window coordinates.
		int[] xy = new int[2];
		settings.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		// Down and up are dispatched through the activity's whole view tree, unlike performClick.
		// A panel on top that consumed touches would fail this.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			d.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + settings.getWidth() / 2f,
					xy[1] + settings.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		boolean opened = false;
		// All started activities are drained, since others may already be queued; the test passes
		// if any one of them is SettingActivity.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			opened |= i.getComponent().getClassName().equals(SettingActivity.class.getName());
		}
		assertTrue(opened);
	}
}
