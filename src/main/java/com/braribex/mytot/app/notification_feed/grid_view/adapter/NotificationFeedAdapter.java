/*
 * Extends FlexibleAdapter for the notification feed and holds the helpers that row views need.
 * These are the context, a MediaInteractor for images, the click listener, a date formatter built
 * from a string resource, and a text converter. It also stores a first-response time and an
 * all-downloaded flag. Other code sets and reads both; the adapter changes neither after
 * construction. getCurrentNotificationCount counts only rows whose layout is one of the
 * notification layouts.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationFeedAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    private Context context;

    private MediaInteractor mediaInteractor;
    private NotificationClickListener notificationClickListener;
    /**
     * Stays null until setFirstListServerResponseTime is called.
     */
    private DateTime firstListServerResponseTime;
    private boolean isAllNotificationsDownloaded;

    private AppNotificationTextConverter appNotificationTextConverter;
    private DateTimeFormatter notificationDateTimeFormatter;

    public NotificationFeedAdapter(List<AbstractFlexibleItem> collection, Object listeners, Context context) {
        // The listeners object is also handed to FlexibleAdapter, and the final true is its
        // stable-ids flag.
        super(collection, listeners, true);
        this.context = context;
        this.mediaInteractor = new MediaInteractor(context);
        // Construction throws ClassCastException if listeners does not implement
        // NotificationClickListener. A null listeners passes the cast and leaves the field null.
        this.notificationClickListener = (NotificationClickListener) listeners;
        this.isAllNotificationsDownloaded = false;

        // The formatter is built once from the resource pattern and reused by every
        // NotificationViewHolder.onBind.
        this.notificationDateTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.notification_datetime_format));
        this.appNotificationTextConverter = new AppNotificationTextConverter(context);
    }

    public Context getContext() {
        return context;
    }

    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    public NotificationClickListener getNotificationClickListener() {
        return notificationClickListener;
    }

    public DateTime getFirstListServerResponseTime() {
        return firstListServerResponseTime;
    }

    public void setFirstListServerResponseTime(DateTime firstListServerResponseTime) {
        this.firstListServerResponseTime = firstListServerResponseTime;
    }

    public boolean isAllNotificationsDownloaded() {
        return isAllNotificationsDownloaded;
    }

    public void setAllNotificationsDownloaded(boolean allNotificationsDownloaded) {
        isAllNotificationsDownloaded = allNotificationsDownloaded;
    }

    public DateTimeFormatter getNotificationDateTimeFormatter() {
        return notificationDateTimeFormatter;
    }

    public AppNotificationTextConverter getAppNotificationTextConverter() {
        return appNotificationTextConverter;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> list, boolean animate) {
        super.updateDataSet(list, animate);
    }

    public AbstractFlexibleItem getLastItem() {
        // With an empty adapter the position passed is -1. The last position may also hold a
        // header or another non-notification row.
        return getItem(getItemCount() - 1);
    }

    public int getCurrentNotificationCount() {
        // Counts rows by view type, which here is each item's layout resource, across sixteen
        // notification layouts. The header layout is not in the list. For example, a feed with one
        // header and three comment rows returns 3. A new notification row type must be added here
        // or it will not be counted.
        return getItemCountOfTypes(
                R.layout.item_notification_feed_comment, R.layout.item_notification_feed_media_file_upload,
                R.layout.item_notification_feed_media_note_upload, R.layout.item_notification_feed_relation_accept,
                R.layout.item_notification_feed_relation_delete, R.layout.item_notification_feed_relation_request,
                R.layout.item_notification_feed_invite_relative, R.layout.item_notification_feed_media_upload_reminder,
                R.layout.item_notification_feed_info_text, R.layout.item_notification_feed_info_image,
                R.layout.item_notification_feed_new_app_version, R.layout.item_notification_feed_new_milestone,
                R.layout.item_notification_feed_challenge_reminder, R.layout.item_notification_feed_new_challenge_result,
                R.layout.item_notification_feed_invitation_storage, R.layout.item_notification_feed_gift_storage
        );
    }
}
