package com.norrovel.dating.lib.bean;

import java.io.Serializable;

/**
 * One picture of a user: the full picture and its small icon.
 */
public class PictureBean implements Serializable {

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
}
