package com.braribex.mytot.app.app_menu.storage.billing;

import com.android.billingclient.api.Purchase;

/**
 * Receives what the BillingManager learns from Google Play Billing.
 */
public interface BillingUpdatesListener {

    /**
     * The billing client is connected and purchases can be made.
     */
    void onBillingClientSetupFinished();

    /**
     * The billing client could not be connected, so no purchase can be made.
     */
    void onBillingClientSetupError();

    /**
     * Google Play could not be reached for a purchase.
     */
    void onServiceUnavailable();

    /**
     * The user already owns the subscription asked for.
     */
    void onSubscriptionAlreadyOwnedError();

    /**
     * The purchase failed for another reason than the user cancelling it.
     */
    void onSubscriptionPurchaseError();

    /**
     * A subscription the user already holds on Google Play, found when the client connects.
     * @param purchase the purchase of that subscription
     */
    void onInitiateSubscriptionPurchase(Purchase purchase);

    /**
     * A subscription was just bought.
     * @param purchase the new purchase
     */
    void onSubscriptionPurchaseSuccess(Purchase purchase);
}
