/*
 * Formats times for display: fixed patterns in the default locale, hour-minute-second durations,
 * dates a number of months from now, and two relative "time ago" forms for timestamps in seconds.
 * The relative forms use string resources from the App instance. formatDateOnly and the dated
 * relative forms go through formatTime, which returns an empty string for a zero or negative time.
 */
package com.common.app.common.util;

import android.text.TextUtils;

import com.common.app.R;
import com.common.app.ui.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatDate(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 格式化date
     *
     * @param date long
     * @return yyyy-MM-dd
     */
    public static String formatDateOnly(long date) {
        return formatTime(date, "yyyy-MM-dd");
    }

    public static Date getDateMonthsFromNow(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day, so adding 1 month to 31 January gives the last day of February;
        // negative months go back in time.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 格式化 时间 (毫秒表示的时间)
     * @param millis 毫秒表示的时间
     * @return 00:00:00
     */
    public static String formatDuration(long millis) {
        StringBuilder duration =new StringBuilder();
        // For 3,725,000 ms, hour is 1, giving "01". The remaining 125,000 ms give min 2, "02", and
        // the last 5,000 ms give sec 5, "05", so the result is "01:02:05". Hours do not wrap at 24
        // and may run past two digits.
        long hour = millis / (60 * 60 * 1000);

        if (hour == 0) {
            duration.append("00");
        } else if (hour < 10) {
            duration.append("0").append(hour);
        } else {
            duration.append(hour);
        }
        duration.append(":");
        long min = (millis - hour * (60 * 60 * 1000)) / (60 * 1000);
        if (min == 0) {
            duration.append("00");
        } else if (min < 10) {
            duration.append("0").append(min);
        } else {
            duration.append(min);
        }
        duration.append(":");
        long sec = (millis - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000;
        if (sec == 0) {
            duration.append("00");
        } else if (sec < 10) {
            duration.append("0").append(sec);
        } else  {
            duration.append(sec);
        }
        return duration.toString();
    }

    public static String formatTime(long time, String format) {

        if (time > 0) {
            SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
            return sf.format(new Date(time));
        }
        return "";
    }

    /**
     * 将秒级时间戳格式化为相对时间或日期时间
     *
     * @return 格式化后的时间戳
     */
    public static String formatRelativeTime(long seconds) {

        // The input is in seconds, so it is scaled to milliseconds before comparing it with the
        // clock.
        long timestamp = seconds * 1000;
        long now = System.currentTimeMillis();

        // A timestamp in the future gives a negative difference and so also shows the moment-ago
        // text.
        long shareDiff = now - timestamp;
        // 1分之内
        if (shareDiff < 60 * 1000) {
            return App.getInstance().getString(R.string.a_moment_ago);
        }

        // 小于1小时
        if (shareDiff < 60 * 1000 * 60) {
            // Minutes are truncated: a 150,000 ms difference gives "2 " followed by the
            // minutes-ago text.
            return shareDiff / 60 / 1000 + " " + App.getInstance().getString(R.string.minutes_ago);
        }

        // Only Chinese locales get the today and same-year forms; other locales get the full date
        // and time.
        if (DeviceUtils.isChineseLocale()) {
            // 同一天
            String nowYMD = formatDateOnly(now);
            String shareYMD = formatDateOnly(timestamp);
            // When both strings are yyyy-MM-dd, their first four characters compare the year.
            if (TextUtils.equals(nowYMD, shareYMD)) {
                return App.getInstance().getString(R.string.today) + " " + formatTime(timestamp, "HH:mm");
            } else if (shareYMD.length() >= 4 && TextUtils.equals(nowYMD.substring(0,4), shareYMD.substring(0,4))) {
                // 同一年
                return formatTime(timestamp, "MM-dd HH:mm");
            }
            return formatTime(timestamp, "yyyy-MM-dd HH:mm");
        } else {
            return formatTime(timestamp, "yyyy-MM-dd HH:mm");
        }
    }

    /**
     * 将秒级时间戳格式化为相对时间（分钟、小时、天），天数最多显示为5
     */
    public static String formatRelativeTimeShort(long seconds) {
        long timestamp = seconds * 1000;
        long mis = System.currentTimeMillis() - timestamp;
        // 1分之内
        if (mis < 60 * 1000) {
            return App.getInstance().getString(R.string.a_moment_ago);
        }
        // 小于1小时
        if (mis < 60 * 1000 * 60) {
            // Unlike formatRelativeTime, no space separates the number from the unit text here.
            return mis / 60 / 1000 + App.getInstance().getString(R.string.minutes_ago);
        }

        if (mis < 60 * 1000 * 60 * 24) {
            // Between one and 24 hours this shows whole hours, so 5,400,000 ms gives 1.
            return mis / 60 / 60 / 1000 + App.getInstance().getString(R.string.hour_ago);
        }

        // Shows whole days capped at 5, so a timestamp 8 days old shows 5 followed by the days-ago
        // text.
        long moreThanCount = mis / 24 / 60 / 60 / 1000;
        if (moreThanCount > 5) {
            moreThanCount = 5;
        }
        return moreThanCount + App.getInstance().getString(R.string.day_ago);
    }
}
