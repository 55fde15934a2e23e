/*
 * Serializable holder of a profile's status. The block, favorite, guest and the two private-album
 * values are kept as strings. golden is a boolean that defaults to false.
 */
package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * A profile's membership state as the server tells it.
 */
public class StatusBean implements Serializable {

    private String isBlocked;
    private String isFavorite;
    /**
     * Both private-album fields are strings, so any flag test must compare text.
     */
    private String requested_private_album_approved;
    private String requsted_private_album;
    private String isGuest;
    private boolean golden;

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * The boolean is read through the is-prefixed getter, unlike the string fields.
     */
    public boolean isGolden() {
        return golden;
    }

    public void setGolden(boolean golden) {
        this.golden = golden;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getRequested_private_album_approved() {
        return requested_private_album_approved;
    }

    public void setRequested_private_album_approved(String requested_private_album_approved) {
        this.requested_private_album_approved = requested_private_album_approved;
    }

    public String getRequsted_private_album() {
        return requsted_private_album;
    }

    public void setRequsted_private_album(String requsted_private_album) {
        this.requsted_private_album = requsted_private_album;
    }
}
