package com.norrovel.dating.lib.payment;

import android.content.Intent;

/**
 * A store the user buys gold membership in.
 */
public interface PaymentService {

    void setServiceListener(PaymentServiceListener listener);

    /** Where the user came to the payment screen from, sent with a purchase. */
    void setUpgradeSource(String upgradeSource);

    /** Connects to the store and reads its items and the user's purchases. */
    void startSetup();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /** True while a purchase is paid but not yet confirmed by the app's server. */
    boolean isUnhandPayment();
}
