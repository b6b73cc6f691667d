/*
 * Shows one subscription plan row with two panels: a purchase panel with the plan's added size and
 * price, and a manage panel with the size, used when the plan is the user's current one. Binding
 * asks StorageOfferAdapter for the size converter, the context and isUserSubscriptionPlan. The
 * buttons report the tapped row's plan to the adapter's StorageOfferClickListener. Item identity
 * rests on the plan id alone, in both equals and hashCode.
 */
package com.braribex.mytot.app.app_menu.storage.storage_info.storage_offer_adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.storage.storage_space.paid_space.StorageSubscriptionPlanModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class SubscriptionPlanStorageOfferItem extends AbstractFlexibleItem<SubscriptionPlanStorageOfferItem.ViewHolder> {

    private StorageSubscriptionPlanModel storageSubscriptionPlanModel;

    public SubscriptionPlanStorageOfferItem(StorageSubscriptionPlanModel storageSubscriptionPlanModel) {
        this.storageSubscriptionPlanModel = storageSubscriptionPlanModel;
    }

    public StorageSubscriptionPlanModel getStorageSubscriptionPlanModel() {
        return storageSubscriptionPlanModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, (StorageOfferAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SubscriptionPlanStorageOfferItem.ViewHolder holder, int position, List payloads) {
        StorageOfferAdapter offerAdapter = (StorageOfferAdapter) adapter;
        String storageSizeString = offerAdapter.getStorageSpaceSizeConverter().convertSpaceSizeToString(storageSubscriptionPlanModel.getStorageSize());
        // Both branches set the visibility of both panels, so a recycled holder that last showed
        // the other panel is switched back; only the visible panel's texts are updated.
        if(offerAdapter.isUserSubscriptionPlan(this.storageSubscriptionPlanModel)) {
            holder.showSubscriptionManagePanel();
            holder.userStorageSizeText.setText(storageSizeString);
        } else {
            holder.showSubscriptionPurchasePanel();
            // The purchase panel labels the size as extra storage, so converter output X becomes
            // +X, while the manage panel shows the bare size.
            holder.subscriptionStorageSizeText.setText("+" + storageSizeString);
            // The price is joined directly to the localized suffix string with no separator added
            // here, so any spacing between them must come from the resource.
            holder.subscriptionPurchaseButton.setText(storageSubscriptionPlanModel.getPrice() + offerAdapter.getContext().getString(R.string.storage_subscription_price_text));
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SubscriptionPlanStorageOfferItem) {
            SubscriptionPlanStorageOfferItem item = (SubscriptionPlanStorageOfferItem) o;
            // Two plans with the same id make equal items even if their price or size differ.
            return this.getStorageSubscriptionPlanModel().getId() == item.getStorageSubscriptionPlanModel().getId();
        }
        return false;
    }

    /**
     * The plan id, as equals compares, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return getStorageSubscriptionPlanModel().getId();
    }

    @Override
    public String toString() {
        return "SubscriptionPlanStorageOfferItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_storage_offer_subscription_plan;
    }

    /**
     * Holds both panels and their views, looked up once per inflated row, so binding only toggles
     * visibility and sets texts.
     */
    static final class ViewHolder extends FlexibleViewHolder {

        public LinearLayout subscriptionPurchasePanel;
        public TextView subscriptionStorageSizeText;
        public Button subscriptionPurchaseButton;
        public LinearLayout subscriptionManagePanel;
        public TextView userStorageSizeText;
        public Button subscriptionManageButton;

        public ViewHolder(View view, StorageOfferAdapter adapter) {
            super(view, adapter);

            subscriptionPurchasePanel = view.findViewById(R.id.subscription_purchase_panel);
            subscriptionStorageSizeText = view.findViewById(R.id.subscription_storage_size_text);
            // Purchase and manage buttons live in separate panels, and only the visible panel can
            // be tapped, so one bind state exposes only one action.
            subscriptionPurchaseButton = view.findViewById(R.id.subscription_purchase_btn);
            subscriptionPurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up at click time by adapter position. The listener is set
                    // once, but the holder is rebound to other plans. While the list is being
                    // updated the row has no position and no item, and the tap does nothing.
                    SubscriptionPlanStorageOfferItem selectedItem = (SubscriptionPlanStorageOfferItem) adapter.getItem(getAdapterPosition());
                    if (selectedItem != null) {
                        adapter.getStorageOfferClickListener().onPurchaseSubscriptionClick(selectedItem.getStorageSubscriptionPlanModel());
                    }
                }
            });

            subscriptionManagePanel = view.findViewById(R.id.subscription_manage_panel);
            userStorageSizeText = view.findViewById(R.id.user_storage_size_text);
            subscriptionManageButton = view.findViewById(R.id.subscription_manage_btn);
            subscriptionManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same position lookup as the purchase button, so a rebound holder
                    // reports the plan it now shows, and a tap during an update is dropped.
                    SubscriptionPlanStorageOfferItem selectedItem = (SubscriptionPlanStorageOfferItem) adapter.getItem(getAdapterPosition());
                    if (selectedItem != null) {
                        adapter.getStorageOfferClickListener().onManageSubscriptionClick(selectedItem.getStorageSubscriptionPlanModel());
                    }
                }
            });
        }

        /**
         * After either show method exactly one panel is visible, and GONE also takes the hidden
         * panel out of the layout so it leaves no blank space.
         */
        public void showSubscriptionPurchasePanel() {
            subscriptionPurchasePanel.setVisibility(View.VISIBLE);
            subscriptionManagePanel.setVisibility(View.GONE);
        }

        public void showSubscriptionManagePanel() {
            subscriptionManagePanel.setVisibility(View.VISIBLE);
            subscriptionPurchasePanel.setVisibility(View.GONE);
        }
    }
}
