/*
 * Shows a notification that a family relation was removed, as a feed row. Binding passes the fixed
 * relation-delete string with the initiator, viewed state and creation date to the shared holder.
 * Unlike the accept and request rows, the text names no relation, and the holder adds no views or
 * listeners.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications;

import android.content.Context;
import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.user_to_user.RelationDeleteNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class RelationshipDeleteNotificationItem  extends NotificationFeedItem<RelationshipDeleteNotificationItem.ViewHolder, NotificationFeedHeader>{

    /**
     * Read on every bind; replacing it through the setter takes effect only when the row is bound
     * again.
     */
    public RelationDeleteNotificationModel notificationModel;

    public RelationshipDeleteNotificationItem(RelationDeleteNotificationModel notificationModel, NotificationFeedHeader header) {
        // The id handed to the base item is the one equals compares.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public RelationDeleteNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(RelationDeleteNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public RelationshipDeleteNotificationItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelationshipDeleteNotificationItem.ViewHolder(view, (NotificationFeedAdapter)adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RelationshipDeleteNotificationItem.ViewHolder holder, int position, List payloads) {
        // The adapter is cast without a check, so the item must be shown by a
        // NotificationFeedAdapter.
        NotificationFeedAdapter notificationAdapter = (NotificationFeedAdapter) adapter;
        final Context context = notificationAdapter.getContext();

        // The text is one fixed resource string; the model's content affects only the initiator,
        // viewed state and date that are passed on.
        String notificationText = context.getString(R.string.notification_relation_delete_text);
        // Both optional text slots are null because this row shows no extra text.
        holder.onBind(notificationAdapter, notificationModel.getViewedState(),
                notificationModel.getInitiatorUser(),
                notificationText,
                null,
                null,
                notificationModel.getCreationDate());
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another delete item with the same id.
        return o instanceof RelationshipDeleteNotificationItem && this.id == ((RelationshipDeleteNotificationItem) o).id;

    }

    @Override
    public String toString() {
        return "RelationshipDeleteNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_relation_delete;
    }

    /**
     * Adds nothing to NotificationViewHolder; the row has no buttons or extra views.
     */
    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);
        }
    }
}
