/*
 * Turns one info-text notification model into a feed row for the notification FlexibleAdapter. The
 * item supplies the row layout and creates a NotificationViewHolder subclass whose root-layout tap
 * calls the click listener's info-text callback. bindViewHolder copies the model's viewed state,
 * sender, stored text and creation date into the holder's shared onBind. Equality rests only on
 * the id fixed in the constructor.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class InfoTextNotificationItem extends NotificationFeedItem<InfoTextNotificationItem.ViewHolder, NotificationFeedHeader> {

    public InfoTextNotificationModel notificationModel;

    public InfoTextNotificationItem(InfoTextNotificationModel notificationModel, NotificationFeedHeader header) {
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public InfoTextNotificationModel getNotificationModel() { return notificationModel; }
    /**
     * Swapping the model changes what the next bind shows but not the id, so equals still compares
     * the id taken when the item was built.
     */
    public void setNotificationModel(InfoTextNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_info_text;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        // The cast requires this item to live in a NotificationFeedAdapter. Any other
        // FlexibleAdapter fails here with ClassCastException.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        String notificationText = notificationModel.getText();
        // The text goes to the holder as stored in the model, unlike the invite, reminder and
        // version items, which build theirs through the adapter's text converter. The fourth and
        // sixth onBind arguments are passed as null.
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
                    adapter.getNotificationClickListener().onInfoTextNotificationClick((InfoTextNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InfoTextNotificationItem) {
            InfoTextNotificationItem infoTextNotificationItem = (InfoTextNotificationItem) obj;
            return (id == infoTextNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "InfoTextNotificationItem[" + super.toString() + "]";
    }

}
