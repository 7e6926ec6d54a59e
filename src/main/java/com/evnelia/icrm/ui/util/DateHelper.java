package com.evnelia.icrm.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the app: DATE_FORMATTER and TIME_FORMATTER for the date and time fields shown
 * and typed on screen, and "yyyy-MM-dd HH:mm:ss" for date strings exchanged with the server.
 */
public class DateHelper {

    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.US);

    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getDateStrFromTime(long millis) {
        return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" string, or 0 when it does not parse.
     */
    public static long getTimeFromDateStr(String dateStr) {
        try {
            return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
