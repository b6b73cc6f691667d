/*
 * Drives a sectioned phone-gallery grid where date headers group media rows, and enforces two
 * limits on selection: a maximum number of selected items and a maximum file size in megabytes,
 * both set through setGalleryLimitations. Item taps go through changeItemSelection to selectItem
 * or deselectItem, which update the library's position-based selection, redraw the row and then
 * resync the section header's select-all flag. Header taps go through
 * changeAllSectionItemSelection. Section membership is found by walking the rows directly after a
 * header, so each section's items must sit contiguously below it. The fast-scroll bubble shows the
 * date of the section under a position.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.adapter;

import android.content.Context;
import android.widget.Toast;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private GalleryClickListener galleryClickListener;
    private LocalMediaInteractor localMediaInteractor;

    private int maxMediaSelectionCount;
    private int maxVideoFileSize;

    private DateFormat scrollBubbleDateFormatter;
    private String lastBubbleScrollText;

    public GalleryAdapter(List<AbstractFlexibleItem> data, Object listeners, Context context) {
        super(data, listeners, true);
        this.context = context;
        this.localMediaInteractor = new LocalMediaInteractor(context);
        // The listeners object must implement GalleryClickListener or this cast throws; the same
        // object is also handed to the base adapter.
        this.galleryClickListener = (GalleryClickListener) listeners;
        // The pattern is read from a string resource, and this one formatter is reused for every
        // bubble text.
        this.scrollBubbleDateFormatter = new SimpleDateFormat(context.getString(R.string.phone_gallery_bubble_scroll_date_format));
    }

    /**
     * Both limits start at zero, so call this before any selection; with a zero count limit
     * selectItem refuses every item and shows the limit toast.
     */
    public void setGalleryLimitations(int maxMediaSelectionCount, int maxVideoFileSize) {
        this.maxMediaSelectionCount = maxMediaSelectionCount;
        this.maxVideoFileSize = maxVideoFileSize;
    }

    public GalleryClickListener getGalleryClickListener() {
        return galleryClickListener;
    }

    public LocalMediaInteractor getLocalMediaInteractor() {
        return localMediaInteractor;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    public void showMediaLimitInfo() {
        Toast.makeText(context, context.getString(R.string.max_media_selected_info, maxMediaSelectionCount), Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the row's byte size to whole megabytes with decimal units and integer division,
     * which drops the fraction: with a 25 MB limit, 25,999,999 bytes gives 25 and passes, while
     * 26,000,000 gives 26 and is refused with a toast. The row at itemPosition must be a
     * GalleryMediaItem or the cast throws.
     */
    public boolean checkMediaFileSize(int itemPosition) {
        long fileSize = ((GalleryMediaItem) getItem(itemPosition)).getFileSize();//in bytes

        long fileInMegabytes = fileSize / 1000 / 1000;
        if (fileInMegabytes > maxVideoFileSize) {
            Toast.makeText(context, context.getString(R.string.max_video_file_size_info, maxVideoFileSize), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Scans the header's items with equals, which compares media ids, and returns the item's index
     * inside its own section; 0 is returned both for the first item and when nothing matches.
     */
    public int getSectionPosition(int itemPosition) {
        AbstractFlexibleItem mediaItem = getItem(itemPosition);

        IHeader sectionHeader = getSectionHeader(itemPosition);
        List<ISectionable> sectionItems = getSectionItems(sectionHeader);
        for (int i = 0; i < sectionItems.size(); i++) {
            if (sectionItems.get(i).equals(mediaItem)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public List<Integer> getSectionItemPositions(IHeader header) {
        List<Integer> positions = new ArrayList<>();
        int inSectionIndex = getGlobalPositionOf(header) + 1; // + 1 to skip header row

        AbstractFlexibleItem iFlexible = getItem(inSectionIndex);
        while (hasSameHeader(iFlexible, header)) {
            positions.add(inSectionIndex);

            iFlexible = getItem(++inSectionIndex);
        }


        return positions;
    }

    /**
     * An empty section yields true, since no position fails the check.
     */
    public boolean isAllSectionItemsSelected(GalleryMediaHeader currentHeader) {
        List<Integer> sectionPositions = getSectionItemPositions(currentHeader);
        for (int sectionPosition : sectionPositions) {
            if (!isSelected(sectionPosition)) {
                return false;
            }
        }

        return true;
    }

    public void updateSectionHeader(GalleryMediaHeader header) {
        // A null flag means the header has not been bound yet; bindViewHolder will compute it, so
        // nothing is stored here.
        if (header == null || header.getAllSectionMediaSelected() == null) {
            return;
        }

        boolean isAllSelected = isAllSectionItemsSelected(header);
        // The flag is changed only when it disagrees with the real selection; negating it then
        // equals isAllSelected, and the header row is redrawn.
        if (header.getAllSectionMediaSelected() != isAllSelected) {
            changeSectionHeaderSelection(header, !header.getAllSectionMediaSelected());
        }
    }

    public void changeSectionHeaderSelection(GalleryMediaHeader header, boolean isSelected) {
        header.setAllSectionMediaSelected(isSelected);
        notifyItemChanged(getGlobalPositionOf(header));
    }

    /**
     * Returns whether the row ended up selected; false covers both a deselection and a refused
     * selection.
     */
    public boolean changeItemSelection(int position) {
        boolean isSelected = false;
        GalleryMediaHeader mediaHeader = (GalleryMediaHeader) getSectionHeader(position);
        if (isSelected(position)) {
            deselectItem(position, mediaHeader);
        } else {
            isSelected = selectItem(position, mediaHeader);
        }

        return isSelected;
    }

    /**
     * Returns FALSE after deselecting the whole section, TRUE after selecting it, and null when
     * the count limit would be exceeded, in which case nothing changes and a toast is shown.
     */
    public Boolean changeAllSectionItemSelection(GalleryMediaHeader currentHeader) {
        List<Integer> sectionPositions = getSectionItemPositions(currentHeader);
        int size = sectionPositions.size();

        if (currentHeader.getAllSectionMediaSelected()) { //if all selected, than deselect all
            for (int i = 0; i < size; i++) {
                removeSelection(sectionPositions.get(i));
            }
            currentHeader.setAllSectionMediaSelected(false);
            // Redraws from the first section position over the section's length, which relies on
            // the positions being contiguous.
            notifyItemRangeChanged(sectionPositions.get(0), size);

            return false;
        } else { //else select all
            // Items of the section that are already selected are counted once.
            int newSelectionCount = 0;
            for (int sectionPosition : sectionPositions) {
                if (!isSelected(sectionPosition)) {
                    newSelectionCount++;
                }
            }
            // Example: limit 10, 6 already selected, and a section of 5 with 1 already selected
            // gives 6 + 4 = 10, which is allowed; one more unselected item would be refused.
            if (getSelectedItemCount() + newSelectionCount > maxMediaSelectionCount) {
                showMediaLimitInfo();
                return null;
            }

            for (int i = 0; i < size; i++) {
                // Rows that fail the size check stay unselected and each shows its own toast,
                // while the others are still selected.
                if (checkMediaFileSize(sectionPositions.get(i))) {
                    addSelection(sectionPositions.get(i));
                }
            }
            currentHeader.setAllSectionMediaSelected(true);
            notifyItemRangeChanged(sectionPositions.get(0), size);

            return true;
        }
    }

    /**
     * The count limit is checked before the size limit, so at the cap no size toast appears.
     * Example: limit 10 with 10 selected shows the limit toast and returns false.
     */
    public boolean selectItem(int position, GalleryMediaHeader mediaHeader) {
        if (getSelectedItemCount() < maxMediaSelectionCount) {
            if (checkMediaFileSize(position)) {
                addSelection(position);
                notifyItemChanged(position);//notify selected item

                // Runs after addSelection so the header compares against the new selection.
                updateSectionHeader(mediaHeader);//change section header view

                return true;
            }
        } else {
            showMediaLimitInfo();
        }

        return false;
    }

    public void deselectItem(int position, GalleryMediaHeader mediaHeader) {
        removeSelection(position);
        notifyItemChanged(position);//notify deselected item

        updateSectionHeader(mediaHeader);//change section header view
    }

    /**
     * The selection set is keyed by position, so the item's current global position is resolved
     * first.
     */
    public boolean isSelected(AbstractFlexibleItem item) {
        return isSelected(getGlobalPositionOf(item));
    }

    @Override
    public String onCreateBubbleText(int position) {
        // Rows that are neither media nor header return the last computed text unchanged; it is
        // null until a header date has been formatted.
        IFlexible iFlexible = getItem(position);
        // A media row shows the date of its own section.
        if (iFlexible instanceof GalleryMediaItem) {
            iFlexible = ((GalleryMediaItem) iFlexible).getHeader();
        }
        if (iFlexible instanceof GalleryMediaHeader) {
            Date date = ((GalleryMediaHeader) iFlexible).getCreationDate().toDate();
            lastBubbleScrollText = scrollBubbleDateFormatter.format(date);
        }

        return lastBubbleScrollText;
    }

}
