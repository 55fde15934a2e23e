/*
 * Stores one conversation as a Realm object that joins the other user's profile fields with a copy
 * of the conversation's last message. ChatDataActivity looks a conversation up by imUserID, builds
 * a new one with the two-argument constructor when none is stored, and overwrites the last-message
 * fields whenever it sends. Each Msg links back to its conversation, and the message list is
 * queried through that link's imUserID.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

/**
 * A conversation with another user, stored on the device: the user, the last message and the
 * unread count. imUserID keys it: my user id followed by the other user's.
 */
public class IMUser extends RealmObject {

    /**
     * Built by plain string concatenation of my id and the other user's id. For example, my id
     * "12" and other id 345 give the key "12345".
     */
    @PrimaryKey
    private String imUserID;
    private Integer userid;
    private String username;
    private String gender;
    private String city;
    private String state;
    private String country;
    private String online;
    private String isGuest;
    /**
     * ChatDataActivity treats "1" as blocked by me. Any other value, including null, makes
     * blockUser send a block request.
     */
    private String block;
    private String block_by_me;
    private String messageId;
    private String appmessageid;
    /**
     * This field, together with body, time, appmessageid and is_from_me, is overwritten by sendMsg
     * with the newest sent message's values.
     */
    private String message_type;
    private String body;
    private Date time;
    /** The icon of the user's first picture. */
    private String picture;
    /**
     * sendMsg sets this to "1".
     */
    private String is_from_me;
    private int newMsgCount;
    /**
     * Plain counter and flag fields that Realm persists with the row.
     */
    private long severMessageId;
    private boolean sync;

    /**
     * Realm needs a public no-argument constructor to create objects when reading rows.
     */
    public IMUser() {
    }

    /**
     * Fills only the key and userid, leaving every other field null, 0 or false. ChatDataActivity
     * relies on this when no stored conversation exists, so the username stays null until the
     * server answers.
     */
    public IMUser(String myUsrId, Integer otherUserId) {
        this.imUserID = myUsrId + otherUserId;
        this.userid = otherUserId;
    }

    public String getImUserID() {
        return imUserID;
    }

    public void setImUserID(String imUserID) {
        this.imUserID = imUserID;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getIs_from_me() {
        return is_from_me;
    }

    public void setIs_from_me(String is_from_me) {
        this.is_from_me = is_from_me;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public long getSeverMessageId() {
        return severMessageId;
    }

    public void setSeverMessageId(long severMessageId) {
        this.severMessageId = severMessageId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
