package com.norrovel.dating.lib.bean;

/**
 * The counts behind the app's badges.
 */
public class NoticeBean {
    public int message_count;
}
