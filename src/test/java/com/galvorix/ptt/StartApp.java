/*
 * Walks the app screen by screen. start builds WelcomeActivity, then loops on show and next. next
 * pumps the main looper, runs any service the app started and returns the next activity it
 * started, already built. The walk ends when next finds no activity within the wait. System
 * properties steer it: start.nickname types a name on the login screen, and start.wait sets the
 * wait per screen in milliseconds, 5000 if unset.
 */
package com.galvorix.ptt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvorix.ptt.activity.LoginActivity;
import com.galvorix.ptt.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on this machine: builds the launcher activity through Robolectric as Android
 * would, follows each activity it opens, prints the screen (activity and visible texts) and saves
 * it as target/screen-N-Name.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A device has an id; the app registers under it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "start-device");
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int screen = 1; activity != null; screen++) {
			show(screen, activity);
			String nickname = System.getProperty("start.nickname");
			// The click comes before next, so the activity the login opens is picked up during the
			// same wait.
			if (activity instanceof LoginActivity && nickname != null) {
				((EditText) activity.findViewById(R.id.et_input)).setText(nickname);
				activity.findViewById(R.id.iv_login).performClick();
				System.out.println("typed \"" + nickname + "\", tapped Log in");
			}
			activity = next(Integer.getInteger("start.wait", 5000));
		}
	}

	static Activity next(long waitMillis) throws Exception {
		long end = System.currentTimeMillis() + waitMillis;
		// Each round moves the main looper on by 100 ms of its clock and runs what falls due. It
		// then takes at most one started service and one started activity. The loop itself is
		// timed by the wall clock.
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				System.out.println("service started: " + service.getComponent().getShortClassName());
				// Robolectric only records started services, so each one is built here and given
				// onCreate and one onStartCommand with start id 1.
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// The intent is passed on, so the new activity sees its extras.
				return Robolectric.buildActivity(type, intent).setup().get();
			}
			Thread.sleep(20);
		}
		// null ends the walk in start.
		return null;
	}

	static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("screen " + screen + ": " + name + texts);
		// A window with no size yet is printed but not saved, since a zero-sized Bitmap cannot be
		// created.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The name pairs the step number with the class, for example
			// target/screen-2-LoginActivity.png. FileOutputStream fails if the target directory
			// does not exist.
			try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + "-" + name + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees add
		// nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over a hint; a hint is listed in parentheses only when the text is empty.
			if (text != null && text.length() > 0) {
				texts.append("\n  \"").append(text).append('"');
			} else if (hint != null && hint.length() > 0) {
				texts.append("\n  (").append(hint).append(')');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
