// Stand-in for the Play Billing library (com.android.billingclient.api), which is not served: a billing service, so it answers unpaid; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told of the end of each purchase flow.
 */
public interface PurchasesUpdatedListener {
    /**
     * @param responseCode one of {@link BillingClient.BillingResponse}
     * @param purchases    the new purchases, or null when there are none
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
