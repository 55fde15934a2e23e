/*
 * Carries the signed-in user's account, location, matching, notification and profile fields as
 * plain getter and setter pairs. The only derived value is isGolden, which reads isGuest. The full
 * profile is nested in complete_profile_info rather than flattened into this class.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * The signed-in user, as the back end answers a sign-in.
 */
public class UserBean extends BaseBean {

    /**
     * The id is held as text, the same as usr_id in UserProfileItemBean.
     */
    private String usr_id;
    private String username;
    private String password;
    private String email;
    private String gender;
    private String city;
    private String city_name;
    private String facebookToken;
    /**
     * An int flag that isGolden reads, where 0 means golden and any other number does not. Because
     * it is a primitive, it stays 0 when never set.
     */
    private int isGuest;
    private String phone_number;
    private String country_code;
    private String p_id;
    private String verify_code;
    /**
     * The birth date is kept as three separate strings (age_day, age_month, age_year) apart from
     * age, and this class never joins, parses or checks them.
     */
    private String age_day;
    private String age_month;
    private String age_year;
    private String state;
    private String state_name;
    private String state_short_name;
    private String country;
    private String country_name;
    private String age;
    private String facebookId;
    private String match_gender;
    private String zip;
    /**
     * The match age bounds are stored as given, with no check that match_age_min is at most
     * match_age_max. Both read 0 when never set.
     */
    private int match_age_max;
    private int match_age_min;
    /**
     * This is an int flag that the class stores without reading it. Its meaning is left to
     * callers.
     */
    private int user_suspended;
    /**
     * The three notice settings are strings, not booleans, and this class never interprets their
     * text.
     */
    private String message_notice_on;
    private String connection_notice_on;
    private String private_album_req_notice_on;
    /**
     * The field starts as an empty UserProfileBean, so getComplete_profile_info returns an object
     * even before the profile is filled in. It returns null only after
     * setComplete_profile_info(null).
     */
    private UserProfileBean complete_profile_info = new UserProfileBean();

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getAge_day() {
        return age_day;
    }

    public void setAge_day(String age_day) {
        this.age_day = age_day;
    }

    public String getAge_month() {
        return age_month;
    }

    public void setAge_month(String age_month) {
        this.age_month = age_month;
    }

    public String getAge_year() {
        return age_year;
    }

    public void setAge_year(String age_year) {
        this.age_year = age_year;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getState_short_name() {
        return state_short_name;
    }

    public void setState_short_name(String state_short_name) {
        this.state_short_name = state_short_name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getMatch_gender() {
        return match_gender;
    }

    public void setMatch_gender(String match_gender) {
        this.match_gender = match_gender;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getMatch_age_max() {
        return match_age_max;
    }

    public void setMatch_age_max(int match_age_max) {
        this.match_age_max = match_age_max;
    }

    public int getMatch_age_min() {
        return match_age_min;
    }

    public void setMatch_age_min(int match_age_min) {
        this.match_age_min = match_age_min;
    }

    public int getUser_suspended() {
        return user_suspended;
    }

    public void setUser_suspended(int user_suspended) {
        this.user_suspended = user_suspended;
    }

    public int getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(int isGuest) {
        this.isGuest = isGuest;
    }

    /** A gold member is no guest. */
    public boolean isGolden() {
        // For example, isGuest 0 gives true and isGuest 1 gives false. A bean whose isGuest was
        // never set also gives true, because an int defaults to 0.
        return isGuest == 0;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMessage_notice_on() {
        return message_notice_on;
    }

    public void setMessage_notice_on(String message_notice_on) {
        this.message_notice_on = message_notice_on;
    }

    public String getConnection_notice_on() {
        return connection_notice_on;
    }

    public void setConnection_notice_on(String connection_notice_on) {
        this.connection_notice_on = connection_notice_on;
    }

    public String getPrivate_album_req_notice_on() {
        return private_album_req_notice_on;
    }

    public void setPrivate_album_req_notice_on(String private_album_req_notice_on) {
        this.private_album_req_notice_on = private_album_req_notice_on;
    }

    public UserProfileBean getComplete_profile_info() {
        return complete_profile_info;
    }

    public void setComplete_profile_info(UserProfileBean complete_profile_info) {
        // The profile is stored as passed, so a null argument replaces the empty default with
        // null.
        this.complete_profile_info = complete_profile_info;
    }
}
