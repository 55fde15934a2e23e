/*
 * request checks each permission against the listener's context and returns those still denied.
 * With none denied, or below API 23, it answers the listener at once. Otherwise it keeps the
 * listener until onResult delivers the grant results for REQUEST_CODE. Only one listener is held
 * at a time, and it is cleared after its answer.
 */
package com.norrovel.dating.lib.app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions on behalf of a screen and tells its listener the answer.
 */
class PermissionRequester {

    /**
     * onResult ignores results that carry any other request code.
     */
    static final int REQUEST_CODE = 7001;
    private BasePermissionListener listener;

    /** Returns the permissions still to ask for, after answering the listener if none are. */
    String[] request(String[] permissions, BasePermissionListener listener) {
        // Below API 23 permissions come at install, so nothing is asked and an empty array is
        // returned.
        if (Build.VERSION.SDK_INT < 23) {
            listener.onLessTarget();
            return new String[0];
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(listener.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            // Kept only when something is missing; a later request replaces it.
            this.listener = listener;
        }
        return missing.toArray(new String[0]);
    }

    void onResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        // Example: asking for camera and storage with only camera granted gives 1 of 2, so
        // onGranted(list) receives just the camera permission.
        if (granted.size() == permissions.length) {
            listener.onGranted();
        } else {
            listener.onGranted(granted);
        }
        // Cleared so that a repeated result is not delivered twice.
        listener = null;
    }
}
