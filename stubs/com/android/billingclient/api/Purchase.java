// Stand-in for Google Play Billing's Purchase (the billing library is not served here): made from Play's purchase JSON, here only by a test (standin.TestBilling).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final int jsonPurchaseState;
    private boolean acknowledged;

    /** Reads productId, purchaseToken, purchaseState (0 purchased, 4 pending) and acknowledged. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        productId = json.getString("productId");
        purchaseToken = json.getString("purchaseToken");
        jsonPurchaseState = json.optInt("purchaseState", 0);
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return jsonPurchaseState == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Play Billing's Purchase never changes once made; here acknowledgePurchase sets this flag on
     * the matching object from TestBilling.purchases().
     */
    synchronized void acknowledge() {
        acknowledged = true;
    }
}
