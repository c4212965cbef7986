/*
 * Reports whether the external storage state equals MEDIA_MOUNTED.
 */
package com.galvorix.ptt.util;

import android.os.Environment;

public final class ExternalStorage {
	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
}
