/*
 * Callbacks that the offer rows fire on button taps: the invite and log taps carry no data, while
 * the purchase and manage taps pass the tapped row's subscription plan.
 */
package com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter;

import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;

public interface StorageOfferClickListener {

    void onInviteRelativeClick();

    void onInvitationLogClick();

    void onPurchaseSubscriptionClick(StorageSubscriptionPlanModel subscriptionPlanModel);

    void onManageSubscriptionClick(StorageSubscriptionPlanModel subscriptionPlanModel);
}
