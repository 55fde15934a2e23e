package com.norrovel.dating.lib.event;

/**
 * The device went online or offline.
 */
public class NetworkChangeEvent implements BaseEvent
{
    public boolean networkAvailable;
}
