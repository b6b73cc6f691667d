/*
 * Turns a challenge-reminder notification model into one row of the notification feed, which is
 * built on FlexibleAdapter. The adapter calls createViewHolder to build a holder that routes
 * clicks on the row's root view to the feed's click listener. It then calls bindViewHolder, which
 * fills the holder with text the adapter's converter builds from the child's name and a day count,
 * along with the model's viewed state, app user and creation date. Both methods require the
 * adapter to be a NotificationFeedAdapter.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.ChallengeReminderNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ChallengeReminderNotificationItem extends NotificationFeedItem<ChallengeReminderNotificationItem.ViewHolder,
    NotificationFeedHeader> {

    public ChallengeReminderNotificationModel notificationModel;

    public ChallengeReminderNotificationItem(ChallengeReminderNotificationModel notificationModel,
                                             NotificationFeedHeader header) {
        // The model must be non-null, because its id is read first; equals later compares that id.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public ChallengeReminderNotificationModel getNotificationModel() {
        return notificationModel;
    }

    /**
     * Replacing the model does not touch the id passed to the base constructor, so equality still
     * follows the first model's id.
     */
    public void setNotificationModel(ChallengeReminderNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Throws ClassCastException if the item is added to any adapter other than a
        // NotificationFeedAdapter.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The model's child model must be non-null when the row is bound, or reading the name
        // fails.
        String text = notificationFeedAdapter.getAppNotificationTextConverter()
            .getChildChallengeReminderStr(
                this.notificationModel.getChildModel().getName(),
                this.notificationModel.getDayCount()
            );
        // The built text goes in the fifth argument, and null goes in the fourth and sixth; the
        // milestone items use the sixth for a quoted milestone name.
        holder.onBind(
            notificationFeedAdapter,
            this.notificationModel.getViewedState(),
            this.notificationModel.getAppSystemUserModel(),
            null,
            text,
            null,
            this.notificationModel.getCreationDate()
        );
    }

    @Override
    public boolean equals(Object o) {
        // An object of any other class is never equal, even if it has the same id.
        if (o instanceof ChallengeReminderNotificationItem) {
            ChallengeReminderNotificationItem inItem = (ChallengeReminderNotificationItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChallengeReminderNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_challenge_reminder;
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up by the holder's position when the click happens, not
                    // captured in the constructor, so a recycled holder reports the item it shows
                    // now; the cast holds only while this holder serves
                    // ChallengeReminderNotificationItem rows.
                    adapter.getNotificationClickListener().onChallengeReminderNotificationClick((ChallengeReminderNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }
}
