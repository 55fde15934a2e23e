package com.norrovel.dating.lib.event;

/**
 * The unread message count has changed.
 */
public class NoticeEvent implements BaseEvent
{
    public int messagePoint;
}
