/*
 * Drives the grid view of a child's moment feed, with age headers, moment description items and
 * media items. It also gives items shared helpers such as the date converter, privacy icons and
 * thumbnail loading. It finds positions by moment or media id, deletes a moment with its media
 * rows and any header left empty, and routes popup menu actions to the GridFeedClickListener
 * passed in as listeners.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MediaPrivacyItem;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MediaPrivacyList;
import com.braribex.mytot.helper.MomentDateConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.utils.PrivacyAccess;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.HashMap;
import java.util.List;

public class GridMediaFeedAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private ChildModel childModel;
    private MediaInteractor mediaInteractor;
    private GridFeedClickListener gridFeedClickListener;
    private MomentDateConverter momentDateConverter;
    private HashMap<PrivacyAccess, MediaPrivacyItem> mediaPrivacyItemHashMap;

    public GridMediaFeedAdapter(List<AbstractFlexibleItem> items,
                                Object listeners,
                                Context context,
                                ChildModel childModel) {
        // The true flag turns on stable ids, which rely on the items' hashCode values.
        super(items, listeners, true);
        this.context = context;
        this.childModel = childModel;
        this.mediaInteractor = new MediaInteractor(context);
        // The listeners object must implement GridFeedClickListener, or this cast throws
        // ClassCastException.
        this.gridFeedClickListener = (GridFeedClickListener) listeners;
        this.momentDateConverter = new MomentDateConverter(context);
        this.mediaPrivacyItemHashMap = MediaPrivacyList.getMediaSmallIconsPrivacyMap(context);
    }

    public Context getContext() {
        return context;
    }

    public GridFeedClickListener getGridFeedClickListener() {
        return gridFeedClickListener;
    }

    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    public MomentDateConverter getMomentDateConverter() {
        return momentDateConverter;
    }

    public HashMap<PrivacyAccess, MediaPrivacyItem> getMediaPrivacyItemHashMap() {
        return mediaPrivacyItemHashMap;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    /**
     * This scans the current items in order for the description item whose moment id matches. It
     * returns that item's cardinal position, or null when there is none, so callers must check for
     * null before unboxing.
     */
    public Integer getMomentItemPosition(MomentModel moment) {
        int momentId = moment.getId();

        for (AbstractFlexibleItem item : getCurrentItems()) {
            if (item instanceof MomentDescriptionItem) {
                MomentDescriptionItem momentDescriptionItem = (MomentDescriptionItem) item;
                if (momentDescriptionItem.getMomentModel().getId() == momentId) {
                    return getCardinalPositionOf(item);
                }
            }
        }
        return null;
    }


    /**
     * Works like getMomentItemPosition but matches media items by media id, and also returns null
     * when nothing matches.
     */
    public Integer getMediaItemPosition(MediaModel mediaModel) {
        int mediaId = mediaModel.getId();

        for (AbstractFlexibleItem item : getCurrentItems()) {
            if (item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                if (mediaItem.getMediaId() == mediaId) {
                    return getCardinalPositionOf(item);
                }
            }
        }
        return null;
    }


    public void removeMoment(int momentItemPosition) {
        // The header is looked up before any removal, because afterwards the moment's position no
        // longer leads back to its section.
        IHeader momentAgeHeader = getSectionHeader(momentItemPosition);

        int momentItemsNumber = 1;

        // This counts the description item plus every row after it up to the next header or
        // description, relying on view types equal to layout ids. Example: a description at 5 with
        // media at 6 and 7 and a header at 8 gives a count of 3, so rows 5 to 7 are removed.
        for (int i = momentItemPosition + 1; i < getItemCount(); i++) {
            int itemViewType = getItemViewType(i);
            if (itemViewType != R.layout.item_moment_feed_age_header &&
                    itemViewType != R.layout.item_moment_feed_description) {
                momentItemsNumber++;
            } else {
                break;
            }
        }
        removeRange(momentItemPosition, momentItemsNumber);

        // When the moment was the last one under its age header, the now-empty header is removed
        // as well.
        if (getSectionItemPositions(momentAgeHeader).size() == 0) {
            removeItem(getGlobalPositionOf(momentAgeHeader));
        }
    }


    public void showPopupMenu(View view, final MomentDescriptionItem momentDescriptionItem) {

        final MomentModel momentModel = momentDescriptionItem.getMomentModel();

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.moment_settings, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_caption:
                        gridFeedClickListener.onEditMomentCaptionClick(momentDescriptionItem);
                        return true;
                    case R.id.add_note:
                        gridFeedClickListener.onAddNoteToMomentClick(momentModel);
                        return true;
                    case R.id.add_media_file:
                        gridFeedClickListener.onAddMediaFileToMomentClick(momentModel);
                        return true;
                    case R.id.delete:
                        gridFeedClickListener.onDeleteMomentClick(momentDescriptionItem);
                        return true;
                    // Unknown ids are still reported as handled, so the popup never passes a click
                    // on.
                    default:
                        return true;
                }
            }
        });
        popupMenu.show();
    }


    public void getMediaThumbnail(MediaModel mediaModel, ImageView mediaImageView) {
        // Loading uses the child's media server URL, so every item in this adapter loads from the
        // same server.
        mediaInteractor.getMediaThumbnail(childModel.getMediaServerUrl(), mediaModel, mediaImageView);
    }


    public boolean isFeedInAdminMode() {
        return childModel.getAdmin();
    }
}
