package com.norrovel.dating.basic.main.cache;

import android.content.Context;

import com.am.utility.cache.ACache;

/**
 * When the user first used the app, for the retention figures.
 */
public class RetentionCache {

    public static void setFirstInTime(Context context) {
        ACache.get(context).put("first_in_time", String.valueOf(System.currentTimeMillis()));
    }
}
