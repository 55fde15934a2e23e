/*
 * Holds a store purchase's JSON and signature. At construction it parses the JSON once with
 * fastjson to pull out the SKU, the token and the auto-renew flag.
 */
package com.norrovel.dating.payment.google;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A purchase the store holds for the user: its data (JSON) and the store's signature of it.
 */
public class Purchase {

    private final String itemType;
    /**
     * Kept as received, because the signature covers this exact text and the server confirmation
     * sends the two together.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final boolean autoRenewing;

    public Purchase(String itemType, String json, String signature) {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        JSONObject o = JSON.parseObject(json);
        // A missing key gives a null string, or false for autoRenewing.
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
        autoRenewing = o.getBooleanValue("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
