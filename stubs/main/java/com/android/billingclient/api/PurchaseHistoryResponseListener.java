// Stand-in for PurchaseHistoryResponseListener of the Play Billing Library 1.x (not served here; see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
