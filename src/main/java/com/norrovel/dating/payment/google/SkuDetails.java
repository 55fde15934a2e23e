package com.norrovel.dating.payment.google;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * An item as the store describes it (its JSON from getSkuDetails).
 */
public class SkuDetails {

    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String json) {
        JSONObject o = JSON.parseObject(json);
        sku = o.getString("productId");
        type = o.getString("type");
        price = o.getString("price");
        priceAmountMicros = o.getLongValue("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    /** "subs" for a subscription, "inapp" for an item. */
    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
