/*
 * Shows a "new media uploaded" notification as a feed row with up to four thumbnails and a "+N"
 * overflow badge. bindViewHolder builds a title from the photo and video counts and a quoted
 * moment caption. It passes these with the child model and creation date to
 * NotificationViewHolder.onBind. It then fills the thumbnail slots from the moment's media through
 * the adapter's media interactor. The ViewHolder wires clicks: the row reports media position 0
 * and each thumbnail reports its own slot index, both through the adapter's notification click
 * listener.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter.child_to_user_notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedAdapter;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedHeader;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationFeedItem;
import com.braribex.mytot.app.notification_feed.grid_view.adapter.NotificationViewHolder;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaFileUploadNotificationModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaFileUploadNotificationItem
        extends NotificationFeedItem<MediaFileUploadNotificationItem.ViewHolder, NotificationFeedHeader> {

    public MediaFileUploadNotificationModel notificationModel;

    public MediaFileUploadNotificationItem(
            MediaFileUploadNotificationModel notificationModel,
            NotificationFeedHeader header) {

        // The model's id becomes the item id compared in equals; a null model throws
        // NullPointerException before any field is set.
        super(header, notificationModel.getId());
        this.notificationModel = notificationModel;
        // The header goes to the superclass and is written again to the inherited header field.
        this.header = header;
    }

    public MediaFileUploadNotificationModel getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(MediaFileUploadNotificationModel notificationModel) {
        this.notificationModel = notificationModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MediaFileUploadNotificationItem.ViewHolder createViewHolder(View view,
                                                    FlexibleAdapter adapter) {

        return new MediaFileUploadNotificationItem.ViewHolder(view, (NotificationFeedAdapter) adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter,
                               MediaFileUploadNotificationItem.ViewHolder holder,
                               int position,
                               List payloads) {

        MomentModel momentModel = notificationModel.getMomentModel();

        // A null caption stays null, which later keeps the colon off the title and leaves the
        // caption slot empty; for example, "  Beach day " becomes "\"Beach day\"".
        String momentCaption = momentModel.getCaption();
        if (momentCaption != null) {
            momentCaption = "\"" + momentCaption.trim() + "\"";
        }

        NotificationFeedAdapter listAdapter = (NotificationFeedAdapter) adapter;

        String notificationTitle = listAdapter.getAppNotificationTextConverter()
                .getUploadedMediaStr(notificationModel.getPhotoCount(), notificationModel.getVideoCount());

        // The colon is added only when a caption follows it, giving a title that ends in ":" and
        // leads into the quoted caption.
        if (momentCaption != null) {
            notificationTitle += ":";
        }

        holder.onBind(listAdapter,
                notificationModel.getViewedState(),
                notificationModel.getChildModel(),
                null,
                notificationTitle,
                momentCaption,
                notificationModel.getCreationDate());

        // The number of visible thumbnails and the overflow badge both come from the size of the
        // moment's media ID list.
        int mediaObjectsTotalCount = momentModel.getMediaIDs().size();

        for(int i = 0; i < holder.mediaThumbnailList.size(); i++) {
            ImageView mediaView = holder.mediaThumbnailList.get(i);

            // Clearing the image first stops a recycled holder from briefly showing a thumbnail
            // from an earlier row while the new one loads.
            mediaView.setImageResource(0);

            // With 2 media, slots 0 and 1 are loaded and slots 2 and 3 are hidden; with 6 media,
            // all four slots are loaded.
            if(i < mediaObjectsTotalCount) {
                mediaView.setVisibility(View.VISIBLE);

                MediaModel mediaObject = momentModel.getMediaModels().get(i);

                String serverUrl = notificationModel.getChildModel().getMediaServerUrl();
                listAdapter.getMediaInteractor().getMediaThumbnail(serverUrl, mediaObject, mediaView);
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' space, so the row's layout
                // does not shift.
                mediaView.setVisibility(View.INVISIBLE);
            }
        }

        // The full count is passed so the badge can show how many items have no thumbnail.
        holder.updateMediaCountPanel(mediaObjectsTotalCount);
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof MediaFileUploadNotificationItem) {
            MediaFileUploadNotificationItem inItem = (MediaFileUploadNotificationItem) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "MediaFileUploadNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_media_file_upload;
    }

    static final class ViewHolder extends NotificationViewHolder {

        /**
         * Filled in slot order, so a slot's list index equals the media position its click
         * reports.
         */
        public List<ImageView> mediaThumbnailList;
        public ImageView       mediaCountBackground;
        public TextView        mediaCountText;

        public ViewHolder(View view, final NotificationFeedAdapter adapter) {

            super(view, adapter);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row itself, outside any thumbnail, always opens media position
                    // 0.
                    adapter.getNotificationClickListener()
                            .onNewMediaFileClick((MediaFileUploadNotificationItem) adapter.getItem(getAdapterPosition()), 0);
                }
            });

            mediaThumbnailList = new ArrayList<>();

            // The fixed four slots set the most thumbnails shown; the list size drives both the
            // binding loop and the overflow count.
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_1, 0));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_2, 1));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_3, 2));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_4, 3));

            mediaCountBackground = view.findViewById(R.id.media_count_background);
            mediaCountText       = view.findViewById(R.id.media_count_text);
        }

        private ImageView initMediaThumbnail(View view,
                                             final NotificationFeedAdapter adapter,
                                             int resId,
                                             final int mediaPos) {

            ImageView mediaView = view.findViewById(resId);
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mediaPos is fixed per slot when the holder is built, while the item is
                    // looked up by the adapter position at tap time.
                    adapter.getNotificationClickListener()
                            .onNewMediaFileClick((MediaFileUploadNotificationItem) adapter.getItem(getAdapterPosition()), mediaPos);
                }
            });

            return mediaView;
        }

        // Shows "+N" over the thumbnails when the moment has more media than can be displayed
        public void updateMediaCountPanel(int mediaCount) {
            // With 6 media and 4 slots the badge shows "+2"; with 4 or fewer both badge views are
            // hidden.
            if(mediaThumbnailList.size() < mediaCount) {
                mediaCountBackground.setVisibility(View.VISIBLE);
                mediaCountText.setVisibility(View.VISIBLE);
                mediaCountText.setText("+" + (mediaCount - mediaThumbnailList.size()));
            } else {
                mediaCountBackground.setVisibility(View.INVISIBLE);
                mediaCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

}
