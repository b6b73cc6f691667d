/*
 * Wraps one polling notification model as a feed row for the notification FlexibleAdapter list,
 * inflated from the same layout the comment rows use. The holder is built through
 * createViewHolder, which needs a NotificationFeedAdapter. The model id given to the superclass at
 * construction is the identity that equals compares.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.PollingNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class PollingNotificationItem extends NotificationFeedItem<PollingNotificationItem.ViewHolder, NotificationFeedHeader> {

    public PollingNotificationModel notificationModel;

    public PollingNotificationItem(PollingNotificationModel notificationModel, NotificationFeedHeader header) {
        // The id is read from the model before the field is set, so a null model throws
        // NullPointerException and nothing is stored.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public PollingNotificationModel getNotificationModel() { return notificationModel; }
    /**
     * The swapped-in model is not read for an id, so equals still compares the id from
     * construction.
     */
    public void setNotificationModel(PollingNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_comment;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        // Placing this item in any other FlexibleAdapter makes this cast throw ClassCastException.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        notificationFeedAdapter.getContext().getString(R.string.notification_new_comment_text);
    }

    static final class ViewHolder extends NotificationViewHolder {
        public ViewHolder(View view, final NotificationFeedAdapter adapter){
            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PollingNotificationItem) {
            PollingNotificationItem pollingNotificationItem = (PollingNotificationItem) obj;
            // The class check comes first, so a PollingNotificationItem never equals an item of
            // another notification kind even with the same id, and null returns false.
            return (id == pollingNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        // The class name wraps the superclass string, which tells this kind apart in logs from
        // sibling items that share the same id.
        return "PollingNotificationItem[" + super.toString() + "]";
    }

}
