package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * The pictures the server added to the user's profile.
 */
public class NewAllPhotosBean extends BaseBean {

    private List<PictureBean> picture;

    public List<PictureBean> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureBean> picture) {
        this.picture = picture;
    }
}
