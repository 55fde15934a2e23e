/*
 * Carries one integer suspension status for a user to event subscribers.
 */
package com.norrovel.dating.lib.event;

public class UserSuspendedEvent implements BaseEvent
{
	public int userSuspended;

    public UserSuspendedEvent(int userSuspended)
    {
        this.userSuspended = userSuspended;
    }
}
