/*
 * Computes distances and bounding squares by calling functions in a script page loaded into a
 * hidden WebView, and formats distances for display. A query resets a shared static result, fires
 * a javascript: URL and blocks on a fresh lock object. The script answers through one of two
 * registered instances of this class, whose callback stores the result and notifies that lock.
 * initWebView must run first, and a result of -1 means the script did not answer in time.
 */
package com.galvorix.ptt.location;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.webkit.WebView;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;

import java.text.DecimalFormat;

public class LBSHelper
{
	/**
	 * Milliseconds, since it is passed to Object.wait: time enough for the script to answer. A
	 * result that arrives after this is not seen by the caller that waited for it.
	 */
	public static final int TIMEOUT = 100;

	/**
	 * Null until initWebView runs and again after destroy; getDistance then returns -1 at once.
	 */
	public static WebView webView;
	public static Object syncObjOfDistance;
	public static Object syncObjOfSquare;
	/**
	 * Written by getDistanceCallback; -1 marks that the current query has no answer.
	 */
	public static double distance = -1;
	/**
	 * Written by getSquareBoundsCallback in the order x1, y1, x2, y2; all four at -1 means no
	 * answer.
	 */
	public static double[] bounds = new double[] { -1, -1, -1, -1 };
	public static DecimalFormat meterFormat = new DecimalFormat("0");
	/**
	 * One or two decimals, e.g. 1500 m gives 1.5 km, shown as "1.5".
	 */
	public static DecimalFormat kilometerFormat = new DecimalFormat("#.0#");

	/**
	 * Shares the class lock with getDistance and getExternalSquare, so the WebView is not torn
	 * down while one of them is waiting.
	 */
	public static synchronized void destroy()
	{
		if (webView != null)
		{
			webView.clearView();
			webView.clearFormData();
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}

	/*
	 * 通过WebView中的脚本计算两点的距离，超时未返回时结果为-1
	 */
	public static synchronized double getDistance(double x1, double y1, double x2, double y2)
	{
		// Reset first so that a value left by an earlier query is not returned when this one times
		// out.
		distance = -1;
		if (webView == null)
		{
			return distance;
		}
		// A fresh lock for each call, in place before the script can answer; the callback notifies
		// whichever object is current when it runs.
		syncObjOfDistance = new Object();
		// The callback name must match the name given to addJavascriptInterface in initWebView.
		webView.loadUrl("javascript:getDistance(" + x1 + "," + y1 + "," + x2 + "," + y2 + ",function(distance){window.LBSHelper1.getDistanceCallback(distance)})");

		try
		{
			// The wait ends on notify or after TIMEOUT ms, whichever comes first; an answer that
			// came already needs none.
			synchronized (syncObjOfDistance)
			{
				if (distance == -1)
					syncObjOfDistance.wait(TIMEOUT);
			}
		}
		catch (InterruptedException e)
		{
			// On interruption the method still returns, with whatever distance holds at that
			// moment.
			e.printStackTrace();
		}

		return distance;
	}
	
	/**
	 * Builds a styled label: the prefix and unit in the main text color, and the number in the
	 * title color and bold. Returns null when getDistance gives -1.
	 */
	public static SpannableStringBuilder getDistanceLabel(double x1, double y1, double x2, double y2)
	{
		SpannableStringBuilder label = null;
		// This query's answer, not the shared field that another query may reset.
		double distance = getDistance(x1, y1, x2, y2);
		if(distance >= 0){
			String prefix = MyApplication.context.getString(R.string.bubble_prefix);
			
			// From 1000 m up the value is shown in kilometers: 1500 becomes "1.5" followed by the
			// kilometer unit.
			if(distance >= 1000){
				double kilometers = distance / 1000d;
				String kilometersText = LBSHelper.kilometerFormat.format(kilometers);
				String suffix = MyApplication.context.getString(R.string.distance_unit_kilometer);
				label = new SpannableStringBuilder(prefix + kilometersText + suffix);
				label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.main_text_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.title_bg)), prefix.length(),
						prefix.length() + kilometersText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				label.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefix.length(), prefix.length() + kilometersText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.main_text_color)), prefix.length() + kilometersText.length(),
						prefix.length() + kilometersText.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				double meters = distance;
				// Rounds down to a multiple of 10: 537 becomes 530.
				meters = meters - meters % 10;
				// Anything under 10 m rounds to 0, so the whole label becomes the closed mark, in
				// the title color and bold.
				if(meters <= 0){
					prefix = MyApplication.context.getString(R.string.closed_mark);
					label = new SpannableStringBuilder(prefix);
					label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.title_bg)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					String metersText = LBSHelper.meterFormat.format(meters);
					String suffix = MyApplication.context.getString(R.string.distance_unit_meter);
					
