// Stand-in for Umeng analytics (com.umeng.umsdk:common): the two calls the app makes, doing nothing.
// The real SDK's classes carry no stack map frames, so the JVM's verifier rejects them under Robolectric.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPause(Context context) {
	}

	/**
	 * The SDK starts a session here for later reporting; this stub keeps no state.
	 */
	public static void onResume(Context context) {
	}
}
