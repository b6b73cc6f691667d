/*
 * Shows an incoming relation request as a feed row with accept and decline buttons. Binding picks
 * the text by whether the model names a family relation, then passes it with the initiator, viewed
 * state and creation date to the shared holder. Each button passes the item at the holder's
 * current position to the adapter's notification click listener. The listener decides what
 * accepting or declining does, and the row changes nothing itself.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.notifications.user_to_user.RelationRequestNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class RelationshipRequestNotificationItem  extends NotificationFeedItem<RelationshipRequestNotificationItem.ViewHolder, NotificationFeedHeader>{

    /**
     * Read on every bind, so a model replaced through the setter shows only when the row is bound
     * again.
     */
    public RelationRequestNotificationModel notificationModel;

    public RelationshipRequestNotificationItem(RelationRequestNotificationModel notificationModel, NotificationFeedHeader header) {
        // The id given to the base item is the value equals compares.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public RelationRequestNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(RelationRequestNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public RelationshipRequestNotificationItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelationshipRequestNotificationItem.ViewHolder(view, (NotificationFeedAdapter)adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RelationshipRequestNotificationItem.ViewHolder holder, int position, List payloads) {
        // The adapter is cast without a check, so this item must belong to a
        // NotificationFeedAdapter.
        NotificationFeedAdapter notificationAdapter = (NotificationFeedAdapter) adapter;
        final Context context = notificationAdapter.getContext();

        String notificationText;

        // The relation is optional and decides which of the two texts is built.
        FamilyRelationType familyRelation = notificationModel.getFamilyRelation();
        if (familyRelation != null) {
            // With a relation, the text is the two-way request string, one space, then the
            // converter's request phrase for that relation.
            notificationText = context.getString(R.string.notification_two_way_relation_request_text) + " " +
                        FamilyRelationConverter.convertToTwoWayRequestText(context, familyRelation);
        } else {
            // Without a relation, the plain request string is used alone and no converter is
            // called.
            notificationText = context.getString(R.string.notification_relation_request_text);
        }
        // Both optional text slots are null; the request row shows only the chosen text.
        holder.onBind(notificationAdapter, notificationModel.getViewedState(),
                notificationModel.getInitiatorUser(),
                notificationText,
                null,
                null,
                notificationModel.getCreationDate());
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another request item with the same id, whatever the models hold.
        return o instanceof RelationshipRequestNotificationItem && this.id == ((RelationshipRequestNotificationItem) o).id;

    }

    @Override
    public String toString() {
        return "RelationshipRequestNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_relation_request;
    }

    static final class ViewHolder extends NotificationViewHolder {
        /**
         * Both buttons are found once in the constructor and keep their listeners for the life of
         * the holder.
         */
        public Button declineRelationButton;
        public Button acceptRelationButton;

        /**
         * Listeners are set once per holder, not per bind, so each click looks up the item by the
         * holder's current adapter position. That position can be RecyclerView.NO_POSITION while a
         * layout is pending or after the row is removed; such a click is ignored.
         */
        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);

            declineRelationButton = view.findViewById(R.id.decline_relation_btn);
            declineRelationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is reported only if the holder still has a valid position; otherwise
                    // getItem would be asked for a row that no longer maps to this view.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        adapter.getNotificationClickListener().
                            onDeclineRelationClick((RelationshipRequestNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });


            acceptRelationButton = view.findViewById(R.id.accept_relation_btn);
            acceptRelationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same position guard as decline, so a tap during a pending layout or after
                    // removal does nothing.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        adapter.getNotificationClickListener().
                            onAcceptRelationClick((RelationshipRequestNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }
}
