/*
 * Backs the upload queue list, whose rows are all UploadQueueMediaItem. The constructor's listener
 * doubles as the UploadMediaClickListener that the row buttons call. Each item's bindViewHolder
 * calls onBindItemHolder to load the local image into the row. It also reads the context and the
 * megabyte abbreviation from here to build its status and progress text. The two scans cast every
 * item to UploadQueueMediaItem.
 */
package com.braribex.mytot.app.app_menu.upload_queue.adapter;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.upload_queue.MediaUploadState;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class UploadQueueAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private LocalMediaInteractor localMediaInteractor;

    private Context context;
    private UploadMediaClickListener uploadMediaClickListener;

    private String megabyteAbbreviation;

    public UploadQueueAdapter(List<AbstractFlexibleItem> items, Object listener, Context context) {
        super(items, listener, true);

        this.context = context;
        this.localMediaInteractor = new LocalMediaInteractor(context);

        // The listener must implement UploadMediaClickListener, or this cast throws
        // ClassCastException.
        this.uploadMediaClickListener = (UploadMediaClickListener)listener;

        // Read once here, so each progress bind reuses the same string.
        this.megabyteAbbreviation = context.getString(R.string.megabyte_abbreviation_text);
    }

    public UploadMediaClickListener getUploadMediaClickListener() {
        return uploadMediaClickListener;
    }

    public Context getContext() {
        return context;
    }

    public String getMegabyteAbbreviation() {
        return megabyteAbbreviation;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    public void onBindItemHolder(UploadQueueMediaItem.ViewHolder holder, int position) {
        UploadQueueMediaItem item = (UploadQueueMediaItem) getItem(position);

        localMediaInteractor.setImage(item.getUrl(), holder.media);
    }

    /**
     * True at the first row in UPLOAD_COMPLETE. SUCCESS rows do not count, and an empty list gives
     * false.
     */
    public boolean isHaveUploadedMedia() {
        UploadQueueMediaItem uploadQueueMediaItem;

        for(int i = 0; i < getItemCount(); i++) {
            uploadQueueMediaItem = (UploadQueueMediaItem)getItem(i);

            if(uploadQueueMediaItem.getUploadState() == MediaUploadState.UPLOAD_COMPLETE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches both ids, as item equals does, and returns the first matching index, or -1 if no row
     * matches.
     */
    public int getCurrentItemPosition(long id, long uploadID) {
        UploadQueueMediaItem uploadQueueMediaItem;

        for(int i = 0; i < getItemCount(); i++) {
            uploadQueueMediaItem = (UploadQueueMediaItem)getItem(i);

            if(id == uploadQueueMediaItem.getId() && uploadID == uploadQueueMediaItem.getUploadID()) {
                return i;
            }

        }

        return -1;
    }
}
