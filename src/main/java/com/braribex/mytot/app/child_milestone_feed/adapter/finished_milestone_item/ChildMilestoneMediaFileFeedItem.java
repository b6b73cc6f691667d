/*
 * Binds a finished milestone with media into a feed card that has four thumbnail slots and a "+N"
 * overflow badge. bindViewHolder fills the shared header, and FinishedChildMilestoneViewHolder
 * adds the date. It then shows one thumbnail per media item up to the number of slots, hides the
 * unused slots and updates the badge. Clicks on a thumbnail, or on the card, send the milestone
 * and a media index to the adapter's click listener. The slot order built in the constructor is
 * the index used both for loading and for clicks.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter.finished_milestone_item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItem;
import com.braribex.mytot.model.ChildMilestoneModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChildMilestoneMediaFileFeedItem extends ChildMilestoneFeedItem<ChildMilestoneMediaFileFeedItem.ViewHolder> {

    public ChildMilestoneMediaFileFeedItem(ChildMilestoneModel childMilestoneModel) {
        super(childMilestoneModel);
    }

    @Override
    public ChildMilestoneMediaFileFeedItem.ViewHolder createViewHolder(View view,
                                                                       FlexibleAdapter adapter) {
        return new ChildMilestoneMediaFileFeedItem.ViewHolder(view, (ChildMilestoneFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ChildMilestoneMediaFileFeedItem.ViewHolder holder,
                               int position,
                               List payloads) {
        // The milestone name is wrapped in double quotes before display, so Walks shows as
        // "Walks". Passing true shows the settings button that offer cards hide.
        holder.onBind(
                childMilestoneModel.getMomentModel(),
                childMilestoneModel.getChildModel(),
                "\"" + childMilestoneModel.getMilestoneName() + "\"",
                true);

        MomentModel moment = childMilestoneModel.getMomentModel();
        // The count comes from the moment's media ID list, while the loop below reads the media
        // models at the same indexes.
        int mediaCount = moment.getMediaIDs().size();

        // The loop walks the thumbnail slots, not the media. With 2 media, slots 0 and 1 are shown
        // and slots 2 and 3 are hidden. With 6 media, all four slots show the first four and the
        // badge counts the rest.
        for (int i = 0; i < holder.mediaThumbnailList.size(); i++) {
            ImageView imageView = holder.mediaThumbnailList.get(i);

            if (i < mediaCount) {
                imageView.setVisibility(View.VISIBLE);
                // Slot i shows media i, which is the same index that slot's click listener sends.
                MediaModel mediaModel = moment.getMediaModels().get(i);

                // Only photo and video request a thumbnail; for any other type the slot is made
                // visible but no thumbnail is requested.
                switch (mediaModel.getMediaType()) {
                    case PHOTO:
                    case VIDEO:
                        ((ChildMilestoneFeedAdapter) adapter).getMediaInteractor().getMediaThumbnail(
                                childMilestoneModel.getChildModel().getMediaServerUrl(), mediaModel, imageView);
                        break;
                }
            } else {
                // INVISIBLE, not GONE, keeps the empty slot's space, so the thumbnail row keeps
                // its layout.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // This runs after the slots are set, with the same count, so the badge covers exactly the
        // media that got no slot.
        holder.updateMediaCountPanel(mediaCount);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ChildMilestoneMediaFileFeedItem && id == ((ChildMilestoneMediaFileFeedItem) object).id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_milestone_feed_media_file;
    }

    @Override
    public String toString() {
        return "ChildMilestoneMediaFileFeedItem[" + super.toString() + "]";
    }

    static final class ViewHolder extends FinishedChildMilestoneViewHolder {

        public List<ImageView> mediaThumbnailList;

        public ImageView mediaCountBackground;
        public TextView mediaCountText;

        public ViewHolder(View view, final ChildMilestoneFeedAdapter adapter) {
            super(view, adapter);

            // A tap on the card outside any thumbnail opens the media at index 0.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getChildMilestoneFeedClickListener().onMediaFileClick(
                            ((ChildMilestoneFeedItem) adapter.getItem(getAdapterPosition())).getChildMilestoneModel(), 0);
                }
            });

            // The order of the adds fixes each slot's list position. That position must match the
            // mediaIndex given to the slot's listener and the index bindViewHolder uses.
            mediaThumbnailList = new ArrayList<>();
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_1, 0));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_2, 1));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_3, 2));
            mediaThumbnailList.add(initMediaThumbnail(view, adapter, R.id.media_thumbnail_4, 3));

            mediaCountBackground = view.findViewById(R.id.media_count_background);
            mediaCountText = view.findViewById(R.id.media_count_text);
        }

        /**
         * Finds one thumbnail view and attaches a listener that reports the clicked item's
         * milestone with this fixed media index. The item is resolved from the adapter position at
         * click time.
         */
        private ImageView initMediaThumbnail(View view, final ChildMilestoneFeedAdapter adapter, int mediaThumbnailId, final int mediaIndex) {
            ImageView mediaThumbnail = view.findViewById(mediaThumbnailId);
            mediaThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getChildMilestoneFeedClickListener().onMediaFileClick(
                            ((ChildMilestoneFeedItem) adapter.getItem(getAdapterPosition())).getChildMilestoneModel(), mediaIndex);
                }
            });

            return mediaThumbnail;
        }

        /**
         * Shows the overflow badge only when there are more media than slots. For example, 6 media
         * over 4 slots gives "+2", while 4 or fewer hide both badge views.
         */
        public void updateMediaCountPanel(int mediaCount) {
            if (mediaThumbnailList.size() < mediaCount) {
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
