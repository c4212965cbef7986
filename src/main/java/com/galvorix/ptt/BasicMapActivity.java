/*
 * Gives screens built on the map library's activity base class the same tracking and logging as
 * BasicActivity: each instance joins ActivityStack on create, leaves it on destroy, and reports
 * pause and resume to analytics.
 */
package com.galvorix.ptt;

import android.os.Bundle;

import com.baidu.mapapi.MapActivity;

public abstract class BasicMapActivity extends MapActivity {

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
		// Unlike BasicActivity, the activity is taken off the stack before super.onDestroy runs,
		// so it is already untracked while the map base class tears down.
		ActivityStack.removeActivity(this);
		super.onDestroy();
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
