package com.norrovel.dating.lib.event;

/**
 * The signed-in user's pictures changed.
 */
public class PhotoUpdateEvent implements BaseEvent
{
}
