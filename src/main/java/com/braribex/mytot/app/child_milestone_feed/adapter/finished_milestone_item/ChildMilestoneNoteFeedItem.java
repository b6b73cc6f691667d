/*
 * Binds a finished milestone whose moment is a note into a feed card. The header shows the note
 * text in quotes where other items show the milestone name, and FinishedChildMilestoneViewHolder
 * adds the date range. A tap on the card sends the item's milestone model to the adapter's note
 * click handler.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter.finished_milestone_item;

import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedItem;
import com.braribex.mytot.model.ChildMilestoneModel;
import com.braribex.mytot.model.media.NoteModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ChildMilestoneNoteFeedItem extends ChildMilestoneFeedItem<ChildMilestoneNoteFeedItem.ViewHolder> {

    public ChildMilestoneNoteFeedItem(ChildMilestoneModel childMilestoneModel) {
        super(childMilestoneModel);
    }

    @Override
    public ChildMilestoneNoteFeedItem.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildMilestoneNoteFeedItem.ViewHolder(view, (ChildMilestoneFeedAdapter) adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               ChildMilestoneNoteFeedItem.ViewHolder holder,
                               int position,
                               List payloads) {
        // The note is the moment's first media model. The cast requires that entry to be a
        // NoteModel, and get(0) throws if the media list is empty.
        NoteModel noteModel = (NoteModel) childMilestoneModel.getMomentModel().getMediaModels().get(0);

        // The quoted note text fills the slot the other items use for the milestone name, and true
        // shows the settings button.
        holder.onBind(
                childMilestoneModel.getMomentModel(),
                childMilestoneModel.getChildModel(),
                "\"" + noteModel.getNoteText() + "\"",
                true);
    }

    @Override
    public boolean equals(Object object) {
        // As in the other feed items, equality depends only on class and id.
        return object instanceof ChildMilestoneNoteFeedItem && id == ((ChildMilestoneNoteFeedItem) object).id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_milestone_feed_note;
    }

    @Override
    public String toString() {
        return "ChildMilestoneNoteFeedItem[" + super.toString() + "]";
    }

    static final class ViewHolder extends FinishedChildMilestoneViewHolder {

        public ViewHolder(View view, final ChildMilestoneFeedAdapter adapter) {
            super(view, adapter);

            // The clicked item is read from the adapter position at click time, so the handler
            // gets the milestone that is currently bound.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getChildMilestoneFeedClickListener().onNoteClick(
                            ((ChildMilestoneFeedItem) adapter.getItem(getAdapterPosition())).getChildMilestoneModel());
                }
            });
        }
    }
}