					label = new SpannableStringBuilder(prefix + metersText + suffix);
					label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.main_text_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.title_bg)), prefix.length(),
							prefix.length() + metersText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefix.length(), prefix.length() + metersText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setSpan(new ForegroundColorSpan(MyApplication.context.getResources().getColor(R.color.main_text_color)), prefix.length() + metersText.length(),
							prefix.length() + metersText.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		return label;
	}

	/**
	 * Plain-text form of getDistanceLabel, with the same rounding and null on no result.
	 */
	public static String getDistanceText(double x1, double y1, double x2, double y2)
	{
		String label = null;
		double distance = getDistance(x1, y1, x2, y2);
		if(distance >= 0){
			String prefix = MyApplication.context.getString(R.string.bubble_prefix);
			if(distance >= 1000){
				double kilometers = distance / 1000d;
				label = prefix + LBSHelper.kilometerFormat.format(kilometers) + MyApplication.context.getString(R.string.distance_unit_kilometer);
			} else {
				double meters = distance;
				meters = meters - meters % 10;//精度为10米
				if(meters <= 0){
					label = MyApplication.context.getString(R.string.closed_mark);
				} else {
					label = prefix + LBSHelper.meterFormat.format(meters) + MyApplication.context.getString(R.string.distance_unit_meter);
				}
			}
		}
		
		return label;
	}

	/*
	 * 求以指定点为中心、指定半径的外切正方形范围
	 */
	public static synchronized double[] getExternalSquare(double x, double y, double r)
	{
		// Reset so that an unanswered query yields four -1 values rather than an earlier square.
		bounds[0] = -1;
		bounds[1] = -1;
		bounds[2] = -1;
		bounds[3] = -1;
		// This is the shared static array itself; the caller gets a copy of it, which later calls
		// leave alone.
		double[] result = bounds;

		// In place before the script can answer.
		syncObjOfSquare = new Object();
		// Answered through the instance registered as LBSHelper2, so this callback touches only
		// the square fields.
		webView.loadUrl("javascript:getExternalSquare(" + x + "," + y + "," + r + ",function(x1,y1,x2,y2){window.LBSHelper2.getSquareBoundsCallback(x1,y1,x2,y2)})");

		try
		{
			synchronized (syncObjOfSquare)
			{
				syncObjOfSquare.wait(TIMEOUT);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return result.clone();
	}

	// 必须先初始化，getDistance和getExternalSquare才能工作
	public static void initWebView()
	{
		webView = new WebView(MyApplication.context);

		ConsoleWebChromeClient consoleWebChromeClient = new ConsoleWebChromeClient();
		webView.setWebChromeClient(consoleWebChromeClient);
		// The queries are javascript: URLs, so script must be enabled for them to run.
		webView.getSettings().setJavaScriptEnabled(true);

		// Registered under the two names that the javascript: URLs in getDistance and
		// getExternalSquare call back through.
		webView.addJavascriptInterface(new LBSHelper(), "LBSHelper1");
		webView.addJavascriptInterface(new LBSHelper(), "LBSHelper2");

		// loadUrl returns before the page has loaded, and both queries call functions in this page
		// by name.
		webView.loadUrl("file:///android_asset/miles.html");
	}

	/**
	 * Called from the script bridge, not from the waiting thread. The result is floored before the
	 * waiter is woken, e.g. 537.8 becomes 537.
	 */
	public void getDistanceCallback(double dist)
	{
		LBSHelper.distance = Math.floor(dist);
		// The lock exists only after getDistance has run at least once.
		if(syncObjOfDistance != null){
			synchronized (syncObjOfDistance)
			{
				syncObjOfDistance.notify();
			}
		}
	}

	/**
	 * Stores all four values before notifying, so the woken getExternalSquare sees them when it
	 * clones bounds.
	 */
	public void getSquareBoundsCallback(double x1, double y1, double x2, double y2)
	{
		LBSHelper.bounds[0] = x1;
		LBSHelper.bounds[1] = y1;
		LBSHelper.bounds[2] = x2;
		LBSHelper.bounds[3] = y2;

		synchronized (syncObjOfSquare)
		{
			syncObjOfSquare.notify();
		}
	}
}
