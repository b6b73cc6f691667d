/*
 * Media row of the gallery grid: holds one phone image or video with its id, file path or URL,
 * creation date, video duration and byte size, and belongs to a GalleryMediaHeader section.
 * Binding loads the thumbnail through the adapter's LocalMediaInteractor, reads the checked state
 * from the adapter's position-based selection, shows an uploaded marker, and shows a duration
 * panel for videos. The view holder wires two touch areas: the select area toggles selection
 * through GalleryAdapter.changeItemSelection, and the thumbnail reports a plain media click.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.VideoDurationConverter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.joda.time.DateTime;

public class GalleryMediaItem extends AbstractSectionableItem<GalleryMediaItem.ViewHolder, GalleryMediaHeader> {

    /**
     * Compared with MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO in bindViewHolder; any other
     * value hides the video panel.
     */
    private int mediaType;
    private long id;
    private String filename;
    private String url;
    private DateTime creationDate;

    private long videoDuration;
    /**
     * In bytes; GalleryAdapter.checkMediaFileSize converts it to megabytes for the size limit.
     */
    private long fileSize;

    /**
     * Only drives the uploaded icon; it does not block selection.
     */
    private boolean isUploaded;

    public GalleryMediaItem(int mediaType, long id, String filename, String url, DateTime creationDate, long videoDuration, long fileSize,
                            GalleryMediaHeader header) {
        super(header);
        this.mediaType = mediaType;
        this.id = id;
        this.filename = filename;
        this.url = url;
        this.creationDate = creationDate;

        this.header = header;

        this.videoDuration = videoDuration;
        this.fileSize = fileSize;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The holder needs the GalleryAdapter for selection and listener calls, so any other
        // adapter makes this cast throw.
        return new ViewHolder(view, (GalleryAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ViewHolder holder,
                               int position,
                               List payloads) {
        ((GalleryAdapter) adapter).getLocalMediaInteractor().setImage(this.getUrl(), holder.media);

        // Selection is not stored on the item but read from the adapter at this position, so a
        // notifyItemChanged redraw is what updates the icon.
        holder.showSelected(adapter.isSelected(position));

        holder.showUploaded(isUploaded());

        // The panel is hidden explicitly for non-video rows because recycled holders may still
        // show it from an earlier video.
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.videoPanel.setVisibility(View.VISIBLE);
            holder.videoDurationTxt.setText(VideoDurationConverter.convertToText(getVideoDuration()));
        } else {
            holder.videoPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GalleryMediaItem) {
            GalleryMediaItem inItem = (GalleryMediaItem) o;
            return this.getId() == inItem.getId();
        }
        return false;
    }

    @Override
    public String toString() {
        return "GalleryMediaItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_gallery_grid_media;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static final class ViewHolder extends FlexibleViewHolder {

        public ImageView media;
        public ImageView selectedIcon;
        public RelativeLayout videoPanel;
        public RelativeLayout uploadedIcon;
        public TextView videoDurationTxt;
        public RelativeLayout selectedIconBackground;

        public ViewHolder(View view, GalleryAdapter adapter) {
            super(view, adapter);

            // The selection toggle runs before the listener call, so the listener sees the updated
            // selection at the same adapter position.
            view.findViewById(R.id.media_select_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.changeItemSelection(getAdapterPosition());
                    adapter.getGalleryClickListener().onMediaSelect(getAdapterPosition());
                }
            });

            selectedIcon = view.findViewById(R.id.selected_icon_image);
            selectedIconBackground = view.findViewById(R.id.selected_icon_background);
            uploadedIcon = view.findViewById(R.id.uploaded_media_icon);

            media = view.findViewById(R.id.media);
            // A thumbnail tap reports a click without changing selection.
            media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getGalleryClickListener().onMediaClick(getAdapterPosition());
                }
            });

            videoPanel = view.findViewById(R.id.video_info_panel);
            videoDurationTxt = view.findViewById(R.id.video_duration_text);
        }

        /**
         * True shows the check icon on the select circle; false hides it and uses the white
         * circle.
         */
        public void showSelected(boolean state) {
            if (state) {
                selectedIcon.setVisibility(View.VISIBLE);
                selectedIconBackground.setBackgroundResource(R.drawable.background_circle_select_media);
            } else {
                selectedIcon.setVisibility(View.GONE);
                selectedIconBackground.setBackgroundResource(R.drawable.background_circle_white_not_select_media);
            }
        }

        /**
         * Hides the uploaded marker when false so a recycled holder does not keep it.
         */
        public void showUploaded(boolean state) {
            if (state) {
                uploadedIcon.setVisibility(View.VISIBLE);
            } else {
                uploadedIcon.setVisibility(View.GONE);
            }
        }

    }

}
