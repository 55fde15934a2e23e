package com.norrovel.dating.lib.event;

/**
 * The signed-in user's email has changed and is not verified yet.
 */
public class ResetEmailEvent implements BaseEvent
{
}
