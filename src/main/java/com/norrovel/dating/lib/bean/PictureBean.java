/*
 * Serializable holder of one user picture: the full picture and its icon as strings, plus a
 * description. The private flag defaults to false.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One picture of a user: the full picture and its small icon.
 */
public class PictureBean implements Serializable {

    private String desc;
    /**
     * Read through isPrivate and written through setPrivate, following the boolean bean pattern.
     */
    private boolean isPrivate;
    private String picture;
    private String icon;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
