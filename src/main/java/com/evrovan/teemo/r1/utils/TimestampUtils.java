package com.evrovan.teemo.r1.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers on millisecond stamps, formatted in the device's time zone.
 */
public class TimestampUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * The current time as the server sees it: local time plus the delta that the last time sync
     * stored (0 before any sync).
     */
    public static long getAdjustTimeStamp() {
        return System.currentTimeMillis() + CacheVariableUtils.getInstance().getServerTimeStampDelta();
    }

    /**
     * Relative time for feeds and comments: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" earlier today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getTimeString(long stamp) {
        long now = System.currentTimeMillis();
        long diff = now - stamp;
        if (diff >= 0 && diff < ONE_MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < ONE_HOUR) {
            return (diff / ONE_MINUTE) + "分钟前";
        }
        int days = daysBefore(stamp, now);
        if (days == 0 && diff > 0) {
            return (diff / ONE_HOUR) + "小时前";
        }
        if (days == 1) {
            return "昨天 " + format("HH:mm", stamp);
        }
        if (isSameYear(stamp, now)) {
            return format("MM-dd HH:mm", stamp);
        }
        return format("yyyy-MM-dd HH:mm", stamp);
    }

    /**
     * Day title such as "2017年08月02日".
     */
    public static String getDateYMD(long stamp) {
        return format("yyyy年MM月dd日", stamp);
    }

    /**
     * Date such as "2017.08.02".
     */
    public static String getPrettyDateYMD(long stamp) {
        return format("yyyy.MM.dd", stamp);
    }

    /**
     * "今天", "昨天", else "MM月dd日" (with the year in front when it is not this year).
     */
    public static String getDay(long stamp) {
        long now = System.currentTimeMillis();
        int days = daysBefore(stamp, now);
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        if (isSameYear(stamp, now)) {
            return format("MM月dd日", stamp);
        }
        return format("yyyy年MM月dd日", stamp);
    }

    public static String getTimeStringHm(long stamp) {
        return format("HH:mm", stamp);
    }

    /**
     * Day key such as "2017-08-02".
     */
    public static String getTimeStringYMD(long stamp) {
        return format("yyyy-MM-dd", stamp);
    }

    /**
     * A duration in milliseconds as "mm:ss", e.g. 65000 gives "01:05".
     */
    public static String getTimeStringMS(long durationMs) {
        long totalSeconds = durationMs / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String getDetailDateTime() {
        return getDetailDateTime(System.currentTimeMillis());
    }

    public static String getDetailDateTime(long stamp) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", stamp);
    }

    /**
     * Where oldTime lies against the day of newTime (now when null): -1 on that day or later, 0 on
     * the day before, 1 two or more days before.
     */
    public static int isYeaterday(Date oldTime, Date newTime) {
        if (newTime == null) {
            newTime = new Date();
        }
        long dayStart = startOfDay(newTime.getTime());
        long diff = dayStart - oldTime.getTime();
        if (diff <= 0) {
            return -1;
        }
        if (diff <= ONE_DAY) {
            return 0;
        }
        return 1;
    }

    /**
     * Parses time with pattern; 0 when it does not match.
     */
    public static long str2Stamp(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            LogUtils.e("TimestampUtils", e.getMessage(), e);
            return 0;
        }
    }

    public static String getYear(long stamp) {
        return format("yyyy", stamp);
    }

    /**
     * Time for a feed header: "HH:mm" today, "昨天 HH:mm", "MM月dd日 HH:mm" this year, else
     * "yyyy年MM月dd日 HH:mm".
     */
    public static String viewChatColDate(long stamp) {
        long now = System.currentTimeMillis();
        int days = daysBefore(stamp, now);
        if (days == 0) {
            return format("HH:mm", stamp);
        }
        if (days == 1) {
            return "昨天 " + format("HH:mm", stamp);
        }
        if (isSameYear(stamp, now)) {
            return format("MM月dd日 HH:mm", stamp);
        }
        return format("yyyy年MM月dd日 HH:mm", stamp);
    }

    /**
     * When the photos of a family album feed were taken: "今天", "昨天", else "yyyy年MM月dd日".
     */
    public static String timeStringForFamilyAlbum(long stamp) {
        int days = daysBefore(stamp, System.currentTimeMillis());
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        return format("yyyy年MM月dd日", stamp);
    }

    private static String format(String pattern, long stamp) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * Whole calendar days from stamp's day to now's day: 0 same day, 1 the day before; negative
     * for a later day.
     */
    private static int daysBefore(long stamp, long now) {
        long diff = startOfDay(now) - startOfDay(stamp);
        return (int) Math.round((double) diff / ONE_DAY);
    }

    private static boolean isSameYear(long stamp, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(stamp);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    private static long startOfDay(long stamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(stamp);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
