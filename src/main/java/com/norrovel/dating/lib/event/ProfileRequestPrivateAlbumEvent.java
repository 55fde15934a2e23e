package com.norrovel.dating.lib.event;

/**
 * The user was unblocked on the way to requesting their private photos.
 */
public class ProfileRequestPrivateAlbumEvent implements BaseEvent
{
    public String userId;
    public boolean isUnblocked;

    public ProfileRequestPrivateAlbumEvent(String userId, boolean isUnblocked) {
        this.userId = userId;
        this.isUnblocked = isUnblocked;
    }
}
