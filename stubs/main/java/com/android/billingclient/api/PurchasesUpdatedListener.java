// Stand-in for PurchasesUpdatedListener of the Play Billing Library 1.x (not served here; see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
