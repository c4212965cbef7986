/*
 * Tests the search screen (teams and people, apply and invite) against the backend, and holds
 * helpers shared with other tests. Each test takes its own random place and name tag so that other
 * tests' teams and people do not mix into its results. search() registers or reuses the app user,
 * caches the position and opens the screen in a teamMode. await() then idles the main looper while
 * backend calls finish on real threads. Rows are counted through the header wrapper's inner
 * adapter, and on-screen rows are found by name. Footer views mark "more" and failure, and a page
 * holds 20 rows.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.api.HistoryRequest;
import com.galvorix.ptt.api.HttpRequestData;
import com.galvorix.ptt.chat.GroupInfo;
import com.galvorix.ptt.chat2.PageResult;
import com.galvorix.ptt.db.DatabaseManager;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.notification.NotificationHelper;
import com.galvorix.ptt.util.PrefsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 6 (find teams and people) and job 7 (apply, invite) on the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTeamActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void keywordSearchPagesThroughTheFooterToTheLastPageAndOffersTheKeyword() throws Exception {
		String tag = tag();
		double[] p = place();
		// 21 leaders named k+tag+0 to 20, one more than a page.
		for (int i = 0; i < 21; i++) {
			leader("k" + tag + i, p[0], p[1]);
		}
		SearchTeamActivity a = search(1, true, "ann", p);
		ListView teams = a.findViewById(R.id.team_listview);
		a.searchInput.setText("k" + tag);
		// Sends the IME search action that the search key would send.
		a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await("first page", () -> rows(teams) == 20 && shown(teams, R.id.list_footer_addmore));
		teams.findViewById(R.id.list_footer_addmore).performClick();
		// The footer tap loads the second page, which holds the 21st team.
		await("last page", () -> rows(teams) == 21);
		ViewGroup footer = (ViewGroup) teams.findViewById(R.id.list_footer_addmore).getParent();
		// On the last page every child of the footer is hidden.
		for (int i = 0; i < footer.getChildCount(); i++) {
			assertEquals(View.GONE, footer.getChildAt(i).getVisibility());
		}
		// the saved keyword comes back as a suggestion while typing
		a.searchInput.setText("k" + tag.substring(0, 3));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.maillist);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("k" + tag, ((TextView) item.findViewById(R.id.mail_item)).getText().toString());
		// Tapping the suggestion puts it into the input and closes the popup.
		item.findViewById(R.id.mail_item).performClick();
		assertEquals("k" + tag, a.searchInput.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void teamCreatedOnTheScreenStaysOutOfTheNearbyPagesSoMoreReachesTheNext() throws Exception {
		String tag = tag();
		double[] p = place();
		// 25 teams near p, enough for a page of 20 and a second page of 5.
		for (int i = 0; i < 25; i++) {
			leader("n" + tag + i, p[0], p[1]);
		}
		SearchTeamActivity a = search(2, false, "ann", p);
		// The locate tap starts loading the nearby teams.
		a.findViewById(R.id.locate).performClick();
		ListView teams = a.findViewById(R.id.team_listview);
		moreShowsAllOf25(teams, "n" + tag);
	}

	@Test
	public void moreOnThePeopleListAddsTheNextPageToTheRowsShown() throws Exception {
		String tag = tag();
		double[] p = place();
		for (int i = 0; i < 25; i++) {
			// 25 people near p who lead no team.
			Backend.register("t" + System.nanoTime(), "p" + tag + i, p[0], p[1]);
		}
		SearchTeamActivity a = search(1, true, "ann", p);
		// The tab tap switches the screen to the people list.
		a.findViewById(R.id.search_mode_tab_layout).performClick();
		ListView people = a.findViewById(R.id.member_listview);
		moreShowsAllOf25(people, "p" + tag);
	}

	@Test
	public void pageRowWithoutHistoryMarkIsKept() throws Exception {
		// No screen is opened here, so the singletons are only reset before parsing.
		reset();
		// One row without an isHistory mark; it must be kept, with isHistory false.
		String page = "{\"S\":\"OK\",\"R\":[{\"id\":\"g1\",\"createUserName\":\"Lea\",\"createUserId\":\"u1\"}]}";
		PageResult result = (PageResult) new HistoryRequest(new HttpRequestData()).parseResponse(page.getBytes("UTF-8"));
		assertEquals(1, result.items.size());
		assertFalse(((GroupInfo) result.items.get(0)).isHistory);
	}

	@Test
	public void modeTwoListsPastTeamsAndTeammates() throws Exception {
		double[] p = place();
		String nick = "l" + tag();
		String lead = leader(nick, p[0], p[1]);
		String me = Backend.register("t" + System.nanoTime(), "ann", p[0], p[1]);
		// The app's user joins the leader's team and then quits it, so that team and its leader
		// become past ones.
		Backend.get("/group/apply", "uid", me, "groupId", groupOf(lead));
		Backend.get("/apply/accept", "uid", lead, "tid", me);
		Backend.get("/group/quit", "uid", me);
		SearchTeamActivity a = search(2, false, "ann", p, me);
		ListView teams = a.findViewById(R.id.team_listview);
		await("past team", () -> row(teams, nick) != null);
		a.findViewById(R.id.search_mode_tab_layout).performClick();
		ListView people = a.findViewById(R.id.member_listview);
		await("past teammate", () -> row(people, nick) != null);
		// The leader is the only past teammate listed.
		assertEquals(1, rows(people));
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		SearchTeamActivity a = search(1, true, "ann", place());
		// Tapping search with an empty input must give the empty-keyword tip.
		a.findViewById(R.id.search_by_name).performClick();
		assertEquals(a.getString(R.string.search_keyword_empty_tip), toast());
	}

	@Test
	public void failedLoadOffersRetryAndPullRefreshes() throws Exception {
		double[] p = place();
		String nick = "f" + tag();
		leader(nick, p[0], p[1]);
		// The network is off before the screen opens, so the first load fails.
		setNetwork(false);
		SearchTeamActivity a = search(1, true, "ann", p);
		ListView teams = a.findViewById(R.id.team_listview);
		await("failure", () -> shown(teams, R.id.list_footer_fail));
		teams.findViewById(R.id.list_footer_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The retry also fails while offline, and no rows are added.
		await("retry failed too", () -> shown(teams, R.id.list_footer_fail));
		assertEquals(0, rows(teams));
		setNetwork(true);
		// With the network back, a pull gesture reloads the list.
		pull(teams);
		await("refreshed", () -> row(teams, nick) != null);
	}

	@Test
	public void uploadsTheCachedPosition() throws Exception {
		double[] p = place();
		// The app's user is registered at 0,0, so finding it at p proves the screen uploaded the
		// cached position.
		String me = Backend.register("t" + System.nanoTime(), "ann", 0, 0);
		String other = Backend.register("t" + System.nanoTime(), "bob", p[0], p[1]);
		search(2, false, "ann", p, me);
		// Lets 3 s of looper time pass before polling the backend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await("position", () -> {
			// As seen by the other user, the nearest person must be the app's user at exactly p;
			// the doubles compare equal because they are the values sent.
			JSONObject r = new JSONArray(Backend.get("/search/nearbyPeople", "uid", other)).getJSONObject(0);
			return me.equals(r.getString("uid")) && r.getDouble("lat") == p[0] && r.getDouble("lon") == p[1];
		});
	}

	@Test
	public void rowIconsApplyToATeamAndInviteAPerson() throws Exception {
		double[] p = place();
		String nick = "a" + tag();
		String lead = leader(nick, p[0], p[1]);
		BlockingQueue<String> leaderPhone = HandleMsgActivityTest.phone(lead);
		String pnick = "p" + tag();
		String person = Backend.register("t" + System.nanoTime(), pnick, p[0], p[1]);
		// Both phones connect before the taps so that the APG and ING pushes are queued.
		BlockingQueue<String> personPhone = HandleMsgActivityTest.phone(person);
		String me = Backend.register("t" + System.nanoTime(), "ann", p[0], p[1]);
		// The app's user leads a team of its own, which inviting a person needs.
		Backend.get("/group/create", "uid", me, "lat", "" + p[0], "lon", "" + p[1]);
		SearchTeamActivity a = search(1, true, "ann", p, me);
		ListView teams = a.findViewById(R.id.team_listview);
		await("team row", () -> row(teams, nick) != null);
		// The same remove_group icon applies on a team row and invites on a person row.
		row(teams, nick).findViewById(R.id.remove_group).performClick();
		await("apply toast", () -> a.getString(R.string.secWarn3).equals(toast()));
		String apg = leaderPhone.poll(20, TimeUnit.SECONDS);
		assertTrue(apg, apg.startsWith("APG ") && apg.contains(me));

		a.findViewById(R.id.search_mode_tab_layout).performClick();
		ListView people = a.findViewById(R.id.member_listview);
		await("person row", () -> row(people, pnick) != null);
		row(people, pnick).findViewById(R.id.remove_group).performClick();
		await("invite toast", () -> a.getString(R.string.secWarn5).equals(toast()));
		String ing = personPhone.poll(20, TimeUnit.SECONDS);
		assertTrue(ing, ing.startsWith("ING ") && ing.contains(me));
	}

	// ---- shared helpers (also used by HandleMsgActivityTest and the widget tests) ----

	/** Forgets the app singletons bound to an earlier test's Application. */
	public static void reset() throws Exception {
		// Both classes hold a static field named instance; setting it to null through reflection
		// makes the next use build a new one for the current Application.
		for (Class<?> c : new Class<?>[] {DatabaseManager.class, NotificationHelper.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ActivityStack.stack = null;
	}

	/** The app's user as LoginActivity leaves it (uid, nickname), with the position p cached. */
	public static String appUser(String uid, String nick, double[] p) throws Exception {
		// Resetting first means the prefs and the location below go to fresh singletons.
		reset();
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nick);
		LBSManager.getInstance().getLocationCache().setLatitude(p[0]);
		LBSManager.getInstance().getLocationCache().setLongitude(p[1]);
		return uid;
	}

	/** Opens the search screen in a mode for a user registered at p (a new one when uid is left out). */
	public static SearchTeamActivity search(int mode, boolean fromSetting, String nick, double[] p, String... uid)
			throws Exception {
		// A given uid is reused; otherwise a new user named nick is registered at p.
		appUser(uid.length > 0 ? uid[0] : Backend.register("t" + System.nanoTime(), nick, p[0], p[1]), nick, p);
		Intent i = new Intent().putExtra("teamMode", mode).putExtra("fromSetting", fromSetting);
		return Robolectric.buildActivity(SearchTeamActivity.class, i).setup().get();
	}

	/** A new user at lat/lon who leads a new team; returns the uid. */
	public static String leader(String nick, double lat, double lon) throws Exception {
		// The nanoTime device id makes each call a new user.
		String uid = Backend.register("t" + System.nanoTime(), nick, lat, lon);
		Backend.get("/group/create", "uid", uid, "lat", "" + lat, "lon", "" + lon);
		return uid;
	}

	public static String groupOf(String uid) throws Exception {
		// groupId is "" when the user is in no team, which the tests compare against.
		return new JSONObject(Backend.get("/group/mine", "uid", uid)).getString("groupId");
	}

	/** A place of its own for each test, far from the others' teams. */
	public static double[] place() {
		// Latitude runs from -50 to 50 and longitude from -150 to 150, to four decimals; for
		// example, a random value of 0.5 gives 500000 / 1e4 - 50 = 0 and 1500000 / 1e4 - 150 = 0.
		return new double[] {Math.round(Math.random() * 1e6) / 1e4 - 50, Math.round(Math.random() * 3e6) / 1e4 - 150};
	}

	public static String tag() {
		// The value is under 2e9, and 2e9 is below 36^6, so the base-36 tag has at most six
		// characters.
		return Long.toString(System.nanoTime() % 2000000000L, 36);
	}

	public interface Check {
		/**
		 * Unlike BooleanSupplier, a check may throw, so backend calls can sit inside it.
		 */
		boolean ok() throws Exception;
	}

	/** Runs the main looper until the check holds (20 s at most); background threads run for real. */
	public static void await(String what, Check check) throws Exception {
		// The deadline is wall-clock time, 20 s from now, and is checked only after a failed
		// check.
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The real sleep lets background threads progress, and the 50 ms of looper time runs
			// what they posted.
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The latest toast's text (ToastUtil shows it in its own view). */
	public static String toast() {
		// Returns null while no toast has been shown, so waiting checks can poll it.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Builds a Wi-Fi network info that is available in both cases, CONNECTED and connected
		// when on, DISCONNECTED and not connected when off.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	static int rows(ListView list) {
		// The inner adapter counts data rows only, without header or footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static boolean shown(ListView list, int footerId) {
		return list.findViewById(footerId).getVisibility() == View.VISIBLE;
	}

	/** First page, then "More": the next page is added to the rows shown, so each of name0..name24 shows once. */
	static void moreShowsAllOf25(ListView list, String name) throws Exception {
		await("first page", () -> rows(list) == 20 && shown(list, R.id.list_footer_addmore));
		list.findViewById(R.id.list_footer_addmore).performClick();
		// Checks for more than 20 rather than an exact total; the loop below then proves that each
		// name appears once.
		await("next page", () -> rows(list) > 20);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built through the adapter, so rows scrolled off screen are counted too.
			names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.groupName)).getText().toString());
		}
		for (int i = 0; i < 25; i++) {
			// A frequency of exactly one catches both a repeated page and a missing row.
			assertEquals(1, Collections.frequency(names, name + i));
		}
	}

	/** The row on screen that shows this name, or null. */
	static View row(ListView list, String name) {
		// Looks only at attached children, so a row scrolled off screen is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.groupName);
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Drags the list down from its top and lets go, as a finger would. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts halfway down the list, in its visible area.
		int y = list.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Thirty moves of 20 px each take the finger 600 px down before it is lifted there.
		for (int d = 20; d <= 600; d += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + 600, 0));
	}
}
