/*
 * Checks how LBSHelper turns a distance from the bundled miles.html script into a label. The app's
 * static WebView gets a javascript: URL that names getDistance and a callback. The answer comes
 * back later through the LBSHelper1 bridge. Swapping LBSHelper.webView for a WebView whose loadUrl
 * calls that callback, either at once or from another thread, lets the test answer the way the
 * page does.
 */
package com.galvorix.ptt.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.webkit.WebView;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceLabelTest {

	@Test
	public void scriptAnswerBecomesTheLabel() throws Exception {
		// The app's start made the WebView: it loads the asset and offers both callbacks to its script.
		WebView web = LBSHelper.webView;
		assertEquals("file:///android_asset/miles.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// open throws if the asset is not packaged, so this line fails the test when miles.html is
		// absent.
		RuntimeEnvironment.getApplication().getAssets().open("miles.html").close();
		assertTrue(shadowOf(web).getJavascriptInterface("LBSHelper2") instanceof LBSHelper);
		// LBSHelper1 is the name the generated callback URL calls. Keeping this instance lets the
		// replacement WebViews answer through the same object the app registered.
		final LBSHelper page = (LBSHelper) shadowOf(web).getJavascriptInterface("LBSHelper1");

		// Robolectric runs no script: the query reaches the page and, unanswered, gives no label.
		assertNull(LBSHelper.getDistanceText(104.06, 30.67, 104.07, 30.68));
		assertEquals("javascript:getDistance(104.06,30.67,104.07,30.68,function(distance)"
				+ "{window.LBSHelper1.getDistanceCallback(distance)})", shadowOf(web).getLastLoadedUrl());

		// The page answering through LBSHelper1 as miles.html does gives the labels.
		final double[] metres = {1534.9};
		LBSHelper.webView = new WebView(RuntimeEnvironment.getApplication()) {
			@Override
			public void loadUrl(String url) {
				page.getDistanceCallback(metres[0]);
			}
		};
		assertEquals("About 1.53 km", LBSHelper.getDistanceText(0, 0, 1, 1));
		// 347.9 m gives 340, not 350: the metres are cut down to whole tens rather than rounded.
		metres[0] = 347.9;
		SpannableStringBuilder label = LBSHelper.getDistanceLabel(0, 0, 1, 1);
		assertEquals("About 340 m", label.toString());
		// Only the number is bold: the first StyleSpan covers exactly "340".
		StyleSpan bold = label.getSpans(0, label.length(), StyleSpan.class)[0];
		assertEquals("340", label.subSequence(label.getSpanStart(bold), label.getSpanEnd(bold)).toString());
		metres[0] = 9.9;
		assertEquals("Nearby", LBSHelper.getDistanceText(0, 0, 1, 1));

		// a device's page answers on its bridge thread, a little later
		LBSHelper.webView = new WebView(RuntimeEnvironment.getApplication()) {
			@Override
			public void loadUrl(String url) {
				// The answer arrives 30 ms after loadUrl returns, on another thread, so
				// getDistanceText must wait for it. Returning at once would give null, as in the
				// unanswered case above.
				new Thread(() -> {
					LockSupport.parkNanos(30_000_000L);
					page.getDistanceCallback(347.9);
				}).start();
			}
		};
		assertEquals("About 340 m", LBSHelper.getDistanceText(0, 0, 1, 1));
	}
}
