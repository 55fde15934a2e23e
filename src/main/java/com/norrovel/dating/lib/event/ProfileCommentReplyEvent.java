package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;

/**
 * The owner of a profile replied to a comment.
 */
public class ProfileCommentReplyEvent implements BaseEvent
{
    public ProfileCommentBean comment;

    public ProfileCommentReplyEvent(ProfileCommentBean comment) {
        this.comment = comment;
    }
}
