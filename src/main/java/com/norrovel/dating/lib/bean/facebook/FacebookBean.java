/*
 * Holds one process-wide Facebook profile in a static instance. Callers fill it through setters
 * and read it back through getInstance. Sign-in and registration can therefore share the profile
 * without passing it around.
 */
package com.norrovel.dating.lib.bean.facebook;

/**
 * The Facebook profile of the user signing in, kept for sign-in and registration.
 */
public class FacebookBean {

    private String facebook_id;
    private String facebook_token;
    private String name;
    private String email;
    private String birthday;
    private String gender;
    private String avator;

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static FacebookBean instance = new FacebookBean();

    public static FacebookBean getInstance() {
        return instance;
    }

    /** Forgets the profile. */
    public static void clear() {
        // The object is replaced rather than blanked field by field. A reference taken before
        // clear keeps the old values, so callers should call getInstance again afterwards.
        instance = new FacebookBean();
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getFacebook_token() {
        return facebook_token;
    }

    public void setFacebook_token(String facebook_token) {
        this.facebook_token = facebook_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }
}
