/*
 * Both tests build ChooseIdentityActivity directly, with a nickname in prefs, and tap one of its
 * two images. The leader test first registers a real user on the backend, then checks both the
 * next intent and what the server stored. The member test uses no server data and checks only the
 * next intent and its teamMode.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the app starts this screen: the tests start it directly, as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class ChooseIdentityActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void leaderCreatesTeamAtCachedPositionAndOpensSearchInMode1() throws Exception {
		// The nickname and IMEI are made from nanoTime, so repeated runs against the same backend
		// use new values.
		String nick = "lea" + System.nanoTime() % 1000000;
		String uid = Backend.register("t" + System.nanoTime(), nick, 0, 0);
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", nick);
		// The team is expected at this cached position. The server's stored lat and lon are
		// compared with it below, to within 1e-9.
		LBSManager.getInstance().getLocationCache().setLatitude(31.25);
		LBSManager.getInstance().getLocationCache().setLongitude(121.5);
		ChooseIdentityActivity choose = Robolectric.buildActivity(ChooseIdentityActivity.class).setup().get();
		choose.findViewById(R.id.img_stylist).performClick();
		Intent next = WelcomeActivityTest.awaitStarted(30000);
		assertEquals(SearchTeamActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a missing teamMode also fails the test.
		assertEquals(1, next.getIntExtra("teamMode", 0));
		assertEquals(choose.getString(R.string.group_chat_search_nearby_succ), LoginActivityTest.toastText());
		// The server's record of the user's group must match the groupId and the creator that the
		// app kept in prefs.
		JSONObject group = new JSONObject(Backend.get("/group/mine", "uid", uid));
		assertEquals(group.getString("groupId"), PrefsUtils.getString("groupId"));
		assertEquals(uid, group.getString("createUserId"));
		assertEquals(uid, PrefsUtils.getString("createUserId"));
		JSONObject row = new JSONArray(Backend.get("/search/myGroups", "keyword", nick, "page", "1")).getJSONObject(0);
		assertEquals(31.25, row.getDouble("lat"), 1e-9);
		assertEquals(121.5, row.getDouble("lon"), 1e-9);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void memberOpensSearchInMode2() {
		PrefsUtils.putString("nickname", "mem");
		ChooseIdentityActivity choose = Robolectric.buildActivity(ChooseIdentityActivity.class).setup().get();
		choose.findViewById(R.id.img_buyer).performClick();
		Intent next = WelcomeActivityTest.awaitStarted(20000);
		assertEquals(SearchTeamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("teamMode", 0));
	}
}
