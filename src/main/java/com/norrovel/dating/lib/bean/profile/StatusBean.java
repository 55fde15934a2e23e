package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * A profile's membership state as the server tells it.
 */
public class StatusBean implements Serializable {

    private String isGuest;
    private boolean golden;

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public boolean isGolden() {
        return golden;
    }

    public void setGolden(boolean golden) {
        this.golden = golden;
    }
}
