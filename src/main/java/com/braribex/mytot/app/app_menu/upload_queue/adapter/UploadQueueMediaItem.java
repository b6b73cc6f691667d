package com.braribex.mytot.app.app_menu.upload_queue.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.upload_queue.MediaUploadState;
import com.braribex.mytot.helper.VideoDurationConverter;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.loopj.android.http.RequestParams;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * One entry in the upload queue. It carries the data needed to upload a media file plus the live
 * state shown in the list. Its identity is the pair (id, uploadID).
 */
public class UploadQueueMediaItem extends AbstractFlexibleItem<UploadQueueMediaItem.ViewHolder> {

    // ===================================
    //         Данные на выгрузку
    // ===================================

    // === ID медиа в БД ===
    private long id;
    // === Ссылка на сам момент ===
    private Integer momentID;
    // === Путь для закачки файлов на сервер ===
    private String mediaServerUrl;
    // === Тип медиа ( видео/фото ) ===
    private MediaType mediaType;
    // === Имя файла ===
    private String filename;
    // === Путь к медиа на устройстве ===
    private String url;
    // === Дата/время создания медиа ===
    private DateTime creationDate;
    // === Продолжительность видео ===
    private Long videoDuration;
    // === Ссылка на ребёнка ===
    private Integer childID;
    // === Приватность доступа ===
    private PrivacyAccess privacy;

    // === Параметры загрузки ===
    private RequestParams uploadData;

    // === Общая информация для представления очереди ===
    // === ID работы загрузки файла на сервер ===
    private Long uploadID;
    // === Количество загруженных байт ===
    private Long bytesWritten;
    // === Количество байт, которое находится в загрузке ===
    private Long totalSize;
    // === Статус загрузки файла ===
    private MediaUploadState uploadState;

