/*
 * Formats a date as a short local time, and decides whether two dates fall on the same calendar
 * day by comparing their yyyy-MM-dd strings in the default time zone.
 */
package com.velteren.callerscreen.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getFormatTime(Date date) {
        // Uses the default locale's short time style, so the output differs by locale (for example
        // "3:05 PM" or "15:05").
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        return format.format(date);
    }
    public static boolean isSameDay(Date date1, Date date2) {
        boolean samedate = false;
        // An English locale keeps the digits ASCII, so two dates compare the same whatever the
        // device locale. 23:59 and 00:01 of the next day give different strings, so the result is
        // false.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String fDate1 = dateformat.format(date1);
        String fDate2 = dateformat.format(date2);
        if (fDate1.equals(fDate2)) {
            samedate = true;
        }
        return samedate;
    }
}
