/*
 * Stores one chat message as a Realm object, linked to its conversation through imUser and, for an
 * image, to a Picture. ChatDataActivity creates one per send and rewrites sendState as the send
 * moves on. getMsgList finds a chat's messages by filtering on imUser.imUserID and sorting by
 * time.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

/**
 * One chat message, stored on the device. myID keys it: the app's own message id for a message
 * sent from here, else the server's message id.
 */
public class Msg extends RealmObject {

    /**
     * For messages sent here, sendMsg puts the same random UUID string in myID and appmessageid. A
     * resend finds the same row again through that UUID.
     */
    @PrimaryKey
    private String myID;
    private String messageid;
    private String appmessageid;
    private String type;
    private String body;
    private Date time;
    /**
     * sendMsg sets 1 for every message it creates.
     */
    private int fromMe;
    /**
     * ChatDataActivity writes -7 before sending, -1 once the XMPP send returns, -2 when an upload
     * answers with an error or the send throws, and 1001 when the upload request itself fails.
     */
    private int sendState;
    private int unread;
    private int isShow;
    private Integer senderId;
    private int receiverid;
    /**
     * Null means an image has not been uploaded yet, so send uploads it first. After the upload,
     * link and body both hold the returned link.
     */
    private String link;
    /**
     * sendMsg stores the width in ix and the height in iy. deliver sends them in that order in the
     * image extension.
     */
    private int ix;
    private int iy;
    private String emailId;
    private String emailTitle;
    private String requestAlbumStatus;
    /**
     * getMsgList queries on imUser.imUserID, so a message without this link never shows in any
     * chat.
     */
    private IMUser imUser;
    private Picture picture;

    public String getMyID() {
        return myID;
    }

    public void setMyID(String myID) {
        this.myID = myID;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getFromMe() {
        return fromMe;
    }

    public void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public int getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(int receiverid) {
        this.receiverid = receiverid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIx() {
        return ix;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }

    public int getIy() {
        return iy;
    }

    public void setIy(int iy) {
        this.iy = iy;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getRequestAlbumStatus() {
        return requestAlbumStatus;
    }

    public void setRequestAlbumStatus(String requestAlbumStatus) {
        this.requestAlbumStatus = requestAlbumStatus;
    }

    public IMUser getImUser() {
        return imUser;
    }

    public void setImUser(IMUser imUser) {
        this.imUser = imUser;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }
}