    /**
     * bytesWritten, totalSize and uploadData stay null until their setters are called.
     */
    public UploadQueueMediaItem(
            long id,
            Integer momentID,
            String mediaServerUrl,
            MediaType mediaType,
            String filename,
            String url,
            DateTime creationDate,
            Long videoDuration,
            Integer childID,
            PrivacyAccess privacy,
            Long uploadID,
            MediaUploadState uploadState
    ) {
        this.id = id;
        this.momentID = momentID;
        this.mediaServerUrl = mediaServerUrl;
        this.mediaType = mediaType;
        this.filename = filename;
        this.url = url;
        this.creationDate = creationDate;
        this.videoDuration = videoDuration;
        this.childID = childID;
        this.privacy = privacy;
        // When no upload id is given, the media id is used. So the first upload of a media has
        // uploadID == id, and equals and getCurrentItemPosition match it by that pair.
        this.uploadID = uploadID != null ? uploadID : id;
        this.uploadState = uploadState;

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getMomentID() {
        return momentID;
    }

    public void setMomentID(Integer momentID) {
        this.momentID = momentID;
    }

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public void setMediaServerUrl(String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public Long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public Integer getChildID() {
        return childID;
    }

    public void setChildID(Integer childID) {
        this.childID = childID;
    }

    public PrivacyAccess getPrivacy() {
        return privacy;
    }

    public void setPrivacy(PrivacyAccess privacy) {
        this.privacy = privacy;
    }

    public Long getUploadID() {
        return uploadID;
    }

    public void setUploadID(Long uploadID) {
        this.uploadID = uploadID;
    }

    public MediaUploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(MediaUploadState uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Both values stay null until the first progress report. While either is null, bindViewHolder
     * shows an empty progress text.
     */
    public void setUploadProgress(Long bytesWritten, Long totalSize) {
        this.bytesWritten = bytesWritten;
        this.totalSize = totalSize;
    }

    public RequestParams getUploadData() {
        return uploadData;
    }

    public void setUploadData(RequestParams uploadData) {
        this.uploadData = uploadData;
    }

    /**
     * When an item is equals to another?
     *
     * @param o the other object
     * @return true if the items are equals, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadQueueMediaItem) {
            UploadQueueMediaItem inItem = (UploadQueueMediaItem) o;
            // Objects.equals treats two null uploadIDs as equal, since setUploadID can set null.
            return this.id == inItem.id && Objects.equals(this.uploadID, inItem.uploadID);
        }

        return false;
    }

    /**
     * Made from the pair that equals compares, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, uploadID);
    }

    /**
     * Populates the fields referenced in the ViewHolder to represent this item
     * on the screen, at the position determined by the adapter.
     *
     * @param adapter     The reference of the Adapter to which this item is attached
     * @param holder      The ViewHolder of this item to which to bind the data
     * @param position    The position of this item inside the Adapter
     * @param payloads    List of partial changes
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        // This is the text for WAIT, and also for PREPARE, which falls to default.
        int uploadStateTextId = R.string.media_upload_state_waiting;

        UploadQueueAdapter uploadQueueAdapter = (UploadQueueAdapter)adapter;
        // Loads the preview image before any state-specific views are set.
        uploadQueueAdapter.onBindItemHolder(holder, position);

        Context context = uploadQueueAdapter.getContext();

        // The progress text is hidden first so that only the UPLOAD state shows it on a reused
        // holder.
        holder.uploadProgressText.setVisibility(View.GONE);

        // uploadState must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (uploadState) {
            case WAIT:

                holder.uploadStateText.setTextColor(
                        ContextCompat.getColor(context, R.color.white)
                );

                break;
            case UPLOAD:

                uploadStateTextId = R.string.media_upload_state_uploading;
                holder.uploadStateText.setTextColor(
                        ContextCompat.getColor(context, R.color.white)
                );

                // Показать процесс выполнения загрузки файла на сервер

                holder.uploadProgressText.setVisibility(View.VISIBLE);

                // The percentage is bytesWritten / totalSize * 100, and the size is in decimal
                // megabytes (divided by 1,000,000). For example, 2,500,000 of 5,000,000 bytes
                // gives "50%(5.0" followed by the abbreviation and ")". A totalSize of 0 gives
                // "-1%(0.0". The decimal separator follows the default locale.
                if(bytesWritten != null && totalSize != null) {
                    holder.uploadProgressText.setText(
                            String.format(
                                    "%2.0f%%(%.1f" + uploadQueueAdapter.getMegabyteAbbreviation() + ")",
                                    totalSize > 0 ? (((1.0 * bytesWritten) / totalSize) * 100) : -1,
                                    (1.0 * totalSize) / 1000000
                            )
                    );
                } else {
                    // A reused holder would otherwise keep another item's progress.
                    holder.uploadProgressText.setText("");
                }

                break;
            case SUCCESS:
            // UPLOAD_COMPLETE looks the same as SUCCESS in the list.
            case UPLOAD_COMPLETE:

                uploadStateTextId = R.string.media_upload_state_successful;
                holder.uploadStateText.setTextColor(
                        ContextCompat.getColor(context, R.color.upload_media_success)
                );


                break;

            case FAIL:

                // Only FAIL sets the visibility of these two buttons.
                uploadStateTextId = R.string.media_upload_state_fail;
                // Показать кнопки повторной загрузки
                holder.repeatUploadButton.setVisibility(View.VISIBLE);
                holder.overrideButton.setVisibility(View.GONE);
                holder.uploadStateText.setTextColor(
                        ContextCompat.getColor(context, R.color.upload_media_error)
                );

                break;

            // This branch is reached by PREPARE, which shows the waiting text in white.
            default:

                holder.uploadStateText.setTextColor(
                        ContextCompat.getColor(context, R.color.white)
                );

                break;
        }

        holder.uploadStateText.setText(uploadStateTextId);

        // The retry and cancel controls appear only when the upload has failed.
        if(uploadState == MediaUploadState.FAIL) {
            holder.uploadControlLayout.setVisibility(View.VISIBLE);
        } else {
            holder.uploadControlLayout.setVisibility(View.GONE);
        }

        // The duration panel is shown only for video. For other media types, videoDuration is not
        // read.
        if(mediaType == MediaType.VIDEO) {
            holder.videoPanel.setVisibility(View.VISIBLE);

            holder.videoDurationTxt.setText(
                    VideoDurationConverter.convertToText(getVideoDuration())
            );

        } else {
            holder.videoPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Gets the layout resource for this item.
     *
     * @return layout resource
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_upload_media;
    }

    /**
     * Creates the ViewHolder for this item type.
     *
     * @param view        the inflated view for this viewType
     * @param adapter     the adapter instance
     * @return a ViewHolder of your custom type
     */
    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The holder's click listeners cast this adapter to UploadQueueAdapter on click, so it
        // must be one.
        return new ViewHolder(view, adapter);
    }

    /**
     * Provides a basic ViewHolder for this item type.
     */
    static final class ViewHolder extends FlexibleViewHolder {

        public TextView uploadStateText;
        public TextView uploadProgressText;
        public RelativeLayout videoPanel;
        public TextView videoDurationTxt;
        public LinearLayout uploadControlLayout;
        public Button repeatUploadButton;
        public Button overrideButton;
        public Button cancelUploadButton;
        public ImageView media;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            uploadStateText = view.findViewById(R.id.upload_state);
            uploadProgressText = view.findViewById(R.id.upload_progress);
            videoPanel = view.findViewById(R.id.video_info_panel);
            videoDurationTxt = view.findViewById(R.id.video_duration_text);
            uploadControlLayout = view.findViewById(R.id.upload_control);
            repeatUploadButton = view.findViewById(R.id.repeat_upload_btn);
            overrideButton = view.findViewById(R.id.override_btn);
            cancelUploadButton = view.findViewById(R.id.cancel_upload_btn);
            media = view.findViewById(R.id.media);

            // The position is read at click time, not at bind time, so it stays correct after
            // items move. Before layout it may be -1.
            repeatUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UploadQueueAdapter)adapter).getUploadMediaClickListener().
                            onRepeatUploadClick(
                                    ViewHolder.this.getAdapterPosition()
                            );
                }
            });

            // This button also reports onRepeatUploadClick, the same as repeatUploadButton.
            overrideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UploadQueueAdapter)adapter).getUploadMediaClickListener().
                            onRepeatUploadClick(
                                    ViewHolder.this.getAdapterPosition()
                            );
                }
            });

            cancelUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UploadQueueAdapter)adapter).getUploadMediaClickListener().
                            onCancelUploadClick(
                                    ViewHolder.this.getAdapterPosition()
                            );
                }
            });
        }
    }

    /**
     * For debug purpose, this will be visible when logEvents in FlexibleAdapter has flag ON.
     */
    @Override
    public String toString() {
        return "UploadQueueMediaItem[".concat(super.toString()).concat("]");
    }
}
