/*
 * Callbacks for billing setup, the purchase-history check and a purchase's outcome: success with
 * its Purchase, error, or cancel.
 */
package com.ixvodex.media.purchase;

import com.android.billingclient.api.Purchase;

public interface BillingManagerListener {
    void billingReady();

    void checkHistoryDone();

    void purchaseOK(Purchase purchase);

    void purchaseError();

    void purchaseCancel();

    void initError();
}
