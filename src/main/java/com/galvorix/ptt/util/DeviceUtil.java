/*
 * Device helpers. One builds an id for the handset from the telephony device id, falling back to
 * ANDROID_ID; the other checks whether a service class is running.
 */
package com.galvorix.ptt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtil {

    /**
     * Returns exactly what getDeviceId returns, fallback included.
     */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    /**
     * The phone's device id; ANDROID_ID when it is missing or can't be read (no permission, no
     * phone), so the result is never null.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Any exception is swallowed so the fallback still runs. Examples are a
            // SecurityException without the phone-state permission, or a NullPointerException when
            // there is no telephony service.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID can itself be null, so that case becomes an empty string.
        return id == null ? "" : id;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report. On newer
        // Android versions that is only this app's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares full class names exactly, so a simple name or a different case returns
            // false.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
