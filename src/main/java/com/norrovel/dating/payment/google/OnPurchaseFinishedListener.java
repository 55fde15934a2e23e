package com.norrovel.dating.payment.google;

/**
 * Told how a purchase in the store ended: response 0 with the purchase, or the failure's code.
 */
public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(int response, Purchase purchase);
}
