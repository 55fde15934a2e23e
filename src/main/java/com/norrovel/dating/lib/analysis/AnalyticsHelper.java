package com.norrovel.dating.lib.analysis;

import android.util.Log;

/**
 * Records what the user did, in the device log.
 */
public class AnalyticsHelper {

    public static void logEvent(String event) {
        Log.i("AnalyticsHelper", event);
    }
}
