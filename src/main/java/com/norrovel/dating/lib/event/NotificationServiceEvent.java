package com.norrovel.dating.lib.event;

/**
 * A client of the push service asked for the app's notifications again.
 */
public class NotificationServiceEvent implements BaseEvent
{
}
