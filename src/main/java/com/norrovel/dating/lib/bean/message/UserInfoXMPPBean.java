package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;

/**
 * What the back end tells of a chat partner.
 */
public class UserInfoXMPPBean extends BaseBean {

    private String username;
    private PictureBean picture;
    private String isGuest;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }
}
