/*
 * A section header for the notification feed that shows one of two string resources, chosen by
 * isNewNotifications, to label new or older notifications. Identity depends only on the id, which
 * is what FlexibleAdapter uses to match headers. Its view holder is created as a sticky header.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class NotificationFeedHeader extends AbstractHeaderItem<NotificationFeedHeader.HeaderViewHolder> {
    private int id;
    private boolean isNewNotifications;

    public NotificationFeedHeader(int id, boolean isNewNotifications) {
        this.id = id;
        this.isNewNotifications = isNewNotifications;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isNewNotifications() {
        return isNewNotifications;
    }

    public void setNewNotifications(boolean newNotifications) {
        isNewNotifications = newNotifications;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // The flag is read at bind time. After setNewNotifications, the item must be rebound for
        // the label to change.
        int resourceId = isNewNotifications ? R.string.new_notifications_state_header : R.string.old_notifications_state_header;
        holder.notificationStateText.setText(resourceId);
    }

    @Override
    public boolean equals(Object inObject) {
        // Only the id is compared. For example, new NotificationFeedHeader(1, true) equals new
        // NotificationFeedHeader(1, false).
        return inObject instanceof NotificationFeedHeader && this.id == ((NotificationFeedHeader) inObject).id;
    }

    @Override
    public String toString() {
        return "NotificationFeedHeader[" +
                "id=" + getId() + ']';
    }

    static class HeaderViewHolder extends FlexibleViewHolder {
        public LinearLayout rootLayout;
        public TextView notificationStateText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true argument marks this holder as a sticky-header holder in FlexibleAdapter.
            super(view, adapter, true);
            rootLayout = view.findViewById(R.id.root_layout);
            notificationStateText = view.findViewById(R.id.notification_state);
        }
    }
}
