/*
 * Shows one invitation-storage notification as a row in the notification feed built on
 * FlexibleAdapter. The adapter creates a ViewHolder for the layout from getLayoutRes, then calls
 * bindViewHolder. bindViewHolder has the adapter's text converter combine the model's storage size
 * with the invited user's name. It passes that text, the viewed state, the app system user model
 * and the creation date to NotificationViewHolder.onBind. Tapping the row sends this item to the
 * adapter's notification click listener.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.storage;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.storage.InvitationStorageNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class InvitationStorageNotificationItem
        extends NotificationFeedItem<InvitationStorageNotificationItem.ViewHolder, NotificationFeedHeader> {

    public InvitationStorageNotificationModel notificationModel;

    public InvitationStorageNotificationItem(
            InvitationStorageNotificationModel notificationModel,
            NotificationFeedHeader header) {

        // The model's id becomes the item id used by equals; a null model throws
        // NullPointerException before any field is assigned.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        // The header is handed to the superclass and also stored again in the inherited header
        // field.
        this.header = header;
    }

    public InvitationStorageNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(InvitationStorageNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public InvitationStorageNotificationItem.ViewHolder createViewHolder(View view,
                                                                         FlexibleAdapter adapter) {

        // The cast requires a NotificationFeedAdapter; any other FlexibleAdapter throws
        // ClassCastException here.
        return new InvitationStorageNotificationItem.ViewHolder(view, (NotificationFeedAdapter) adapter);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter,
                               InvitationStorageNotificationItem.ViewHolder holder,
                               int position,
                               List payloads) {

        NotificationFeedAdapter listAdapter = (NotificationFeedAdapter) adapter;

        // The sentence needs both the storage size and the invited user's name, so getInvitedUser
        // must return non-null or binding throws NullPointerException.
        String notificationText = listAdapter.getAppNotificationTextConverter()
                .getInvitationStorageStr(
                        notificationModel.getStorageSize(),
                        notificationModel.getInvitedUser().getName());

        // Only notificationText is given as text; the fourth and sixth arguments are passed as
        // null.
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

        if (o instanceof InvitationStorageNotificationItem) {
            InvitationStorageNotificationItem inItem = (InvitationStorageNotificationItem) o;
            // Only the id matters, compared with ==; objects of any other class, and null, are
            // never equal.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "InvitationStorageNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_invitation_storage;
    }

    static final class ViewHolder extends NotificationViewHolder {


        public ViewHolder(View view, final NotificationFeedAdapter adapter) {

            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the tap happens, not when the holder is
                    // built, so a recycled holder reports the item bound to it now; the cast
                    // assumes that item is an InvitationStorageNotificationItem.
                    adapter.getNotificationClickListener()
                            .onInvitationStorageNotificationClick((InvitationStorageNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

}
