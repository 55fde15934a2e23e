package com.norrovel.dating.lib.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** A message's time as the chat shows it: the time of day, with the date when not today. */
    public static String transformTimeInside(Date time) {
        if (time == null) {
            return "";
        }
        boolean today = DateUtils.isToday(time.getTime());
        return new SimpleDateFormat(today ? "HH:mm" : "MMM d, HH:mm", Locale.US).format(time);
    }

    /** The time a message is given when the server sent none: now. */
    public static Date getMessageSendDate() {
        return new Date();
    }
}
