/*
 * Shows a milestone-complete notification as a feed row that reuses the plain info-text layout but
 * keeps a view type of its own. bindViewHolder formats a string resource with the child's name and
 * passes it to the holder along with the milestone name in double quotes, the viewed state, the
 * app user and the creation date. Unlike the other feed items, it does not use the adapter's text
 * converter, and its holder ignores clicks. The adapter must be a NotificationFeedAdapter.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_milestone;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.MilestoneCompleteNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class MilestoneCompleteNotificationItem extends NotificationFeedItem<MilestoneCompleteNotificationItem.ViewHolder,
    NotificationFeedHeader> {

    public MilestoneCompleteNotificationModel notificationModel;

    public MilestoneCompleteNotificationItem(MilestoneCompleteNotificationModel notificationModel,
                                             NotificationFeedHeader header) {
        // Reading the id from the model makes a null model fail here; this id is the sole basis of
        // equals.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public MilestoneCompleteNotificationModel getNotificationModel() {
        return notificationModel;
    }

    /**
     * The setter keeps the id chosen at construction, so equality is unaffected by a model swap.
     */
    public void setNotificationModel(MilestoneCompleteNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Casting requires a NotificationFeedAdapter, or a ClassCastException is thrown.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        // The adapter cast fails for any adapter that is not a NotificationFeedAdapter.
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The child's name fills the format specifier in the resource; for example, a pattern "%s
        // reached a milestone" with the name "Sam" gives "Sam reached a milestone". The child
        // model must be non-null.
        String text = String.format(notificationFeedAdapter.getContext().getString(R.string.child_milestone_complete_text),
            this.notificationModel.getChildModel().getName());
        // The sixth argument wraps the milestone name in literal quotes, so First Steps becomes
        // "First Steps" with the quotes shown; a null name becomes "null" in quotes.
        holder.onBind(
            notificationFeedAdapter,
            this.notificationModel.getViewedState(),
            this.notificationModel.getAppSystemUserModel(),
            null,
            text,
            "\"" + this.notificationModel.getMilestoneName() + "\"",
            this.notificationModel.getCreationDate()
        );
    }

    @Override
    public boolean equals(Object o) {
        // Items of other classes, including other notification items that share this layout, never
        // compare equal.
        if (o instanceof MilestoneCompleteNotificationItem) {
            MilestoneCompleteNotificationItem inItem = (MilestoneCompleteNotificationItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "MilestoneCompleteNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        // This layout id also sets the view type, through the override below.
        return R.layout.item_notification_feed_info_text;
    }

    /**
     * The layout is shared with InfoTextNotificationItem, so the row takes a view type of its own
     * (the negated layout id, which no layout has) and gets its own ViewHolder.
     */
    @Override
    public int getItemViewType() {
        return -getLayoutRes();
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);

            // Setting even an empty listener makes the root view clickable under the Android View
            // contract.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on this notification are ignored
                }
            });
        }
    }
}
