/*
 * Thread that shows the crash notice; it prepares its own Looper because a toast needs one on the
 * calling thread, then loops so the message can be shown.
 */
package com.galvorix.ptt;

import android.os.Looper;
import android.widget.Toast;

import com.galvorix.ptt.widget.ToastUtil;

final class CrashNotifyThread extends Thread {

	final CrashHandler handler;
	final Throwable throwable;

	CrashNotifyThread(CrashHandler crashHandler, Throwable throwable) {
		super();
		handler = crashHandler;
		this.throwable = throwable;
	}

	public final void run() {
		Looper.prepare();
		ToastUtil.showToastRes(R.string.sorry_program_is_abnormal,Toast.LENGTH_LONG);
		Looper.loop();
		Looper.myLooper().quit();
	}
}
