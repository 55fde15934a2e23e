package com.facebook;

/**
 * Stand-in for the Facebook SDK 4.x (see FacebookSdk).
 */
public enum HttpMethod {
    GET, POST, DELETE
}
