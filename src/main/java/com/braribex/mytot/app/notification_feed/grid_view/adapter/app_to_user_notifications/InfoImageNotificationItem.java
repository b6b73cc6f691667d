/*
 * Wraps one info-image notification model as a row in the notification feed's FlexibleAdapter
 * list. The adapter reads the layout from getLayoutRes, builds the holder through
 * createViewHolder, then calls bindViewHolder. Binding hands the model's viewed state, sender,
 * text and creation date to the shared NotificationViewHolder.onBind. A tap on the row is sent
 * back to the adapter's notification click listener. The row's identity is the model id, given to
 * the superclass once at construction.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class InfoImageNotificationItem extends NotificationFeedItem<InfoImageNotificationItem.ViewHolder, NotificationFeedHeader> {

    public InfoImageNotificationModel notificationModel;

    public InfoImageNotificationItem(InfoImageNotificationModel notificationModel, NotificationFeedHeader header) {
        // The model's id is read before any field is set, so a null model throws
        // NullPointerException and no item is built.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public InfoImageNotificationModel getNotificationModel() { return notificationModel; }
    public void setNotificationModel(InfoImageNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_info_image;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        String notificationText = notificationModel.getText();
        holder.onBind((NotificationFeedAdapter) adapter,
                notificationModel.getViewedState(),
                notificationModel.getAppSystemUserModel(),
                null,
                notificationText,
                null,
                notificationModel.getCreationDate()
        );
    }

    static final class ViewHolder extends NotificationViewHolder {
        public ViewHolder(View view, final NotificationFeedAdapter adapter){
            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's current adapter position at click
                    // time, not captured when the holder is built. A recycled holder therefore
                    // reports the item it shows now.
                    adapter.getNotificationClickListener().onInfoImageNotificationClick((InfoImageNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InfoImageNotificationItem) {
            InfoImageNotificationItem infoImageNotificationItem = (InfoImageNotificationItem) obj;
            // Only another InfoImageNotificationItem with the same id matches. An item of a
            // different notification kind is never equal, even with the same id, and null fails
            // the instanceof check and returns false.
            return (id == infoImageNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "InfoImageNotificationItem[" + super.toString() + "]";
    }

}
