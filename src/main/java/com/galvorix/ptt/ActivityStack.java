/*
 * Keeps a static stack of live activities that the base activities push on create and pull on
 * destroy; the top element is the current activity, and finishAll removes and finishes from the
 * top until the stack is empty.
 */
package com.galvorix.ptt;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
	public static Stack stack;

	public static Activity currentActivity() {
		Activity activity = null;
		if (stack == null || stack.empty()) {
			return activity;
		}
		activity = (Activity) stack.lastElement();
		return activity;
	}

	public static void removeActivity(Activity activity) {
		if (activity != null) {
			stack.remove(activity);
		}
	}

	public static void finishAll() {
		Activity activity;
		while (true) {
			activity = currentActivity();
			if (activity == null) {
				break;
			}
			removeActivity(activity);
			activity.finish();
		}
	}

	public static void addActivity(Activity activity) {
		if (stack == null) {
			stack = new Stack();
		}
		stack.add(activity);
	}

}
