/*
 * Collects every BaseEvent posted on the default EventBus between register and unregister, so
 * tests can ask for the latest event of a type or count how many arrived.
 */
package com.norrovel.dating.support;

import com.norrovel.dating.lib.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every event the app posts while it is registered.
 */
public class EventRecorder {

    /**
     * Copy-on-write, so last and count can iterate while on adds events.
     */
    public final List<BaseEvent> received = new CopyOnWriteArrayList<>();

    public EventRecorder register() {
        EventBus.getDefault().register(this);
        return this;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(BaseEvent event) {
        received.add(event);
    }

    /** The latest event of the type, or null. */
    @SuppressWarnings("unchecked")
    public <T> T last(Class<T> type) {
        // Scans from newest to oldest and returns null when no event of the type was received.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.isInstance(received.get(i))) {
                return (T) received.get(i);
            }
        }
        return null;
    }

    public int count(Class<?> type) {
        int count = 0;
        for (BaseEvent event : received) {
            count += type.isInstance(event) ? 1 : 0;
        }
        return count;
    }
}
