package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (not rebuilt): it sells the app's four gold
 * subscriptions at fixed prices, owns no purchase and answers every purchase as cancelled, so the
 * user stays unpaid. Only a test's own call to ownPurchase gives the user a purchase.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The items the store sells: SKU, price, price in micros. */
    private static final String[][] ITEMS = {
            {"gold_1_month", "$9.99", "9990000"},
            {"gold_3_months", "$26.97", "26970000"},
            {"gold_6_months", "$47.94", "47940000"},
            {"gold_12_months", "$71.88", "71880000"},
    };

    /** The user's purchases: token to data. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Gives the user a paid subscription of the item; for a test's own call only. */
    public synchronized void ownPurchase(String packageName, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        owned.put(token, "{\"orderId\":\"GPA." + token.substring(0, 8) + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":" + com.alibaba.fastjson.JSON.toJSONString(developerPayload)
                + ",\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true}");
    }

    /** Whether the store holds the purchase with this data, as the back end asks it. */
    public synchronized boolean holds(String purchaseData) {
        return owned.containsValue(purchaseData);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            for (String[] item : ITEMS) {
                if (item[0].equals(sku)) {
                    details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + item[1]
                            + "\",\"price_amount_micros\":" + item[2] + ",\"price_currency_code\":\"USD\"}");
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(owned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String ignored : data) {
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) == null ? RESULT_ITEM_NOT_OWNED : RESULT_OK;
    }
}
