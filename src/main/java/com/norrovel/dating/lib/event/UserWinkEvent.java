package com.norrovel.dating.lib.event;

/**
 * A wink with the user: winkState 1 once winked.
 */
public class UserWinkEvent implements BaseEvent
{
    public String userId;
    public int winkState;
}
