/*
 * Answers a network question from the application context, so callers pass no Context.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.norrovel.dating.lib.app.App;

public class HttpUtils {

    /** Whether the device's active network goes through a VPN. */
    public static boolean isVpnConnected() {
        // getActiveNetwork exists from API 23 on, so older devices are reported as not on a VPN.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // With no active network the capabilities are null, which also counts as no VPN.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
