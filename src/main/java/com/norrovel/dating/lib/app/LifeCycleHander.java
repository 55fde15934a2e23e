package com.norrovel.dating.lib.app;

/**
 * Whether the app's lock screen may come up when the app returns to the front; off while the user
 * is in another app on the app's behalf (picking a picture).
 */
public class LifeCycleHander {
    public static boolean allowShowLockPage = true;
}
