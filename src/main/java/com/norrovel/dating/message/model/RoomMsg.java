package com.norrovel.dating.message.model;

/**
 * A message of a group chat, as the recall menu hands it on.
 */
public class RoomMsg {

    private String messageid;

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }
}
