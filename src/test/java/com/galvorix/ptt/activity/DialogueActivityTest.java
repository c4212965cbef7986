/*
 * Runs the talk screen (DialogueActivity) under Robolectric against the shared local backend. The
 * backend is started once per class, and the app singletons are cleared after every test. Each
 * test seeds bob's voice messages straight into GroupMessageDao, opens the screen with the
 * TalkTest helpers, and then reads the ListView through its header wrapper. The tests cover paged
 * history, resending an upload that failed while offline, the first-of-the-day flag, and the
 * distance and length text on another member's row.
 */
package com.galvorix.ptt.activity;

import static com.galvorix.ptt.audio.TalkTest.await;
import static com.galvorix.ptt.audio.TalkTest.hold;
import static com.galvorix.ptt.audio.TalkTest.leader;
import static com.galvorix.ptt.audio.TalkTest.rows;
import static com.galvorix.ptt.audio.TalkTest.sent;
import static com.galvorix.ptt.audio.TalkTest.talkScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.audio.TalkTest;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.chat.GroupUser;
import com.galvorix.ptt.db.GroupMessageDao;
import com.galvorix.ptt.db.GroupUserDao;
import com.galvorix.ptt.location.LBSHelper;
import com.galvorix.ptt.location.LBSManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 13 and 14 on the talk screen: history pages, and resending a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class DialogueActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// One backend serves every test in the class, so data from earlier tests may still be on
		// it.
		Backend.start();
	}

	@After
	public void reset() throws Exception {
		// Clears the singletons after each test so the next test's Application gets fresh ones.
		TalkTest.resetSingletons();
	}

	@Test
	public void historyShowsNewestTenThenPagesBackTenAtATimeToNoHistory() throws Exception {
		leader("ann");
		GroupMessageDao dao = new GroupMessageDao();
		// Stores 25 messages with voices 100 to 124, each one millisecond later than the last, so
		// voice 124 is the newest.
		for (int i = 0; i < 25; i++) {
			message(dao, "" + (100 + i), "1000", System.currentTimeMillis() + i);
		}
		DialogueActivity talk = talkScreen();
		ListView list = talk.findViewById(R.id.contact_list);
		Button more = talk.findViewById(R.id.show_more);
		View header = talk.findViewById(R.id.qm_history);
		// The newest ten are 115 to 124, listed oldest first, so the cursor's first row is 115.
		assertShows(list, 10, 115);
		assertEquals(View.VISIBLE, header.getVisibility());

		header.performClick();
		// Idling the main looper lets the page load triggered by the click post its rows before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The second page adds 105 to 114, giving 20 rows that start at 105.
		assertShows(list, 20, 105);
		assertEquals(talk.getString(R.string.more_history), more.getText().toString());

		header.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only 100 to 104 were left, so the list reaches all 25 rows and the button text switches
		// to no_history.
		assertShows(list, 25, 100);
		assertEquals(talk.getString(R.string.no_history), more.getText().toString());

		// A further click with nothing older left keeps the 25 rows and the same first row.
		header.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(list, 25, 100);
	}

	@Test
	public void failedUploadShowsResendIconAndTappingItResends() throws Exception {
		leader("ann");
		DialogueActivity talk = talkScreen();
		ConnectivityManager cm = (ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back before the resend.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the upload of the recording fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Holds the talk button for 700 ms to record one voice message.
		hold(talk.findViewById(R.id.talk_button), 700);
		// Waits until the row is stored and encoding has finished, so the failed upload is already
		// recorded.
		await(() -> rows().size() == 1 && !TalkTest.encoding());
		ListView list = talk.findViewById(R.id.contact_list);
		// Header views come first in the list, so the first message row sits at index
		// getHeaderViewsCount().
		View resend = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.recall);
		assertEquals(View.VISIBLE, resend.getVisibility());
		assertFalse(rows().get(0).isSended);

		shadowOf(cm).setActiveNetworkInfo(network);
		resend.performClick();
		await(() -> sent() == 1);
		assertTrue(rows().get(0).voiceFilePath.startsWith("http:"));
		// The row view is looked up again because the list may have rebound it after the upload
		// changed the row.
		resend = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.recall);
		assertEquals(View.GONE, resend.getVisibility());
	}

	@Test
	public void onlyTheFirstMessageOfANewDayShowsTheDay() throws Exception {
		leader("ann");
		long now = System.currentTimeMillis();
		// One message stored a day (86400000 ms) before now.
		message(new GroupMessageDao(), "1", "1000", now - 86400000L);
		// after a start, two arrive today through the one store the XMPP service keeps
		GroupMessageDao store = new GroupMessageDao();
		message(store, "2", "1000", now);
		message(store, "3", "1000", now + 1);
		// Row 0 is yesterday's, so row 1 is the first of today and carries the flag, while row 2
		// on the same day does not.
		assertTrue(rows().get(1).isNewday);
		assertFalse(rows().get(2).isNewday);
	}

	@Test
	public void anotherMembersRowAsksItsDistanceAndShowsAnUnusableLengthAsUnderAMinute() throws Exception {
		String me = leader("ann");
		// Own cached position, which the distance request is expected to send first.
		LBSManager.getInstance().getLocationCache().setLatitude(30.66);
		LBSManager.getInstance().getLocationCache().setLongitude(104.06);
		// An empty voiceLength is the unusable length that the row must show as "<60''".
		message(new GroupMessageDao(), "1", "", System.currentTimeMillis());
		DialogueActivity talk = talkScreen();
		// once the screen has stored the members, bob's position comes in
		await(() -> new GroupUserDao().findByUid(me) != null);
		GroupUser bob = new GroupUser();
		bob.uid = "bob";
		bob.nickname = "bob";
		bob.latitude = 30.68;
		bob.longitude = 104.08;
		new GroupUserDao().save(bob);
		ListView list = talk.findViewById(R.id.contact_list);
		// The adapter here is the header wrapper, so the first message is at position
		// getHeaderViewsCount().
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("<60''", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		// own position first, longitude first
		assertTrue(shadowOf(LBSHelper.webView).getLastLoadedUrl().startsWith("javascript:getDistance(104.06,30.66,104.08,30.68,"));
	}

	/** Stores a voice message of bob's, as the XMPP service does. */
	private static void message(GroupMessageDao dao, String voice, String length, long time) {
		ChatMessage m = new ChatMessage();
		m.uid = "bob";
		m.nickname = "bob";
		// The voice number in the path is how assertShows identifies a row.
		m.voiceFilePath = "http://127.0.0.1:9119/voice/" + voice;
		m.voiceLength = length;
		m.time = time;
		dao.save(m);
	}

	/** The list shows count rows, the first being voice number first. */
	private static void assertShows(ListView list, int count, int first) {
		// The count leaves out header views, so only message rows are counted.
		assertEquals(count, list.getCount() - list.getHeaderViewsCount());
		// Unwraps the header adapter to reach the CursorAdapter's cursor, whose first row is the
		// oldest message shown.
		Cursor c = ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
		c.moveToFirst();
		assertEquals("http://127.0.0.1:9119/voice/" + first, GroupMessageDao.parseMessage(c).voiceFilePath);
	}
}
