/*
 * Makes one new-app-version notification into a row of the notification feed. FlexibleAdapter
 * inflates the layout named by getLayoutRes and creates the holder through createViewHolder, which
 * needs a NotificationFeedAdapter. bindViewHolder asks that adapter's text converter for a message
 * built from the model's app version. It then passes the message with the viewed state, sender and
 * creation date to NotificationViewHolder.onBind. Row taps reach the click listener's
 * new-app-version callback with the item currently at that position.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.NewAppVersionNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class NewAppVersionNotificationItem extends NotificationFeedItem<NewAppVersionNotificationItem.ViewHolder, NotificationFeedHeader> {

    public NewAppVersionNotificationModel notificationModel;

    public NewAppVersionNotificationItem(NewAppVersionNotificationModel notificationModel, NotificationFeedHeader header) {
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public NewAppVersionNotificationModel getNotificationModel() { return notificationModel; }
    /**
     * The id captured in the constructor is not updated here, so equality keeps using the original
     * model's id after a swap.
     */
    public void setNotificationModel(NewAppVersionNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_new_app_version;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        // A ClassCastException is thrown here if this item is placed in any FlexibleAdapter other
        // than NotificationFeedAdapter.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The app version from the model is only an input to getNewAppVersionStr, and the holder
        // shows the converter's result.
        String notificationText = notificationFeedAdapter.getAppNotificationTextConverter()
                .getNewAppVersionStr(notificationModel.getAppVersion());
        holder.onBind(notificationFeedAdapter,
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
                    adapter.getNotificationClickListener().onNewAppVersionNotificationClick((NewAppVersionNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NewAppVersionNotificationItem) {
            NewAppVersionNotificationItem newAppVersionNotificationItem = (NewAppVersionNotificationItem) obj;
            // Same class and same id are both required, so a version row never equals another
            // notification kind with an equal id.
            return (id == newAppVersionNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "NewAppVersionNotificationItem[" + super.toString() + "]";
    }

}
