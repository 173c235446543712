package com.evrovan.teemo.r1.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Minutes after midnight as "HH:mm", e.g. 450 gives "07:30".
     */
    public static String getHHMM(int minutesOfDay) {
        return String.format(Locale.US, "%02d:%02d", minutesOfDay / 60, minutesOfDay % 60);
    }

    /**
     * When a location was last updated: "今天 HH:mm", "昨天 HH:mm", else "MM-dd HH:mm".
     */
    public static String viewLocationDate(long stamp) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long todayStart = dayFormat.parse(dayFormat.format(new Date())).getTime();
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(stamp));
        if (stamp >= todayStart) {
            return "今天 " + hm;
        }
        if (stamp >= todayStart - ONE_DAY) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * Chat time header: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String getCurrentTime(long stamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(stamp);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(stamp));
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int dayDiff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (dayDiff == 0) {
                return hm;
            }
            if (dayDiff == 1) {
                return "昨天 " + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * A length in seconds as "mm:ss", e.g. 75 gives "01:15".
     */
    public static String getTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A stamp as "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeAllFormat(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * Full years from a "yyyy-MM-dd" birthday to today, or -1 when the text does not parse or
     * lies in the future.
     */
    public static int getAgeFromBirthDay(String birthday) {
        Date birth;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);
            birth = format.parse(birthday);
        } catch (ParseException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        if (born.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * A length in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String getHHMMSS(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
