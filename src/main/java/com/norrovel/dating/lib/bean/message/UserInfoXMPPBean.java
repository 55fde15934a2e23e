/*
 * Extends BaseBean with a chat partner's name, picture, and guest, open-profile, winked and block
 * flags. Most flags are kept as strings, while can_reply and user_can_access_my_private_ablum are
 * ints that default to 0. Every field has a plain getter and setter with no checks.
 */
package com.norrovel.dating.lib.bean.message;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;

/**
 * What the back end tells of a chat partner.
 */
public class UserInfoXMPPBean extends BaseBean {

    private String username;
    /**
     * A whole PictureBean, so the partner's full picture and icon both come with it.
     */
    private PictureBean picture;
    private String isGuest;
    private String isOpenProfile;
    /**
     * The string flags are stored as sent, with no parsing, so callers must compare them in string
     * form.
     */
    private String isWinked;
    /**
     * The int flags read 0 whenever the answer left them out.
     */
    private int can_reply;
    private String block_by_me;
    private int user_can_access_my_private_ablum;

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

    public String getIsOpenProfile() {
        return isOpenProfile;
    }

    public void setIsOpenProfile(String isOpenProfile) {
        this.isOpenProfile = isOpenProfile;
    }

    public String getIsWinked() {
        return isWinked;
    }

    public void setIsWinked(String isWinked) {
        this.isWinked = isWinked;
    }

    public int getCan_reply() {
        return can_reply;
    }

    public void setCan_reply(int can_reply) {
        this.can_reply = can_reply;
    }

    public String getBlock_by_me() {
        return block_by_me;
    }

    public void setBlock_by_me(String block_by_me) {
        this.block_by_me = block_by_me;
    }

    public int getUser_can_access_my_private_ablum() {
        return user_can_access_my_private_ablum;
    }

    public void setUser_can_access_my_private_ablum(int user_can_access_my_private_ablum) {
        this.user_can_access_my_private_ablum = user_can_access_my_private_ablum;
    }
}
