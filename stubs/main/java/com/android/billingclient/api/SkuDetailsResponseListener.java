// Stand-in for SkuDetailsResponseListener of the Play Billing Library 1.x (not served here; see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
