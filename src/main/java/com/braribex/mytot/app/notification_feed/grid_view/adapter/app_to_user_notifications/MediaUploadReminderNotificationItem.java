/*
 * Shows one media-upload reminder notification as a feed row in the notification FlexibleAdapter
 * list. At bind time, the adapter's text converter builds the message from the model's day count.
 * That message, the viewed state, the sender and the creation date go into the shared
 * NotificationViewHolder.onBind. Tapping the row's root layout forwards the item under the
 * holder's current position to the listener's media-upload-reminder callback. Identity and
 * equality use the id passed to the superclass when the item is constructed.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.MediaUploadReminderNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class MediaUploadReminderNotificationItem extends NotificationFeedItem<MediaUploadReminderNotificationItem.ViewHolder, NotificationFeedHeader> {

    public MediaUploadReminderNotificationModel notificationModel;

    public MediaUploadReminderNotificationItem(MediaUploadReminderNotificationModel notificationModel, NotificationFeedHeader header) {
        // getId() is called on the model before the field is assigned, so a null model throws
        // NullPointerException. The id stays fixed afterwards, because the setter does not pass a
        // new one to the superclass.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public MediaUploadReminderNotificationModel getNotificationModel() { return notificationModel; }
    public void setNotificationModel(MediaUploadReminderNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_media_upload_reminder;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The day count is not shown directly. It is passed to getMediaUploadReminderStr, and the
        // returned string is the only text the holder receives.
        String notificationText = notificationFeedAdapter.getAppNotificationTextConverter()
                .getMediaUploadReminderStr(notificationModel.getDayCount());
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
                    // The listener is fetched from the adapter on each tap rather than stored in
                    // the holder, so a listener set on the adapter later is still the one reached.
                    adapter.getNotificationClickListener().onMediaUploadReminderNotificationClick((MediaUploadReminderNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaUploadReminderNotificationItem) {
            MediaUploadReminderNotificationItem mediaUploadReminderNotificationItem = (MediaUploadReminderNotificationItem) obj;
            // Only a MediaUploadReminderNotificationItem with an equal id counts as equal, and any
            // other type or null returns false.
            return (id == mediaUploadReminderNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaUploadReminderNotificationItem[" + super.toString() + "]";
    }

}
