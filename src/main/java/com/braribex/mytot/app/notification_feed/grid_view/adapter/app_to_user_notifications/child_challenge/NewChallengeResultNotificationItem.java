/*
 * Turns a new-challenge-result notification model into one feed row. createViewHolder builds a
 * holder that sends clicks on the root view to the feed's click listener. bindViewHolder asks the
 * adapter's text converter for a message built from the child's name alone, with no day count, and
 * passes it to the holder with the model's viewed state, app user and creation date. The adapter
 * must be a NotificationFeedAdapter for either method to work.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications.child_challenge;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.NewChallengeResultNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class NewChallengeResultNotificationItem extends NotificationFeedItem<NewChallengeResultNotificationItem.ViewHolder,
    NotificationFeedHeader> {

    public NewChallengeResultNotificationModel notificationModel;

    public NewChallengeResultNotificationItem(NewChallengeResultNotificationModel notificationModel,
                                             NotificationFeedHeader header) {
        // The id is read from the model here, so a null model fails at once; equals uses this id.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public NewChallengeResultNotificationModel getNotificationModel() {
        return notificationModel;
    }

    /**
     * Only the model reference changes; the id used by equals stays the one from construction.
     */
    public void setNotificationModel(NewChallengeResultNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The cast throws if this item is placed in any adapter other than a
        // NotificationFeedAdapter.
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // getChildModel() must return non-null at bind time, since its name is read directly.
        String text = notificationFeedAdapter.getAppNotificationTextConverter()
            .getNewChildChallengeResultStr(
                this.notificationModel.getChildModel().getName()
            );
        // Only the message text is passed; the fourth and sixth arguments are null, unlike the
        // milestone items, which put a quoted milestone name in the sixth.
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
        // A match needs both the same class and the same id, so a challenge-reminder item with an
        // equal id is still unequal.
        if (o instanceof NewChallengeResultNotificationItem) {
            NewChallengeResultNotificationItem inItem = (NewChallengeResultNotificationItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "NewChallengeResultNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_new_challenge_result;
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current adapter position is resolved on each click, so the single
                    // listener set here stays correct while the holder is recycled across rows;
                    // the cast assumes the row at that position is a
                    // NewChallengeResultNotificationItem.
                    adapter.getNotificationClickListener().onNewChallengeResultNotificationClick((NewChallengeResultNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }
}
