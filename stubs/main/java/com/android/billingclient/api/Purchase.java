// Stand-in for Purchase of the Play Billing Library 1.x (not served here; see BillingClient). Only
// BillingClient.recordPurchaseForTest creates one.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase. Sku: " + sku;
    }
}
