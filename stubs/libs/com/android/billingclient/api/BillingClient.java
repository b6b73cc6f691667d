// Stand-in for the Play Billing library (com.android.billingclient.api), which is not served: a billing service, so it answers unpaid; only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A billing client with no billing service behind it, so it owns nothing and its setup answers
 * that billing is unavailable, unless a test has called {@link #payNextPurchaseForTest()}: then
 * it connects and its next purchase flow ends paid. Listeners are answered later on the main
 * thread. Purchases made through the test hook are owned by this client until it is dropped.
 */
public class BillingClient {
    private static boolean payNextPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private boolean ready;

    /**
     * Response codes of the billing calls.
     */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    /**
     * Product types.
     */
    public @interface SkuType {
        String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Returns a builder of a client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only, never for app code: the next purchase flow of any client ends paid, with
     * a new purchase handed to its listener.
     */
    public static synchronized void payNextPurchaseForTest() {
        payNextPurchase = true;
    }

    private static synchronized boolean isPaidPurchaseDue() {
        return payNextPurchase;
    }

    private static synchronized boolean takePaidPurchase() {
        boolean paid = payNextPurchase;
        payNextPurchase = false;
        return paid;
    }

    /**
     * Later tells the listener that setup finished with BILLING_UNAVAILABLE, or, with a paid
     * purchase due from the test hook, connects and tells it OK.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = isPaidPurchaseDue();
        final int responseCode = ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(responseCode);
            }
        });
    }

    /**
     * Disconnects.
     */
    public void endConnection() {
        ready = false;
    }

    /**
     * Returns the purchases of the given type that this client owns.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned(skuType)));
    }

    /**
     * Starts the purchase flow of a product and returns OK, or SERVICE_DISCONNECTED when not
     * connected. The listener later hears USER_CANCELED with no purchase, ITEM_ALREADY_OWNED
     * when this client owns the product, or, after {@link #payNextPurchaseForTest()}, OK with
     * the new purchase, which replaces the old products of an upgrade.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        List<Purchase> owned = owned(params.getSkuType());
        List<Purchase> purchases = null;
        int responseCode = BillingResponse.USER_CANCELED;
        if (findOwned(owned, params.getSku()) != null) {
            responseCode = BillingResponse.ITEM_ALREADY_OWNED;
        } else if (takePaidPurchase()) {
            if (params.getOldSkus() != null) {
                for (String oldSku : params.getOldSkus()) {
                    owned.remove(findOwned(owned, oldSku));
                }
            }
            Purchase purchase = new Purchase(params.getSku(), "order-" + UUID.randomUUID(),
                    UUID.randomUUID().toString(), System.currentTimeMillis());
            owned.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
            responseCode = BillingResponse.OK;
        }
        final int result = responseCode;
        final List<Purchase> updated = purchases;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, updated);
            }
        });
        return BillingResponse.OK;
    }

    private List<Purchase> owned(String skuType) {
        List<Purchase> owned = ownedPurchases.get(skuType);
        if (owned == null) {
            owned = new ArrayList<>();
            ownedPurchases.put(skuType, owned);
        }
        return owned;
    }

    private static Purchase findOwned(List<Purchase> owned, String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Builds a {@link BillingClient}.
     */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Sets the listener told of the end of each purchase flow.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the client.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
