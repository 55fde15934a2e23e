package com.norrovel.dating.lib.bean.profile;

import java.io.Serializable;

/**
 * What a user tells about themselves, filled in after registration.
 */
public class UserProfileAboutBean implements Serializable {
}
