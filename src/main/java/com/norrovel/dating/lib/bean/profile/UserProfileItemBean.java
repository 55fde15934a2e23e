package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.PictureBean;
import java.io.Serializable;

/**
 * A user as lists and rows show them: id, name, gender and first picture.
 */
public class UserProfileItemBean implements Serializable {

    private String usr_id;
    private String username;
    private String gender;
    private PictureBean picture;
    private String numberofpictures;

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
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

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public String getNumberofpictures() {
        return numberofpictures;
    }

    public void setNumberofpictures(String numberofpictures) {
        this.numberofpictures = numberofpictures;
    }
}
