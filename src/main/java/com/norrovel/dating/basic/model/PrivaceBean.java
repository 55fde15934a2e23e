package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Who may see the user's profile, as the server keeps it: each field 1 (or "1") when on.
 */
public class PrivaceBean extends BaseBean {

    private String only_favorite_cansee;
    private int only_same_country_can_see;
    private int hidden_online;
    private int hidden_from_all;
    private String is_hide_living_with;
    private String hide_from_same_city;
    private int anonymous;
    private String not_accepting_flirting;
    private int hidden_account_from_guest;

    public String getOnly_favorite_cansee() {
        return only_favorite_cansee;
    }

    public void setOnly_favorite_cansee(String only_favorite_cansee) {
        this.only_favorite_cansee = only_favorite_cansee;
    }

    public int getOnly_same_country_can_see() {
        return only_same_country_can_see;
    }

    public void setOnly_same_country_can_see(int only_same_country_can_see) {
        this.only_same_country_can_see = only_same_country_can_see;
    }

    public int getHidden_online() {
        return hidden_online;
    }

    public void setHidden_online(int hidden_online) {
        this.hidden_online = hidden_online;
    }

    public int getHidden_from_all() {
        return hidden_from_all;
    }

    public void setHidden_from_all(int hidden_from_all) {
        this.hidden_from_all = hidden_from_all;
    }

    public String getIs_hide_living_with() {
        return is_hide_living_with;
    }

    public void setIs_hide_living_with(String is_hide_living_with) {
        this.is_hide_living_with = is_hide_living_with;
    }

    public String getHide_from_same_city() {
        return hide_from_same_city;
    }

    public void setHide_from_same_city(String hide_from_same_city) {
        this.hide_from_same_city = hide_from_same_city;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public String getNot_accepting_flirting() {
        return not_accepting_flirting;
    }

    public void setNot_accepting_flirting(String not_accepting_flirting) {
        this.not_accepting_flirting = not_accepting_flirting;
    }

    public int getHidden_account_from_guest() {
        return hidden_account_from_guest;
    }

    public void setHidden_account_from_guest(int hidden_account_from_guest) {
        this.hidden_account_from_guest = hidden_account_from_guest;
    }
}
