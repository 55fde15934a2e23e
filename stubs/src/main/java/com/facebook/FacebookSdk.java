package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 4.x (a sign-in service, not rebuilt): the SDK's set-up. Graph
 * requests go to the URL of the app's setting "facebook_graph_url" (its "settings" preferences),
 * a server on this machine.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static String getGraphUrl() {
        return applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("facebook_graph_url", "http://127.0.0.1:8080/graph");
    }
}
