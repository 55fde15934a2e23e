package com.norrovel.dating.lib.event;

/**
 * The signed-in user's profile should be read again from the server.
 */
public class RequestMyProfileEvent implements BaseEvent
{

}
