/*
 * Wraps a Play Billing client for one-time in-app products: the constructor connects at once, and
 * the listener it was given hears about setup, purchase history and purchase outcomes. Callers
 * should wait for billingReady before calling purchase, checkHistoryPurchase or checkListSku,
 * because each checks isReady and otherwise only logs or reports failure. Purchase results arrive
 * later through onPurchasesUpdated. Both that path and the history path record owned product ids
 * as purchased flags in Settings. destroy ends a ready connection and drops the client, so later
 * calls fall into their not-ready branches.
 */
package com.ixvodex.media.purchase;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Kept so purchase can host the billing flow UI on the same activity the client was built
     * with.
     */
    private Activity activity;
    private BillingClient billingClient;
    /**
     * May be null; every callback below is guarded by a null check, so a missing listener only
     * skips notifications.
     */
    private BillingManagerListener billingManagerListener;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.billingManagerListener = listener;
        // Registering this object as the purchases listener means every launched billing flow
        // reports back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // The connection result is asynchronous, so the client is not ready when the constructor
        // returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only OK leads to billingReady; any other setup code, such as a
                // billing-unavailable response, is reported as initError.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.d("The billing client is ready");
                    if (BillingManager.this.billingManagerListener != null)
                        BillingManager.this.billingManagerListener.billingReady();
                } else {
                    Log.e("onBillingSetupFinished error: " + responseCode);
                    if (BillingManager.this.billingManagerListener != null)
                        BillingManager.this.billingManagerListener.initError();
                }
            }

            // A later disconnect is also reported as initError. Nothing here reconnects, so
            // isReady checks fail until a new BillingManager is made.
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("onBillingServiceDisconnected");
                if (BillingManager.this.billingManagerListener != null)
                    BillingManager.this.billingManagerListener.initError();
            }
        });
    }

    /**
     * Returns whether the flow launched, not whether the user paid; the payment outcome arrives
     * later in onPurchasesUpdated. It returns false without launching when the client is null
     * after destroy or not yet ready.
     */
    public boolean purchase(String productId) {
        if (billingClient != null && billingClient.isReady()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSku(productId)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
            Log.v("purchase " + productId + " responseCode: " + responseCode);
            return responseCode == BillingClient.BillingResponse.OK;
        }
        return false;
    }

    /**
     * checkHistoryDone fires on every path: after any history response, including errors, and at
     * once when billing is not ready. This lets a caller always continue its flow.
     */
    public void checkHistoryPurchase() {
        if (billingClient != null && billingClient.isReady())
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                    if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                        // The premium flag is cleared first so the history decides it. An empty
                        // history leaves it false, while a history containing upgrade_premium sets
                        // it false and then true. On an error or a null list, no flag is touched.
                        Settings.setPurchase("upgrade_premium", false);
                        Log.v("purchase history size: " + purchasesList.size());
                        for (Purchase purchase : purchasesList) {
                            Log.v("purchase history: " + purchase.toString());
                            Settings.setPurchase(purchase.getSku(), true);
                        }
                    }
                    Log.d("checkHistoryPurchase done");
                    if (BillingManager.this.billingManagerListener != null)
                        BillingManager.this.billingManagerListener.checkHistoryDone();
                }
            });
        else {
            Log.e("billing not ready checkHistoryPurchase");
            if (BillingManager.this.billingManagerListener != null)
                BillingManager.this.billingManagerListener.checkHistoryDone();
        }
    }

    /**
     * Only logs each product id and price; nothing is returned or stored, and an unready client
     * just logs.
     */
    public void checkListSku(ArrayList<String> skuList) {
        if (billingClient != null && billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                Log.d("size sku: " + skuDetailsList.size());
                                for (SkuDetails ss : skuDetailsList) {
                                    Log.v("OK sku name: " + ss.getSku() + " price: " + ss.getPrice());
                                }
                            } else
                                Log.e("error get list sku");
                        }
                    });
        } else
            Log.e("billing not ready");
    }

    /**
     * Ends the connection only when it is ready. An unready client is kept, not ended; after a
     * ready one is nulled, purchase returns false and the checks take their not-ready paths.
     */
    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            Log.d("destroy billing client");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * On OK, each returned purchase is flagged true and reported through its own purchaseOK call.
     * USER_CANCELED maps to purchaseCancel. Any other code, or OK with a null list, maps to
     * purchaseError.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Settings.setPurchase(purchase.getSku(), true);
                if (BillingManager.this.billingManagerListener != null)
                    BillingManager.this.billingManagerListener.purchaseOK(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.d("user cancel purchase");
            if (BillingManager.this.billingManagerListener != null)
                BillingManager.this.billingManagerListener.purchaseCancel();
        } else {
            Log.e("error purchase");
            if (BillingManager.this.billingManagerListener != null)
                BillingManager.this.billingManagerListener.purchaseError();
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        if ("YOUR_BASE64_ENCODED_PUBLIC_KEY".equals("")) {
            Log.e("BASE_64_ENCODED_PUBLIC_KEY null");
            return false;
        }
        // An IOException from the check is logged and turned into false, so callers never see the
        // exception.
        try {
            return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException e) {
            Log.e("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
