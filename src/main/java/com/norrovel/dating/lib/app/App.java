package com.norrovel.dating.lib.app;

import android.app.Application;

/**
 * The application: one instance, reachable from anywhere as a Context.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
