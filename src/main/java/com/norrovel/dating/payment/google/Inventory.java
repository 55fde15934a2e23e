/*
 * Keeps the store's SKU details in a HashMap keyed by SKU.
 */
package com.norrovel.dating.payment.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's items, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    public void addSkuDetails(SkuDetails details) {
        // A second entry with the same SKU replaces the first.
        skuMap.put(details.getSku(), details);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        // Returns null for an SKU that was never added.
        return skuMap.get(sku);
    }
}
