package com.norrovel.dating.lib.event;

/**
 * I blocked ("1") or unblocked ("0") the user.
 */
public class UserBlockEvent implements BaseEvent
{
    public String userId;
    public String blockState;
}
