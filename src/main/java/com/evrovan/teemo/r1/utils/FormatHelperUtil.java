/*
 * Turns millisecond counts, titles and byte counts into short display strings; each method is a
 * static conversion with no shared state.
 */
package com.evrovan.teemo.r1.utils;

public class FormatHelperUtil {
    /**
     * Gives mm:ss with minutes not wrapped at 60, e.g. 125000 gives second 5 and minute 2, so
     * 02:05.
     */
    public static String formatDuration(int duration) {
        int second = (duration / 1000) % 60;
        int minute = (duration / 1000) / 60;
        return new StringBuilder().append(minute >= 10 ? minute : "0"+minute).append(":").append((second >= 10 ? second : "0"+second)).toString();
    }

    public static String formatLength(int duration){
        int second = (duration / 1000) % 60;
        int minute = (duration / 1000) / 60;
        // Same split without zero padding, e.g. 125000 yields 2'5".
        return minute + "'" + second + "\"";
    }

    public static String formatTitle(String title, int length){
        int subLength = title.length() < length ? title.length() : length;
        String leftTitle = title.substring(0, subLength);
        if (subLength < title.length()){
            leftTitle = leftTitle + "...";
        }
        return leftTitle;
    }

    public static String formatSize(long size) {
        if (size < 100L) {
            return size + "B";
        } else if (size < 1024L * 100L) {
            // Keeps one decimal by truncating tenths, e.g. 1536 gives 15360/1024 = 15, so 1.5K,
            // and 500 gives 4, so 0.4K.
            long tmp = 10L * size / 1024L;
            double result = tmp / 10d;
            return result + "K";
        } else {
            long tmp = 10L * size / 1024L / 1024L;
            double result = tmp / 10d;
            return result + "M";
        }
    }
}
