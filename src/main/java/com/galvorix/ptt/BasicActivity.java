/*
 * Base activity that registers itself in ActivityStack on create and leaves it on destroy, so
 * finishAll can close it, and logs each lifecycle step with its class name; pause and resume are
 * also reported to the analytics agent.
 */
package com.galvorix.ptt;

import android.app.Activity;
import android.os.Bundle;

public abstract class BasicActivity extends Activity {

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		AppLog.info("finalize:" + this.getClass().getName());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppLog.info("onBackPressed:" + this.getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);
		AppLog.info("onCreate:" + this.getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the entry here stops currentActivity from returning an activity that has
		// already been destroyed.
		ActivityStack.removeActivity(this);
		AppLog.info("onDestroy:" + this.getClass().getName());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLog.warn("onLowMemory:" + this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		AppLog.info("onPause:" + this.getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		AppLog.info("onResume:" + this.getClass().getName());
	}

	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.info("onStop:" + this.getClass().getName());
	}

}
