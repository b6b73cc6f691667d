/*
 * Shows an accepted family-relation notification as a feed row. Binding builds the text from the
 * acceptance string followed by a phrase for the relation, and passes it with the initiator,
 * viewed state and creation date to the shared holder. The holder adds no views or click listeners
 * of its own.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications;

import android.content.Context;
import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.notifications.user_to_user.RelationAcceptNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class RelationshipAcceptNotificationItem extends NotificationFeedItem<RelationshipAcceptNotificationItem.ViewHolder, NotificationFeedHeader>{

    /**
     * Read on every bind, so a model replaced through the setter shows only when the row is bound
     * again.
     */
    public RelationAcceptNotificationModel notificationModel;

    public RelationshipAcceptNotificationItem(RelationAcceptNotificationModel notificationModel, NotificationFeedHeader header) {
        // The notification id given to the base item is the value equals compares.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public RelationAcceptNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(RelationAcceptNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public RelationshipAcceptNotificationItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelationshipAcceptNotificationItem.ViewHolder(view, (NotificationFeedAdapter)adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RelationshipAcceptNotificationItem.ViewHolder holder, int position, List payloads) {
        NotificationFeedAdapter notificationAdapter = (NotificationFeedAdapter) adapter;
        final Context context = notificationAdapter.getContext();

        // The text is the acceptance string, one space, then the notification phrase
        // FamilyRelationConverter gives for the model's family relation.
        String notificationText = context.getString(R.string.notification_relation_accept_text) + " " +
                FamilyRelationConverter.convertToNotificationText(context, notificationModel.getFamilyRelation());
        // Both optional text slots are null because this row has no quoted or extra text.
        holder.onBind(notificationAdapter, notificationModel.getViewedState(),
                notificationModel.getInitiatorUser(),
                notificationText,
                null,
                null,
                notificationModel.getCreationDate());
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another accept item with the same id.
        return o instanceof RelationshipAcceptNotificationItem && this.id == ((RelationshipAcceptNotificationItem) o).id;

    }

    @Override
    public String toString() {
        return "RelationshipAcceptNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_relation_accept;
    }

    /**
     * Adds no fields or listeners beyond what NotificationViewHolder already provides.
     */
    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);
        }
    }
}
