package com.norrovel.dating.lib.event;

/**
 * My hidden profile was shown again.
 */
public class OpenProfileEvent implements BaseEvent
{
}
