package com.norrovel.dating.basic.model;

/**
 * What the user entered during registration, kept until it is sent.
 */
public class RegisterBean {

    private static RegisterBean instance;

    public static RegisterBean getInstance() {
        if (instance == null) {
            instance = new RegisterBean();
        }
        return instance;
    }

    /** Forgets all that was entered. */
    public void clear() {
        instance = new RegisterBean();
    }
}
