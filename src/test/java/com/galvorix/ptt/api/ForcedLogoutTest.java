/*
 * A Robolectric test that makes a call with a uid the local backend never registered, and checks
 * how the app handles the refusal. The account and team are written into prefs, and the
 * team-creation button on the identity screen triggers the call. The test then waits for the start
 * screen to open and checks that the old screen is finishing, that the team prefs are cleared, and
 * that the unknown-user toast was shown.
 */
package com.galvorix.ptt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.activity.ChooseIdentityActivity;
import com.galvorix.ptt.activity.WelcomeActivity;
import com.galvorix.ptt.activity.WelcomeActivityTest;
import com.galvorix.ptt.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: a call that the server refuses with errCode 101 logs the user out to the start. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void unknownUserIsLoggedOutToWelcome() {
		PrefsUtils.putString("uid", "1");
		PrefsUtils.putString("nickname", "old");
		PrefsUtils.putString("groupId", "2");
		PrefsUtils.putString("createUserId", "1");
		ChooseIdentityActivity screen = Robolectric.buildActivity(ChooseIdentityActivity.class).setup().get();
		// creating a team sends the stored uid, which this server does not know
		screen.findViewById(R.id.img_stylist).performClick();
		// The 30 s limit leaves room for the network round trip, while awaitStarted keeps the main
		// looper running.
		Intent next = WelcomeActivityTest.awaitStarted(30000);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		// Idling runs any posted work before the finishing state and the prefs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertNull(PrefsUtils.getString("groupId"));
		assertNull(PrefsUtils.getString("createUserId"));
		List<String> toasts = new ArrayList<>();
		// Every toast shown is collected, because the latest toast alone need not be the logout
		// one.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			toasts.add(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString());
		}
		assertTrue(toasts.toString(), toasts.contains("Unknown user, please log in again"));
	}
}
