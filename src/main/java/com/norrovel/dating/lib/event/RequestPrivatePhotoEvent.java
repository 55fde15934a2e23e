package com.norrovel.dating.lib.event;

/**
 * A request to see a user's private photos was sent.
 */
public class RequestPrivatePhotoEvent implements BaseEvent
{
}
