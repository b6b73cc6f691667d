// Stand-in for the Play Billing library (com.android.billingclient.api), which is not served: a billing service, so it answers unpaid; only the members the app calls.
package com.android.billingclient.api;

/**
 * Told of the billing client's connection.
 */
public interface BillingClientStateListener {
    /**
     * The connection is set up, or failed.
     *
     * @param billingResponseCode one of {@link BillingClient.BillingResponse}
     */
    void onBillingSetupFinished(int billingResponseCode);

    /**
     * The connection was lost.
     */
    void onBillingServiceDisconnected();
}
