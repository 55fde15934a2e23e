/*
 * Holds two public badge counts. Only the comment count has a setter, so the message count is
 * written directly.
 */
package com.norrovel.dating.lib.bean;

/**
 * The counts behind the app's badges.
 */
public class NoticeBean {
    public int message_count;
    public int profile_comments_cnt_new;

    public void setProfile_comments_cnt_new(int profile_comments_cnt_new) {
        this.profile_comments_cnt_new = profile_comments_cnt_new;
    }
}
