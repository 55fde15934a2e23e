package com.norrovel.dating.lib.event;

import java.util.Date;

/**
 * A chat's messages have changed: a new one arrived, or a page of history was stored (with the
 * oldest date and how many to show).
 */
public class IMChatUIEvent implements BaseEvent
{
    public Integer chatUserID;
    public boolean isNewMessage;
    public Date minDate;
    public int showSize;
    public boolean isNoNeedRefresh;
}
