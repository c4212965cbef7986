// Stand-in for the Umeng analytics SDK; it does nothing.
package com.umeng.a;

import android.content.Context;

public class a_2 {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
