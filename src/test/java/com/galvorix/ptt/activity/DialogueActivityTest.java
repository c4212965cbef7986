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

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.audio.TalkTest;
import com.galvorix.ptt.chat.ChatMessage;
import com.galvorix.ptt.db.GroupMessageDao;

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
		Backend.start();
	}

	@After
	public void reset() throws Exception {
		TalkTest.resetSingletons();
	}

	@Test
	public void historyShowsNewestTenThenPagesBackTenAtATimeToNoHistory() throws Exception {
		leader("ann");
		GroupMessageDao dao = new GroupMessageDao();
		for (int i = 0; i < 25; i++) {
			ChatMessage m = new ChatMessage();
			m.uid = "bob";
			m.nickname = "bob";
			m.voiceFilePath = "http://127.0.0.1:9119/voice/" + (100 + i);
			m.voiceLength = "1000";
			m.time = System.currentTimeMillis() + i;
			dao.save(m);
		}
		DialogueActivity talk = talkScreen();
		ListView list = talk.findViewById(R.id.contact_list);
		Button more = talk.findViewById(R.id.show_more);
		View header = talk.findViewById(R.id.qm_history);
		assertShows(list, 10, 115);
		assertEquals(View.VISIBLE, header.getVisibility());

		header.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(list, 20, 105);
		assertEquals(talk.getString(R.string.more_history), more.getText().toString());

		header.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(list, 25, 100);
		assertEquals(talk.getString(R.string.no_history), more.getText().toString());

		header.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(list, 25, 100);
	}

	@Test
	public void failedUploadShowsResendIconAndTappingItResends() throws Exception {
		leader("ann");
		DialogueActivity talk = talkScreen();
		ConnectivityManager cm = (ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		hold(talk.findViewById(R.id.talk_button), 700);
		await(() -> rows().size() == 1 && !TalkTest.encoding());
		ListView list = talk.findViewById(R.id.contact_list);
		View resend = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.recall);
		assertEquals(View.VISIBLE, resend.getVisibility());
		assertFalse(rows().get(0).isSended);

		shadowOf(cm).setActiveNetworkInfo(network);
		resend.performClick();
		await(() -> sent() == 1);
		assertTrue(rows().get(0).voiceFilePath.startsWith("http:"));
		resend = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.recall);
		assertEquals(View.GONE, resend.getVisibility());
	}

	/** The list shows count rows, the first being voice number first. */
	private static void assertShows(ListView list, int count, int first) {
		assertEquals(count, list.getCount() - list.getHeaderViewsCount());
		Cursor c = ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
		c.moveToFirst();
		assertEquals("http://127.0.0.1:9119/voice/" + first, GroupMessageDao.parseMessage(c).voiceFilePath);
	}
}
