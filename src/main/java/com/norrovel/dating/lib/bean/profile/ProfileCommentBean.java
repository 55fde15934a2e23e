/*
 * Serializable holder of one profile comment: its id, its text, the poster's id, the name it
 * replies to and a UserProfileItemBean. All fields are strings apart from that item, and all are
 * null until set.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * A comment on a profile; active "2" when the profile's owner hid it, reply_to the name replied to.
 */
public class ProfileCommentBean implements Serializable {

    private String comment_id;
    /**
     * Kept as a string, so a hidden comment must be checked with the string "2", not a number.
     */
    private String active;
    private String text;
    private String reply_to;
    private String poster_id;
    /**
     * Held by reference; the setter stores the given object as it is.
     */
    private UserProfileItemBean user_item;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReply_to() {
        return reply_to;
    }

    public void setReply_to(String reply_to) {
        this.reply_to = reply_to;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public UserProfileItemBean getUser_item() {
        return user_item;
    }

    public void setUser_item(UserProfileItemBean user_item) {
        this.user_item = user_item;
    }
}
