package com.norrovel.dating.lib.event;

/**
 * Marker of every event posted on the EventBus; a subscriber of BaseEvent receives them all.
 */
public interface BaseEvent
{
}
