package com.norrovel.dating.lib.google.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Receives what the push service delivers and hands it to GCMIntentService; a notification
 * opens the page Main.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMIntentService.runIntentInService(context, intent, CorePageManager.getInstance().getPageByName("Main"));
    }
}
