/*
 * Holds one message of the server's history as plain fields with getters and setters.
 * MsgHistoryProvider fills every field from the attributes and text of one msg element, and
 * MsgListResultIQ keeps these in order. Values stay as the server sent them, including time, which
 * is kept as text.
 */
package com.norrovel.dating.message.im.iq;

/**
 * One message of the server's history.
 */
public class MsgIQ {

    /**
     * The server's id of the message, as given by the id attribute.
     */
    private String id;
    private String type;
    /**
     * Parsed as Integer by the provider; a msg element without this attribute fails the parse
     * instead of leaving null.
     */
    private Integer senderid;
    private Integer receiverid;
    private String body;
    /**
     * The time attribute as text, unparsed.
     */
    private String time;
    private String appmessageid;
    private String link;
    /**
     * Zero when the width attribute is missing; height follows the same rule.
     */
    private int width;
    private int height;
    private String emailid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSenderid() {
        return senderid;
    }

    public void setSenderid(Integer senderid) {
        this.senderid = senderid;
    }

    public Integer getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(Integer receiverid) {
        this.receiverid = receiverid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppmessageid() {
        return appmessageid;
    }

    public void setAppmessageid(String appmessageid) {
        this.appmessageid = appmessageid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }
}
