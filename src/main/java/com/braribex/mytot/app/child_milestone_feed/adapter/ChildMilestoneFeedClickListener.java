/*
 * Callbacks a host implements to receive actions from feed rows and their popup menus. Offer-row
 * events pass a ChildMilestoneOfferFeedItem, edit and note events pass the bare model, and
 * onMediaFileClick also passes a position.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter;

import com.braribex.mytot.app.child_milestone_feed.adapter.active_milestone_item.ChildMilestoneOfferFeedItem;
import com.braribex.mytot.model.ChildMilestoneModel;

public interface ChildMilestoneFeedClickListener {
    void onUploadMediaClick(ChildMilestoneOfferFeedItem childMilestoneOfferFeedItem);
    void onMediaFileClick(ChildMilestoneModel childMilestoneModel, int position);
    void onAddMediaClick(ChildMilestoneFeedItem childMilestoneFeedItem);
    void onEditNoteClick(ChildMilestoneModel childMilestoneModel);
    void onDeleteMilestoneClick(ChildMilestoneFeedItem childMilestoneFeedItem);
    void onDeclineChildMilestoneClick(ChildMilestoneOfferFeedItem childMilestoneFeedItem);
    void onNoteClick(ChildMilestoneModel childMilestoneModel);
}
