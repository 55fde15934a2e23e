package com.norrovel.dating.lib.event;

/**
 * A comment was hidden (isHide) or restored.
 */
public class ProfileCommentHideEvent implements BaseEvent
{
    public String commentId;
    public boolean isHide;

    public ProfileCommentHideEvent(String commentId, boolean isHide) {
        this.commentId = commentId;
        this.isHide = isHide;
    }
}
