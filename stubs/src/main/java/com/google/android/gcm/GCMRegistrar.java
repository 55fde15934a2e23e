package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar together with the device's push service
 * behind it (a device service, not rebuilt): a register request is answered with the
 * registration intent to the app's receiver, carrying a registration id that it makes.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("registration_id", "device-" + UUID.randomUUID()));
    }
}
