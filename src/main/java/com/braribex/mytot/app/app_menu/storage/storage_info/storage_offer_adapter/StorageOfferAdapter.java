/*
 * Feeds the storage offer list and holds what its rows need while binding: the click listener, a
 * size-to-text converter built from the context, and the user's current subscription plan. Rows
 * call its getters from bind and from their button listeners. They use isUserSubscriptionPlan to
 * choose between the purchase panel and the manage panel.
 */
package com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter;

import android.content.Context;

import com.braribex.mytot.helper.StorageSpaceSizeConverter;
import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class StorageOfferAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private StorageOfferClickListener storageOfferClickListener;
    private StorageSpaceSizeConverter storageSpaceSizeConverter;
    private StorageSubscriptionPlanModel userStorageSubscriptionPlan;

    public StorageOfferAdapter(List<AbstractFlexibleItem> items, Object listeners, Context context, StorageSubscriptionPlanModel userStorageSubscriptionPlan) {
        // The third argument turns on stable ids, which this library takes from each item's
        // hashCode, so the items' hashCode overrides give each row its id.
        super(items, listeners, true);
        this.context = context;
        // The listeners object must implement StorageOfferClickListener, or construction fails
        // with ClassCastException.
        storageOfferClickListener = (StorageOfferClickListener) listeners;
        storageSpaceSizeConverter = new StorageSpaceSizeConverter(context);
        this.userStorageSubscriptionPlan = userStorageSubscriptionPlan;
    }

    public StorageOfferClickListener getStorageOfferClickListener() {
        return storageOfferClickListener;
    }

    public StorageSpaceSizeConverter getStorageSpaceSizeConverter() {
        return storageSpaceSizeConverter;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    public Context getContext() {
        return context;
    }

    public StorageSubscriptionPlanModel getUserStorageSubscriptionPlan() {
        return userStorageSubscriptionPlan;
    }

    public boolean isUserSubscriptionPlan(StorageSubscriptionPlanModel subscriptionPlanModel) {
        // With no current plan, no plan counts as the user's, so every subscription row shows the
        // purchase panel; otherwise plans match by id alone.
        return userStorageSubscriptionPlan != null && userStorageSubscriptionPlan.getId() == subscriptionPlanModel.getId();
    }
}
