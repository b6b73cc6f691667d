/*
 * Shows a "new note uploaded" notification as a row in the notification feed built on
 * FlexibleAdapter. bindViewHolder joins two string resources into the title and quotes the trimmed
 * note text as the second line. It passes both, with the viewed state, child model and creation
 * date, to NotificationViewHolder.onBind. Unlike the storage items, it builds its wording from the
 * adapter's Context rather than a text converter. Tapping the row sends this item to the adapter's
 * notification click listener through onNewNoteClick.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications;

import android.content.Context;
import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaNoteUploadNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class MediaNoteUploadNotificationItem
        extends NotificationFeedItem<MediaNoteUploadNotificationItem.ViewHolder, NotificationFeedHeader> {

    public MediaNoteUploadNotificationModel notificationModel;

    public MediaNoteUploadNotificationItem(
            MediaNoteUploadNotificationModel notificationModel,
            NotificationFeedHeader header) {

        // The model's id becomes the item id used by equals; a null model throws
        // NullPointerException before any field is set.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        // The header is passed to the superclass and also stored again in the inherited header
        // field.
        this.header = header;
    }

    public MediaNoteUploadNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(MediaNoteUploadNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MediaNoteUploadNotificationItem.ViewHolder createViewHolder(View view,
                                                                       FlexibleAdapter adapter) {

        // The cast requires a NotificationFeedAdapter; any other FlexibleAdapter throws
        // ClassCastException here.
        return new MediaNoteUploadNotificationItem.ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter,
                               MediaNoteUploadNotificationItem.ViewHolder holder,
                               int position,
                               List payloads) {

        NotificationFeedAdapter listAdapter = (NotificationFeedAdapter) adapter;

        Context context = listAdapter.getContext();

        NoteModel noteModel = notificationModel.getNoteModel();

        // The title is the two resource strings joined by one space, so the wording comes entirely
        // from resources.
        String notificationTitle = context.getString(R.string.notification_note_upload_text) + " "
                + context.getString(R.string.new_note_notification);

        holder.onBind(listAdapter,
                      notificationModel.getViewedState(),
                      notificationModel.getChildModel(),
                      null,
                      notificationTitle,
                      "\"" + noteModel.getNoteText().trim() + "\"",
                      notificationModel.getCreationDate());
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof MediaNoteUploadNotificationItem) {
            MediaNoteUploadNotificationItem inItem = (MediaNoteUploadNotificationItem) o;
            // Equality uses only id, compared with ==; any other class, including null, gives
            // false.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaNoteUploadNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_media_note_upload;
    }

    static final class ViewHolder extends NotificationViewHolder {

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {

            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's adapter position when the tap happens,
                    // so a recycled holder reports its current item; the cast assumes that item is
                    // a MediaNoteUploadNotificationItem.
                    adapter.getNotificationClickListener()
                            .onNewNoteClick((MediaNoteUploadNotificationItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }

}
