// Stand-in for SkuDetails of the Play Billing Library 1.x (not served here; see BillingClient). The stand-in
// lists no product, so none is ever created; the getters are what BillingManager reads.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
