/*
 * Process-wide handler for uncaught exceptions: install saves the previous default handler and
 * puts this singleton in its place, and on a crash it shows a notice on a separate thread, logs
 * the trace, waits, then finishes every tracked activity, stops location and kills the process.
 */
package com.galvorix.ptt;

import android.os.Process;
import android.util.Log;

import com.galvorix.ptt.location.LBSManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Map crashInfos;
	private DateFormat dateFormat;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
		crashInfos = new HashMap();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public final void install() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public final void uncaughtException(Thread thread, Throwable throwable) {
		if (throwable != null) {
			(new CrashNotifyThread(this, throwable)).start();
		}
		if (throwable != null) {
			Log.e("PttCrashHandler", "", throwable);
		}

		try {
			// The three-second pause gives the notice thread time to display its message before
			// the process is killed.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppLog.error("ptt", "kill process 1");
		// 程序结束
		ActivityStack.finishAll();
		LBSManager.getInstance().stop();
		LBSManager.getInstance().destroy();
		Process.killProcess(Process.myPid());
		System.exit(1);
	}

}
