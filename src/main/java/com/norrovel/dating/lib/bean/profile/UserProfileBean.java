package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.PictureBean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's complete profile.
 */
public class UserProfileBean implements Serializable {

    private int verified_email;
    private List<PictureBean> pictures;

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public int getVerified_email() {
        return verified_email;
    }

    public void setVerified_email(int verified_email) {
        this.verified_email = verified_email;
    }
}
