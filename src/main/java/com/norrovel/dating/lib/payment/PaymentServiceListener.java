package com.norrovel.dating.lib.payment;

/**
 * Told the answers of a payment service (a PaymentInfo each), on the main thread.
 */
public interface PaymentServiceListener {

    /** The store's items, or why they could not be had. */
    void onObtainInfoFinished(Object obj);

    /** How a purchase ended. */
    void onPlayFinished(Object obj);
}
