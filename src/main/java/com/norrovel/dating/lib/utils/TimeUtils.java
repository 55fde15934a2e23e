package com.norrovel.dating.lib.utils;

import java.util.Date;

public class TimeUtils {

    /** The time a message is given when the server sent none: now. */
    public static Date getMessageSendDate() {
        return new Date();
    }
}
