/*
 * Formats epoch times and the current time as day-first UTC strings, and parses the server's
 * zone-less ISO-style date strings back into epoch milliseconds read as UTC. Each method builds
 * its own SimpleDateFormat, so no formatter state is shared between calls or threads.
 */
package com.pelnovik.app.utils;

import android.support.annotation.Nullable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Day-first pattern with a 24-hour clock, used for every string these methods produce.
     */
    public static final String POST_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

    /**
     * ISO-style layout with no zone field, so the parser's UTC zone decides which instant the text
     * means.
     */
    public static final String POST_DTO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * A null timestamp formats the current time. The output is in UTC, like the dates the server
     * compares it with, and the English locale keeps digits and layout fixed.
     */
    public static String getPostDateString(@Nullable Long timestamp) {
        Calendar c = Calendar.getInstance();
        if (timestamp != null) {
            c.setTimeInMillis(timestamp);
        }

        SimpleDateFormat format = new SimpleDateFormat(POST_DATE_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }

    /**
     * A Date holds only an instant, so the zone set here affects the calendar's own fields, not
     * the returned value; the UTC rendering comes from the formatter in getCurrentUTCDateString.
     */
    public static Date getCurrentUTCDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        return calendar.getTime();
    }

    public static String getCurrentUTCDateString() {
        SimpleDateFormat format = new SimpleDateFormat(POST_DATE_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(getCurrentUTCDate());
    }

    public static Long getUTCTimestamp(String dateGmtStr) {
        SimpleDateFormat format = new SimpleDateFormat(POST_DTO_DATE_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Parsing from position 0 returns null on failure instead of throwing, and any text after
        // the seconds is ignored; a string ten seconds after the epoch gives 10000.
        Date date = format.parse(dateGmtStr, new ParsePosition(0));
        return date.getTime();
    }

}
