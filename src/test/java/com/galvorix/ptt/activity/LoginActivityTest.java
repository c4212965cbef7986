/*
 * Drives LoginActivity. submit() starts the screen, types a nickname, taps login and idles the
 * main looper; each test then checks the latest toast through toastText, the prefs, and what was
 * started. A good nickname on the network registers with the device id, stores uid and nickname,
 * turns three voice prefs on, starts XMPPService and opens SearchTeamActivity in teamMode 2.
 * Blank, invalid, offline and server-refused submits must end in a toast only.
 */
package com.galvorix.ptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.galvorix.ptt.Backend;
import com.galvorix.ptt.R;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.xmpp.XMPPService;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void nicknameRegistersSetsDefaultsAndOpensTeamSearch() throws Exception {
		String imei = "t" + System.nanoTime();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, imei);
		LoginActivity login = submit("ann");
		// Registration runs off the main thread, so this waits up to 30 s for the next screen.
		Intent next = WelcomeActivityTest.awaitStarted(30000);
		assertEquals(SearchTeamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("teamMode", 0));
		// Registering the same device id again must give the uid that login stored.
		assertEquals(Backend.register(imei, "ann", 0, 0), PrefsUtils.getString("uid"));
		assertEquals("ann", PrefsUtils.getString("nickname"));
		assertEquals(XMPPService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Login turns all three voice prefs on; the keys are spelled as the app stores them.
		assertTrue(PrefsUtils.getBoolean("use_voice_key") && PrefsUtils.getBoolean("paly_voice")
				&& PrefsUtils.getBoolean("play_voioce_befor_send"));
		assertEquals(login.getString(R.string.login_suss), toastText());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyNicknameIsRefused() {
		// A nickname of spaces only counts as empty.
		submit("  ");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_input_null), toastText());
	}

	@Test
	public void invalidNicknameIsRefused() {
		// The space and the "!" make this nickname invalid.
		submit("ann smith!");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_input_erro), toastText());
	}

	@Test
	public void noNetworkIsRefused() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the submit is refused before any request is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		submit("ann");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_error_network), toastText());
	}

	@Test
	public void serverRefusalShowsTheCodesText() {
		// no device id: the server refuses the registration with errCode 201, which LoginActivity's
		// table turns into its text after the generic one
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		LoginActivity login = submit("ann");
		// The login button becomes clickable again when the request is over; this idles 50 ms at a
		// time for up to 30 s.
		for (long end = System.currentTimeMillis() + 30000; !login.findViewById(R.id.iv_login).isClickable()
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Expects login_fail, a colon, and then the text the server code maps to.
		assertEquals(login.getString(R.string.login_fail) + ":\u7528\u6237\u540D\u6216\u8005\u5BC6\u7801\u9519\u8BEF", toastText());
		// A refused registration stores no uid and starts no screen.
		assertNull(PrefsUtils.getString("uid"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the login screen, types the nickname and taps login. */
	private static LoginActivity submit(String nickname) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_input)).setText(nickname);
		login.findViewById(R.id.iv_login).performClick();
		// Idling runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** The text of the latest toast (ToastUtil shows it in its own view). */
	public static String toastText() {
		// Reads the text view inside the toast's own view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
