/*
 * Picks the newest last-known fix among the enabled providers and passes it to the caller's
 * callback before returning. The fix arrives as a LocationBean whose latitude and longitude are
 * strings; when there is none, the callback gets STATUS_NONE and null. No fresh fix is requested,
 * so the location may be old.
 */
package com.norrovel.dating.lib.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.LocationBean;

/**
 * The device's location for the server: the last one any provider knows.
 */
public class LocationCustomManager {

    public static final int STATUS_OK = 0;
    public static final int STATUS_NONE = 1;

    public interface onLocationCustomManagerInterface {
        void onLocationCustomManagerCallBack(int status, LocationBean data);
    }

    private static final LocationCustomManager instance = new LocationCustomManager();

    public static LocationCustomManager getInstance() {
        return instance;
    }

    /** Hands over the last known location, or null (STATUS_NONE) when there is none or no right to it. */
    public void updateJustLocation(onLocationCustomManagerInterface callback) {
        LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. When none are enabled, the loop
            // does nothing and the result is STATUS_NONE.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time: fixes at 1000 and 5000 ms give the 5000 one.
                // On a tie, the earlier provider's fix stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws. Any fix found before that
            // is dropped, so the caller sees STATUS_NONE.
            best = null;
        }
        if (best == null) {
            callback.onLocationCustomManagerCallBack(STATUS_NONE, null);
        } else {
            LocationBean bean = new LocationBean();
            bean.setGps_latitude(String.valueOf(best.getLatitude()));
            bean.setGps_longitude(String.valueOf(best.getLongitude()));
            callback.onLocationCustomManagerCallBack(STATUS_OK, bean);
        }
    }
}
