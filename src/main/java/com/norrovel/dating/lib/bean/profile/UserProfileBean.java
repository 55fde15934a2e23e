package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * A user's complete profile.
 */
public class UserProfileBean implements Serializable {

    private int verified_email;

    public int getVerified_email() {
        return verified_email;
    }

    public void setVerified_email(int verified_email) {
        this.verified_email = verified_email;
    }
}
