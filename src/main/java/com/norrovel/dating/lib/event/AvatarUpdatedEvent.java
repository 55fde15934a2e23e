package com.norrovel.dating.lib.event;

/**
 * The signed-in user's pictures have changed; isUpdated when there is an avatar now.
 */
public class AvatarUpdatedEvent implements BaseEvent
{
    public boolean isUpdated;

    public AvatarUpdatedEvent(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }
}
