package com.norrovel.dating.support;

import com.facebook.soloader.SoLoader;
import com.norrovel.dating.device.AndroidKeyStoreStandIn;
import com.norrovel.dating.lib.app.App;

/**
 * The app as Robolectric hosts it: the host has no native library folder, so Fresco's native
 * loader is told there is nothing to load (the app keeps to Fresco's Java paths anyway), and the
 * device's key store, which the host lacks, is the stand-in.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }
}
