/*
 * Formats timestamps for display, giving relative text within the last day and absolute dates
 * otherwise, using the default time zone and locale.
 */
package com.galvorix.ptt.util;

import android.annotation.SuppressLint;

import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    public static long millisPerDay = 86400000L;

    /**
     * Picks the unit by integer division of the elapsed milliseconds. For example, 90000 ms is 90
     * s, which is not under 60, so the result is "1" plus the minute string plus ago. The hour
     * case includes 24, so up to 24h59m still shows as 24 hours; 25 hours gets a full date.
     */
    public static String formatRelativeTime(long lastTime) {
        long currentTime = System.currentTimeMillis();
        String ago=MyApplication.context.getResources().getString(R.string.to);
        // Return formatted relative time as string
        if (currentTime >= lastTime) {
            // seconds ago
            long elapsed = (currentTime - lastTime);
            // Less than one second elapsed counts as just now.
            if ((elapsed / 1000) <= 0)
                return MyApplication.context.getResources().getString(
                        R.string.just);
            else if ((elapsed / 1000) < 60)
                return (elapsed / 1000)
                        + MyApplication.context.getResources().getString(
                        R.string.interval) + ago;
                //分钟
            else if ((elapsed / 1000 / 60) < 60)
                return elapsed / 1000 / 60
                        + MyApplication.context.getResources().getString(R.string.minute)+ ago;
                //小时
            else if (elapsed / 1000 / 60 / 60 <= 24)
                return (elapsed / 1000 / 60 / 60)
                        + MyApplication.context.getResources().getString(
                        R.string.hour)
                        + ago;
                //直接显示时间
            else {
                //【yyyy-MM-dd HH:mm】格式
                return formatDateTime( lastTime);
            }
        } else {
            // A lastTime later than now also shows as just now.
            return MyApplication.context.getResources().getString(R.string.just);
        }
    }
    /**
     * 格式化为 yyyy-MM-dd HH:mm
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public static String formatDateTime(long time) {
        // A fresh SimpleDateFormat per call avoids sharing this non-thread-safe class between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(Long.valueOf(time));
    }

    @SuppressLint("SimpleDateFormat")
	public static String formatDate(long time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(Long.valueOf(time));
    }

    // 当天零点的毫秒数，解析失败返回0
    public static long getDayStartMillis(long date){
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Formatting to day text and parsing it back drops the time of day, giving local midnight
        // of that date.
        String dayText = format.format(new Date(date));
        long millis=0 ;
        try {
            millis = format.parse(dayText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

}
