package com.norrovel.dating.payment.model;

/**
 * An answer of the payment service. resultStatus: 11005 the store's items (obj, an Inventory),
 * 10000 a purchase is being confirmed, 10006 / 11007 an item / subscription bought and confirmed
 * (price, itemType, sku), -1005 the purchase was cancelled; any other a failure with its msg.
 */
public class PaymentInfo {
    public int paymentStyle;
    public int resultStatus;
    public Object obj;
    public String msg;
    public String price;
    public String itemType;
    public String sku;

    public PaymentInfo(int resultStatus) {
        this.resultStatus = resultStatus;
    }
}
