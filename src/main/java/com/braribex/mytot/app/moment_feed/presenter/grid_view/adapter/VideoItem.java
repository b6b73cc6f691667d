/*
 * Represents one video as a cell in the media grid, beside PhotoItem. The item holds a VideoModel
 * and passes its age header to its parent class. It names the video cell layout. Binding has the
 * GridMediaFeedAdapter load the video's thumbnail into the holder's image view and then fills in
 * the media info. Equality and hash use only the video id. A tap on the thumbnail finds the
 * current item by adapter position and passes its VideoModel to onMediaClick.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.media.VideoModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;
import java.util.Objects;

public class VideoItem extends MediaItem<VideoItem.ViewHolder, ChildAgeHeader> {

    private VideoModel videoModel;

    public VideoItem(VideoModel videoModel, ChildAgeHeader childAgeHeader) {
        super(childAgeHeader);
        this.videoModel = videoModel;
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    @Override
    public int getMediaId() {
        return videoModel.getId();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_moment_feed_video;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Only a GridMediaFeedAdapter is accepted; the cast throws for any other adapter type.
        return new ViewHolder(view, (GridMediaFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder viewHolder, int position, List payloads) {
        ((GridMediaFeedAdapter) adapter).getMediaThumbnail(videoModel, viewHolder.mediaThumbnailView);
        viewHolder.initMediaInfo(videoModel);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoItem) {
            VideoItem inItem = (VideoItem) o;
            // A VideoItem rebuilt from a fresh model with the same id is equal to the old one. A
            // PhotoItem with that id never is, because of the instanceof check.
            return this.videoModel.getId() == inItem.videoModel.getId();
        }
        return false;
    }

    /**
     * Follows equals and is the adapter's stable id; the class keeps it apart from items of
     * other kinds whose id is the same number.
     */
    @Override
    public int hashCode() {
        return Objects.hash(VideoItem.class, videoModel.getId());
    }

    @Override
    public String toString() {
        return "VideoItem["
                + super.toString() +
                "]";
    }

    static final class ViewHolder extends MediaViewHolder {

        public ImageView mediaThumbnailView;

        public ViewHolder(View view, GridMediaFeedAdapter adapter) {
            super(view, adapter);
            // The video layout must contain media_thumbnail, since the click listener is set on it
            // at once.
            mediaThumbnailView = view.findViewById(R.id.media_thumbnail);

            mediaThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cell tapped while the grid is being laid out again, or while it is leaving,
                    // has no position and no item: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is fetched when the tap happens because a recycled holder may by
                    // then show a different video. The item at that position must be a VideoItem,
                    // or the cast throws.
                    VideoModel videoModel =
                            ((VideoItem) adapter.getItem(getAdapterPosition())).getVideoModel();
                    onMediaClick(videoModel);
                }
            });
        }

    }
}
