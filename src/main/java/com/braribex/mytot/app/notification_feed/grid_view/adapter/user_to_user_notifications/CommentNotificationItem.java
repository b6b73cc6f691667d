/*
 * Shows a new-comment notification as one row of the notification feed, using the FlexibleAdapter
 * item and holder pattern. The adapter calls createViewHolder once per row view and bindViewHolder
 * each time that view shows this item. Binding passes the initiator, viewed state, the new-comment
 * text, the quoted last comment and the creation date to the shared holder, then shows or hides
 * the media thumbnail by media type. A tap on the row hands the item back through the adapter's
 * notification click listener.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.user_to_user_notifications;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CommentNotificationItem extends NotificationFeedItem<CommentNotificationItem.ViewHolder, NotificationFeedHeader>{

    /**
     * Public and replaceable through the setter; bindViewHolder reads it on every bind, so a new
     * model appears only when the row is bound again.
     */
    public CommentNotificationModel notificationModel;

    public CommentNotificationItem(CommentNotificationModel notificationModel, NotificationFeedHeader header) {
        // The notification id goes to the base item, and equals later compares it as id.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        this.header = header;
    }

    public CommentNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(CommentNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    public CommentNotificationItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new CommentNotificationItem.ViewHolder(view, (NotificationFeedAdapter)adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, CommentNotificationItem.ViewHolder holder, int position, List payloads) {
        NotificationFeedAdapter notificationAdapter = (NotificationFeedAdapter) adapter;
        final Context context = notificationAdapter.getContext();

        String notificationText = context.getString(R.string.notification_new_comment_text);
        // The fourth text slot is null and the fifth holds the last comment wrapped in double
        // quotes, so a comment Nice shot is shown as "Nice shot".
        holder.onBind(notificationAdapter, notificationModel.getViewedState(),
                notificationModel.getInitiatorUser(),
                notificationText,
                null,
                "\"" + notificationModel.getMediaModel().getLastComment().getText() + "\"",
                notificationModel.getCreationDate());

        // Visibility is set on every bind because holders are reused between items; a media type
        // other than these three leaves whatever visibility the previous bind set.
        switch (notificationModel.getMediaModel().getMediaType()) {
            case PHOTO:
            case VIDEO: {
                holder.mediaThumbnail.setVisibility(View.VISIBLE);
                // The server URL comes from the child model, while the media being shown comes
                // from the media model.
                String serverUrl = notificationModel.getChildModel().getMediaServerUrl();
                notificationAdapter.getMediaInteractor().getMediaThumbnail(serverUrl, notificationModel.getMediaModel(), holder.mediaThumbnail);
                break;
            }
            case NOTE: {
                // INVISIBLE rather than GONE keeps the thumbnail's space, so note rows keep the
                // same layout as photo and video rows.
                holder.mediaThumbnail.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another comment item with the same id; the models are not compared.
        return o instanceof CommentNotificationItem && this.id == ((CommentNotificationItem) o).id;

    }

    @Override
    public String toString() {
        return "CommentNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_comment;
    }

    /**
     * The thumbnail view is looked up once per holder and reused by every later bind.
     */
    static final class ViewHolder extends NotificationViewHolder {
        public ImageView mediaThumbnail;

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {
            super(view, adapter);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set once per holder, so the item is looked up by the
                    // holder's adapter position at click time rather than captured when the holder
                    // is created.
                    adapter.getNotificationClickListener().
                            onCommentNotificationClick((CommentNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });

            mediaThumbnail = view.findViewById(R.id.media_thumbnail);
        }
    }
}
