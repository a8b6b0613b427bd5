// Stand-in for BillingClientStateListener of the Play Billing Library 1.x (not served here; see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
