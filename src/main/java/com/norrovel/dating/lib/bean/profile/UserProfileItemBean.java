/*
 * Holds the short form of a user that lists show. It includes location, online state, guest flag,
 * blocked and favourite marks, and private-album access. Each field is a plain getter and setter
 * pair with no checks, and the picture may be null.
 */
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
    /**
     * The picture count is text, not a number, so callers must parse it before doing any
     * arithmetic.
     */
    private String numberofpictures;
    private String city;
    private String state;
    private String country;
    /**
     * Online state is also text, and this class never interprets it.
     */
    private String online;
    /**
     * Here isGuest is a String, unlike the int in UserBean. UserBean's isGolden test (isGuest ==
     * 0) therefore cannot be applied to this field directly.
     */
    private String isGuest;
    /**
     * The blocked and favorited flags are primitives and read false when never set.
     */
    private boolean blocked;
    private boolean favorited;
    /**
     * This is an int flag, spelled as it stands, that reads 0 when never set.
     */
    private int user_can_access_my_private_ablum;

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

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public int getUser_can_access_my_private_ablum() {
        return user_can_access_my_private_ablum;
    }

    public void setUser_can_access_my_private_ablum(int user_can_access_my_private_ablum) {
        this.user_can_access_my_private_ablum = user_can_access_my_private_ablum;
    }
}
