package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (an ad service, not rebuilt): it sends nothing and
 * records each event it is given, with its values, in the order given.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + eventValues);
        events.add(eventName + " " + eventValues);
    }

    /** The events recorded so far, each as its name and values. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
