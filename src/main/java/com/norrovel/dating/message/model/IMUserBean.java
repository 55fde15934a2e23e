/*
 * Holds the user fields the server sends for a chat partner: the same eight fields, with the same
 * names and types, that head IMUser after its key. It is not a Realm object, so it is never stored
 * itself. Its values have to be copied into an IMUser before they can be kept.
 */
package com.norrovel.dating.message.model;

/**
 * A chat partner as the server describes them.
 */
public class IMUserBean {

    /**
     * An Integer, so it can be null when the server leaves it out.
     */
    private Integer userid;
    private String username;
    private String gender;
    private String city;
    private String state;
    private String country;
    private String online;
    private String isGuest;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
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
}
