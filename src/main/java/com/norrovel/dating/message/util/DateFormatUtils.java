package com.norrovel.dating.message.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's times are "yyyy-MM-dd HH:mm:ss.SSS" in UTC: to the millisecond, so that messages of
 * one second keep their order.
 */
public class DateFormatUtils {

    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The instant a server time names; null for a text that is no time. */
    public static Date stringToDateLocal(String value) {
        try {
            return serverFormat().parse(value);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String dateToServerString(Date date) {
        return serverFormat().format(date);
    }
}
