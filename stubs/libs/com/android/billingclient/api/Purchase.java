// Stand-in for the Play Billing library (com.android.billingclient.api), which is not served: a billing service, so it answers unpaid; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * A bought product: its id, order id, purchase token and time.
 */
public class Purchase {
    private final String sku;

    private final String orderId;

    private final String purchaseToken;

    private final long purchaseTime;

    Purchase(String sku, String orderId, String purchaseToken, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    /**
     * Returns the product id.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Returns the order id.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns the token that names the purchase.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Returns when the product was bought, in epoch milliseconds.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * The answer of {@link BillingClient#queryPurchases}.
     */
    public static class PurchasesResult {
        private final int responseCode;

        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        /**
         * Returns one of {@link BillingClient.BillingResponse}.
         */
        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Returns the owned purchases, or null after a failure.
         */
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
