package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK 4.x (see com.facebook.FacebookSdk).
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
