/*
 * Thin wrappers over the default EventBus, so all posts and subscriptions share one bus.
 */
package com.norrovel.dating.lib.utils;

import org.greenrobot.eventbus.EventBus;

public class EventUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void registerEventBus(Object subscriber) {
        // EventBus throws when the same object registers twice, so this check lets callers call
        // this more than once for one subscriber.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
