/*
 * Stores the picture of an image message as a Realm object under its own primary key id. messageid
 * holds the message's id as a plain string, while Msg points to this row through its picture
 * field.
 */
package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The picture of an image message.
 */
public class Picture extends RealmObject {

    @PrimaryKey
    private String id;
    private String uri;
    private String messageid;
    /**
     * An int flag that is stored as given; nothing in this class reads it.
     */
    private int fromLocal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public int getFromLocal() {
        return fromLocal;
    }

    public void setFromLocal(int fromLocal) {
        this.fromLocal = fromLocal;
    }
}
