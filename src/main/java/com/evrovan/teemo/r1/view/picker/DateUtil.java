package com.evrovan.teemo.r1.view.picker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates as the pickers use them: "yyyy-MM-dd" strings and [year, month, day] lists with the month
 * counted from 1.
 */
public class DateUtil {

    /** Today as "yyyy-MM-dd", e.g. "2017-03-07". */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The current year, e.g. 2017. */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Splits a "yyyy-MM-dd" date into [year, month, day], e.g. "2015-03-07" gives [2015, 3, 7].
     * A part that is not a number throws NumberFormatException.
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> result = new ArrayList<>();
        for (String part : date.trim().split("-")) {
            result.add(Integer.parseInt(part.trim()));
        }
        return result;
    }
}
