/*
 * Presents one invite-relative notification as a row in the notification feed list. Unlike plain
 * info items, this row's text is not stored in the model. During binding it is built by the
 * adapter's text converter from the model's user relation, then passed with the viewed state,
 * sender and creation date into NotificationViewHolder.onBind. A tap resolves the current item and
 * calls the click listener's invite-relative callback. The model id passed to the superclass is
 * the row's identity.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.app_to_user_notifications;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.app_to_user.InviteRelativeNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class InviteRelativeNotificationItem extends NotificationFeedItem<InviteRelativeNotificationItem.ViewHolder, NotificationFeedHeader> {

    public InviteRelativeNotificationModel notificationModel;

    public InviteRelativeNotificationItem(InviteRelativeNotificationModel notificationModel, NotificationFeedHeader header) {
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public InviteRelativeNotificationModel getNotificationModel() { return notificationModel; }
    public void setNotificationModel(InviteRelativeNotificationModel notificationModel) { this.notificationModel = notificationModel; }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_invite_relative;
    }

    @Override
    public ViewHolder createViewHolder(View view, final FlexibleAdapter adapter) {
        return new ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads){
        // The adapter is cast once and reused both for the text converter and as the onBind
        // argument.
        NotificationFeedAdapter notificationFeedAdapter = (NotificationFeedAdapter) adapter;
        // The text is rebuilt from the user relation on every bind, so a model swapped in through
        // setNotificationModel shows its own relation the next time the row binds.
        String notificationText = notificationFeedAdapter.getAppNotificationTextConverter()
                .getInviteRelativeStr(notificationModel.getUserRelation());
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
                    // The cast to this class assumes the row at that position is still an
                    // InviteRelativeNotificationItem, which holds because this holder is only
                    // created by this item's createViewHolder.
                    adapter.getNotificationClickListener().onInviteRelativeNotificationClick((InviteRelativeNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InviteRelativeNotificationItem) {
            InviteRelativeNotificationItem inviteRelativeNotificationItem = (InviteRelativeNotificationItem) obj;
            // Equality needs both the same class and the same id, so items of other notification
            // kinds never match this one.
            return (id == inviteRelativeNotificationItem.id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "InviteRelativeNotificationItem[" + super.toString() + "]";
    }

}
