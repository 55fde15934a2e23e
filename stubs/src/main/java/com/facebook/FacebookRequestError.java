package com.facebook;

/**
 * Stand-in for the Facebook SDK 4.x (see FacebookSdk): why a Graph request failed.
 */
public class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
