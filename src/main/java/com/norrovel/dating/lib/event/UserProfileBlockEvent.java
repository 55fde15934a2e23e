package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * A user was blocked or unblocked.
 */
public class UserProfileBlockEvent implements BaseEvent
{
    public UserProfileItemBean userProfileItemBean;
}
