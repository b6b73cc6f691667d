/*
 * Date header row of the gallery grid that identifies its section by id and caches whether all of
 * the section's media are selected. The cached flag has three states: null means not yet known,
 * and the first bind fills it from the adapter's real selection; after that the adapter keeps it
 * in step through updateSectionHeader and changeAllSectionItemSelection. Tapping the round icon
 * asks the adapter to select or deselect the whole section, redraws the icon, and reports the
 * header position to the click listener.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.joda.time.DateTime;

public class GalleryMediaHeader extends AbstractHeaderItem<GalleryMediaHeader.HeaderViewHolder> {

    /**
     * The only field equals compares, so two headers with the same id count as the same section
     * header.
     */
    private long id;
    private DateTime creationDate;
    private Boolean isAllSectionMediaSelected;

    public GalleryMediaHeader(long id, DateTime creationDate) {
        this.id = id;
        this.creationDate = creationDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public Boolean getAllSectionMediaSelected() {
        return isAllSectionMediaSelected;
    }

    public void setAllSectionMediaSelected(Boolean allSectionMediaSelected) {
        isAllSectionMediaSelected = allSectionMediaSelected;
    }

    @Override
    public GalleryMediaHeader.HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new GalleryMediaHeader.HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, GalleryMediaHeader.HeaderViewHolder holder, int position, List payloads) {
        // The pattern comes from a string resource and is applied with Joda-Time's
        // DateTime.toString(pattern).
        String formattedDateText = getCreationDate().toString(holder.dateText.getContext().getString(R.string.phone_gallery_media_date_format));
        holder.dateText.setText(formattedDateText);

        // Filled only on the first bind; later binds show the stored value, so selection changes
        // must go through the adapter methods that update it.
        if (isAllSectionMediaSelected == null) {
            isAllSectionMediaSelected = ((GalleryAdapter) adapter).isAllSectionItemsSelected(this);
        }

        holder.showSelectedAll(isAllSectionMediaSelected);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GalleryMediaHeader) {
            GalleryMediaHeader inItem = (GalleryMediaHeader) o;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "GalleryMediaHeader[" + "id=" + id + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_gallery_grid_media_header;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView dateText;
        public ImageView selectedIcon;
        public RelativeLayout selectedIconBackground;

        /**
         * The adapter passed here must be a GalleryAdapter, since the click handler casts it.
         */
        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            dateText = view.findViewById(R.id.date);

            selectedIcon = view.findViewById(R.id.selected_icon_image);

            selectedIconBackground = view.findViewById(R.id.selected_icon_background);
            selectedIconBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the header's current row.
                    GalleryMediaHeader currentHeader = (GalleryMediaHeader) adapter.getItem(getAdapterPosition());
                    Boolean allSelected = ((GalleryAdapter) adapter).changeAllSectionItemSelection(currentHeader);
                    // A null result means the count limit blocked the change, so the icon keeps
                    // its current look; the click listener is still called.
                    if (allSelected != null) {
                        showSelectedAll(allSelected);
                    }

                    ((GalleryAdapter) adapter).getGalleryClickListener().onMediaSelect(getAdapterPosition());
                }
            });
        }

        /**
         * True shows the check icon on the select-all circle; false hides it and uses the grey
         * circle.
         */
        public void showSelectedAll(boolean state) {
            if (state) {
                selectedIcon.setVisibility(View.VISIBLE);
                selectedIconBackground.setBackgroundResource(R.drawable.background_circle_select_all_media);
            } else {
                selectedIcon.setVisibility(View.GONE);
                selectedIconBackground.setBackgroundResource(R.drawable.background_circle_grey_not_select_media);
            }
        }

    }

}
