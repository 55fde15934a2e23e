package com.norrovel.dating.payment.model;

/**
 * The developer payload of a purchase: who buys which item.
 */
public class IABExtraData {
    public String username;
    public int index;
}
