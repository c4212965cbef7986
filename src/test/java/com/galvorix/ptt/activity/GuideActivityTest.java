/*
 * Checks that the guide is shown only once, over the talk screen. A fresh user with a unique
 * device id registers on the shared backend, creates a team, and gets the prefs that login and
 * team creation would leave. The first DialogueActivity must start GuideActivity, which sets
 * AppConstants.guideKey and finishes on a tap of its image. A second DialogueActivity, after half
 * a second of main-looper time, must not start the guide again.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void guideShowsOnceOverTheTalkScreen() throws Exception {
		// A nanoTime-based device id makes the backend register a new user on each run.
		String imei = "t" + System.nanoTime();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, imei);
		String uid = Backend.register(imei, "gus", 31.2, 121.5);
		String groupId = new JSONObject(Backend.get("/group/create", "uid", uid, "lat", "31.2", "lon", "121.5")).getString("groupId");
		PrefsUtils.putString("uid", uid);
		PrefsUtils.putString("nickname", "gus");
		PrefsUtils.putString("groupId", groupId);
		PrefsUtils.putString("createUserId", uid);

		Robolectric.buildActivity(DialogueActivity.class).setup();
		// Waits up to 20 s, since the talk screen starts the guide only after its own background
		// work.
		Intent guide = WelcomeActivityTest.awaitStarted(20000);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity shown = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// The guide key is already set once the guide has been created, before any tap.
		assertTrue(PrefsUtils.getBoolean(AppConstants.guideKey));
		shown.findViewById(R.id.guide_image).performClick();
		assertTrue(shown.isFinishing());

		Robolectric.buildActivity(DialogueActivity.class).setup();
		// Gives the second talk screen half a second of looper time to start anything it would
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Drains every started activity; none of them may be the guide.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(GuideActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}
}
