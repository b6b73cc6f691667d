package com.braribex.mytot.app.app_menu.storage.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Google Play Billing, starts subscription purchases and reports their outcome to a
 * BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingUpdatesListener billingUpdatesListener;
    private final BillingClient billingClient;
    private boolean isServiceConnected;

    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = billingUpdatesListener;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();

        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                BillingManager.this.billingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Start the purchase of a subscription
     * @param skuId the Google Play id of the subscription
     * @param billingType the type of the product, BillingClient.SkuType.SUBS
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * Start the purchase of a subscription that replaces the ones the user holds
     * @param skuId the Google Play id of the subscription
     * @param oldSkus the Google Play ids of the subscriptions to replace, or null
     * @param billingType the type of the product, BillingClient.SkuType.SUBS
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(billingType)
                        .setOldSkus(oldSkus)
                        .build();
                int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
                // When the flow starts, its outcome arrives in onPurchasesUpdated.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    onPurchasesUpdated(responseCode, null);
                }
            }
        });
    }

    /**
     * Close the connection to Google Play Billing.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        billingUpdatesListener.onSubscriptionPurchaseSuccess(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                billingUpdatesListener.onSubscriptionAlreadyOwnedError();
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                billingUpdatesListener.onServiceUnavailable();
                break;
            default:
                billingUpdatesListener.onSubscriptionPurchaseError();
                break;
        }
    }

    /**
     * Report the subscriptions the user already holds on Google Play, so the server can check
     * them.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK
                && purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                billingUpdatesListener.onInitiateSubscriptionPurchase(purchase);
            }
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    isServiceConnected = true;
                    executeOnSuccess.run();
                } else {
                    billingUpdatesListener.onBillingClientSetupError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

    /**
     * Run the request now when connected, or after connecting again.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
