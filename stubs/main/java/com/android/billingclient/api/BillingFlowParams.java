// Stand-in for BillingFlowParams of the Play Billing Library 1.x (not served here; see BillingClient). The
// stand-in's purchase flow always ends cancelled, so the SKU and type are not kept.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
