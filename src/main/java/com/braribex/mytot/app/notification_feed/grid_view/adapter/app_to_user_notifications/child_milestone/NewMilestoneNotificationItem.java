/*
 * Turns a new-milestone notification model into one feed row. createViewHolder builds a holder
 * that forwards clicks on the root view to the feed's click listener. bindViewHolder gets the
 * message from the adapter's text converter using the child's name, and passes it to the holder
 * with the milestone name in double quotes, the viewed state, the app user and the creation date.
 * Both methods need the adapter to be a NotificationFeedAdapter.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_milestone;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.NewMilestoneNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class NewMilestoneNotificationItem extends NotificationFeedItem<NewMilestoneNotificationItem.ViewHolder,
    NotificationFeedHeader> {

    public NewMilestoneNotificationModel notificationModel;

    public NewMilestoneNotificationItem(NewMilestoneNotificationModel notificationModel,
                                             NotificationFeedHeader header) {
        // A null model fails here, since its id is read before anything else; equals relies on
        // this id.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public NewMilestoneNotificationModel getNotificationModel() {
        return notificationModel;
    }

    /**
     * Swapping the model does not update the id held by the item, so equality keeps following the
     * original id.
     */
    public void setNotificationModel(NewMilestoneNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Any adapter other than a NotificationFeedAdapter makes this cast throw.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The child model must be present at bind time, or reading its name fails.
        String text = notificationFeedAdapter.getAppNotificationTextConverter()
            .getNewChildMilestoneStr(
                this.notificationModel.getChildModel().getName()
            );
        // The sixth argument holds the milestone name inside literal double quotes, for example
        // Walking becomes "Walking"; the fourth argument stays null.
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
        // Equality requires this exact item class and an equal id; a milestone-complete item with
        // the same id does not match.
        if (o instanceof NewMilestoneNotificationItem) {
            NewMilestoneNotificationItem inItem = (NewMilestoneNotificationItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "NewMilestoneNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_new_milestone;
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolving the item from the holder's current position at click time keeps
                    // the one listener valid as the holder is recycled; the cast relies on this
                    // holder being used only for NewMilestoneNotificationItem rows.
                    adapter.getNotificationClickListener().onNewMilestoneNotificationClick((NewMilestoneNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }
}
