package com.norrovel.dating.lib.event;

/**
 * A chat message of mine was stored to be sent.
 */
public class SendMessageEvent implements BaseEvent
{
}
