/*
 * Binds a milestone the child has not reached yet into an offer card in the milestone feed. The
 * adapter calls createViewHolder, then bindViewHolder fills the shared header through the base
 * holder's onBind and adds the description and the age range. The holder connects a decline button
 * and an upload-media button to the adapter's click listener, and each passes back the offer item
 * at the clicked position. Unlike the finished-milestone items, a tap on the card itself does
 * nothing.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter.active_milestone_item;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItem;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedViewHolder;
import com.braribex.mytot.helper.ChildMilestoneAgeConverter;
import com.braribex.mytot.model.ChildMilestoneModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ChildMilestoneOfferFeedItem extends ChildMilestoneFeedItem<ChildMilestoneOfferFeedItem.ViewHolder> {

    public ChildMilestoneOfferFeedItem(ChildMilestoneModel childMilestoneModel) {
        super(childMilestoneModel);
    }

    @Override
    public ChildMilestoneOfferFeedItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildMilestoneOfferFeedItem.ViewHolder(view, (ChildMilestoneFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ChildMilestoneOfferFeedItem.ViewHolder holder, int position, List payloads) {
        // The adapter's context is used only by the age converter below.
        Context context = ((ChildMilestoneFeedAdapter) adapter).getContext();

        // Offer entries pass false to hide the settings button. Finished entries pass true.
        holder.onBind(childMilestoneModel.getChildModel(), childMilestoneModel.getMilestoneName(), false);

        holder.milestoneDescriptionText.setText(childMilestoneModel.getMilestoneDescription());

        // The age text is built from the model's minimum and maximum age in months, so both bounds
        // come from the same milestone record.
        holder.milestoneAgeText.setText(
                ChildMilestoneAgeConverter.convertToString(
                        context,
                        childMilestoneModel.getMinChildAgeInMonths(),
                        childMilestoneModel.getMaxChildAgeInMonths()));
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests only on class and id. An offer item never equals a finished item with the
        // same id, but two offer items with the same id are equal even if their models differ.
        return object instanceof ChildMilestoneOfferFeedItem && id == ((ChildMilestoneOfferFeedItem) object).id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_milestone_feed_offer;
    }

    @Override
    public String toString() {
        return "ChildMilestoneOfferFeedItem[" + super.toString() + "]";
    }

    /**
     * Holds the offer-card views. They are looked up once in the constructor and reused on every
     * bind.
     */
    static final class ViewHolder extends ChildMilestoneFeedViewHolder {

        public TextView milestoneDescriptionText;
        public TextView milestoneAgeText;

        public Button declineChildMilestoneButton;
        public Button uploadMediaButton;

        public ViewHolder(View view, final ChildMilestoneFeedAdapter adapter) {
            super(view, adapter);

            // Setting a listener makes the root clickable, but this one reacts to nothing, whereas
            // the finished items open their media or note from the root.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do nothing.
                }
            });

            milestoneDescriptionText = view.findViewById(R.id.child_milestone_description_text);
            milestoneAgeText = view.findViewById(R.id.child_milestone_age_text);

            declineChildMilestoneButton = view.findViewById(R.id.decline_child_challenge_btn);
            declineChildMilestoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched from the adapter when the click happens, using
                    // getAdapterPosition, rather than being stored at bind. A recycled holder
                    // therefore reports the item it shows now. The cast relies on that position
                    // holding an offer item.
                    adapter.getChildMilestoneFeedClickListener().onDeclineChildMilestoneClick((ChildMilestoneOfferFeedItem) adapter.getItem(getAdapterPosition()));
                }
            });

            uploadMediaButton = view.findViewById(R.id.upload_media_btn);
            uploadMediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the same lookup as decline: the item at the clicked position is
                    // handed to the upload handler.
                    adapter.getChildMilestoneFeedClickListener().onUploadMediaClick((ChildMilestoneOfferFeedItem) adapter.getItem(getAdapterPosition()));
                }
            });
        }
    }
}
