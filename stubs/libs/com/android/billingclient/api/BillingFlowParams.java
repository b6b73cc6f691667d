// Stand-in for the Play Billing library (com.android.billingclient.api), which is not served: a billing service, so it answers unpaid; only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * What {@link BillingClient#launchBillingFlow} sells: a product of a type, and for an upgrade
 * the products it replaces.
 */
public final class BillingFlowParams {
    private final String sku;

    private final String skuType;

    private final ArrayList<String> oldSkus;

    private BillingFlowParams(String sku, String skuType, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.skuType = skuType;
        this.oldSkus = oldSkus;
    }

    /**
     * Returns a builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    ArrayList<String> getOldSkus() {
        return oldSkus;
    }

    /**
     * Builds {@link BillingFlowParams}.
     */
    public static final class Builder {
        private String sku;

        private String skuType;

        private ArrayList<String> oldSkus;

        private Builder() {
        }

        /**
         * Sets the product id to buy.
         */
        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /**
         * Sets the product's type, one of {@link BillingClient.SkuType}.
         */
        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Sets the owned products that the new one replaces, or null.
         */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        /**
         * Returns the parameters.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType, oldSkus);
        }
    }
}
