package com.galvorix.ptt.location;

import android.webkit.WebChromeClient;

import com.galvorix.ptt.AppLog;

/**
 * This class is used to pass JavaScript console messages to the application log.
 */
final class ConsoleWebChromeClient extends WebChromeClient
{

	/**
	 * Writes JavaScript console messages to the log.
	 */
	@Override
	public final void onConsoleMessage(String message, int lineNumber, String sourceID)
	{
		// Every console message is logged as an error regardless of its level, so script failures
		// in the helper page show up in the log.
		AppLog.error("ptt->WebView", message);
	}

}
