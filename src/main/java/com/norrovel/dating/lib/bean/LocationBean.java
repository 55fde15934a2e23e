/*
 * Carries the device position as two strings, named as the keys the server takes. Both are null
 * until set, and neither is checked or parsed.
 */
package com.norrovel.dating.lib.bean;

/**
 * Where the device is, as the server takes it.
 */
public class LocationBean {

    private String gps_latitude;
    private String gps_longitude;

    public String getGps_latitude() {
        return gps_latitude;
    }

    public void setGps_latitude(String gps_latitude) {
        this.gps_latitude = gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public void setGps_longitude(String gps_longitude) {
        this.gps_longitude = gps_longitude;
    }
}
