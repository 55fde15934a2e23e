package com.norrovel.dating.lib.service;

/**
 * How RestClient.login(type) starts the IM sign-in: LOGIN keeps a live connection, RESTART
 * always connects anew.
 */
public class StartServiceType {

    public enum TYPE {
        LOGIN, RESTART
    }
}
