/*
 * Keeps one group chat invite on the device as a Realm object. groupChatName is the primary key,
 * so the store holds at most one row per name. groupChatNaturalName and time are plain fields,
 * read and written through their getters and setters.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

/**
 * A group chat room the user was invited to.
 */
public class GroupChatBean extends RealmObject {

    /**
     * Realm's primary key, so a second invite under the same name reuses the existing row instead
     * of adding another.
     */
    @PrimaryKey
    private String groupChatName;
    private String groupChatNaturalName;
    private Date time;

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatNaturalName() {
        return groupChatNaturalName;
    }

    public void setGroupChatNaturalName(String groupChatNaturalName) {
        this.groupChatNaturalName = groupChatNaturalName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
