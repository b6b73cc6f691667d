/*
 * Shows one gift-storage notification as a row in the notification feed built on FlexibleAdapter.
 * The adapter calls createViewHolder to build a ViewHolder for the layout from getLayoutRes, then
 * calls bindViewHolder. bindViewHolder has the adapter's text converter phrase the model's storage
 * size, then passes that text, the viewed state, the app system user model and the creation date
 * to the shared NotificationViewHolder.onBind. Tapping the row reports this item back through the
 * adapter's notification click listener.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.storage.GiftStorageNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class GiftStorageNotificationItem
        extends NotificationFeedItem<GiftStorageNotificationItem.ViewHolder, NotificationFeedHeader> {

    public GiftStorageNotificationModel notificationModel;

    public GiftStorageNotificationItem(
            GiftStorageNotificationModel notificationModel,
            NotificationFeedHeader header) {

        // The model's id becomes the item id that equals compares; a null model throws
        // NullPointerException here, before any field is set.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        // The header goes to the superclass and is also written again to the inherited header
        // field.
        this.header = header;
    }

    public GiftStorageNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(GiftStorageNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public GiftStorageNotificationItem.ViewHolder createViewHolder(View view,
                                                    FlexibleAdapter adapter) {

        // The cast assumes the item is shown only by a NotificationFeedAdapter; any other
        // FlexibleAdapter throws ClassCastException here.
        return new GiftStorageNotificationItem.ViewHolder(view, (NotificationFeedAdapter) adapter);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter,
                               GiftStorageNotificationItem.ViewHolder holder,
                               int position,
                               List payloads) {

        NotificationFeedAdapter listAdapter = (NotificationFeedAdapter) adapter;

        // The converter builds the whole sentence from the storage size alone; this item adds no
        // wording of its own.
        String notificationText = listAdapter.getAppNotificationTextConverter()
                .getGiftStorageStr(notificationModel.getStorageSize());

        // The fourth and sixth arguments are null, so notificationText is the only text this row
        // supplies.
        holder.onBind(listAdapter,
                notificationModel.getViewedState(),
                notificationModel.getAppSystemUserModel(),
                null,
                notificationText,
                null,
                notificationModel.getCreationDate());
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof GiftStorageNotificationItem) {
            GiftStorageNotificationItem inItem = (GiftStorageNotificationItem) o;
            // Equality rests only on id, compared with ==; null or any other class always gives
            // false.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "GiftStorageNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_gift_storage;
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {

            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so a recycled holder reports
                    // whichever item is bound to it now; the cast assumes that item is a
                    // GiftStorageNotificationItem.
                    adapter.getNotificationClickListener()
                            .onGiftStorageNotificationClick((GiftStorageNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

}
