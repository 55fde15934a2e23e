package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * Whether the profile is hidden from anyone: "1" when some privacy setting hides it.
 */
public class ProfilePrivacyBean implements Serializable {

    private String profile_any_hidden;

    public String getProfile_any_hidden() {
        return profile_any_hidden;
    }

    public void setProfile_any_hidden(String profile_any_hidden) {
        this.profile_any_hidden = profile_any_hidden;
    }
}
