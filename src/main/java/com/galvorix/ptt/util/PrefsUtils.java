/*
 * Wraps the private "userinfo" SharedPreferences with typed getters and putters. Each write uses
 * commit, which saves synchronously and returns whether the write succeeded.
 */
package com.galvorix.ptt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvorix.ptt.MyApplication;

public final class PrefsUtils {

    /**
     * Opened by name on each call; Android caches SharedPreferences per name, so repeated calls
     * share one instance.
     */
    public static SharedPreferences getPreferences() {
        return MyApplication.context
                .getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * 根据key获取值，如果值为空，返回null
     *
     * @param key
     *            键
     * @return 值
     */
    public static String getString(String key) {
        String value = getPreferences().getString(key, null);
        return value;
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        // commit blocks until the write finishes and returns false if it failed.
        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * @param key
     * @param value
     * @return true if successfully; otherwise false.
     */
    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获取值，如果不存在返回"0"
     *
     * @param key
     *            键
     * @return "0"或实际值
     */
    public static String getStringOrDefault(String key) {
        // Unlike getString, a missing key gives the text "0" rather than null.
        return getPreferences().getString(key, "0");
    }

    /**
     * 移除key名和值
     *
     * @return true if successfully; otherwise false.
     */
    public static boolean removeKey(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 如果没有找到值，返回false
     */
     public static boolean getBoolean(String key) {
         // A stored false and a missing key both read as false.
         return getPreferences().getBoolean(key, false);
     }

    /**
     * 如果没有找到值，返回-1
     */
    public static int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getPreferences().getInt(key, -1);
    }
}
