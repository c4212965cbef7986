/*
 * Thin wrappers over Android's Log; info and warn always use the tag "ptt", and each method
 * silently drops a call whose tag or message is null instead of passing it on.
 */
package com.galvorix.ptt;

import android.util.Log;

public final class AppLog {

	/**
	 * 不实现日志输入到文件功能
	 */
	public static void info(String message) {
		if (message != null) {
			Log.i("ptt", message);
		}
	}

	public static void debug(String category, String message) {
		if (category == null || message == null) {
			return;
		}
		Log.d(category, message);
     }
	
	public static void warn(String message) {
		if (message != null) {
			Log.w("ptt", message);
		}
	}
	
	public static void error(String tag, String message) {
		if(tag == null || message==null){
			return;
		}
		Log.e(tag, message);
	}

}
