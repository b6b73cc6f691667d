/*
 * Section header item that labels a group of feed rows with a milestone state. The adapter creates
 * its view holder from the returned layout, then binds the state's enum constant name as the label
 * text. The adapter tells headers apart through equals, which uses only the numeric id.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.ChildMilestoneState;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ChildMilestoneFeedHeader extends AbstractHeaderItem<ChildMilestoneFeedHeader.HeaderViewHolder> {

    /**
     * The id is the only field equals compares, so two headers with the same id count as the same
     * header even when their states differ.
     */
    private int id;
    private ChildMilestoneState childMilestoneState;

    public ChildMilestoneFeedHeader(int id, ChildMilestoneState childMilestoneState) {
        this.id = id;
        this.childMilestoneState = childMilestoneState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ChildMilestoneState getChildMilestoneState() {
        return childMilestoneState;
    }

    public void setChildMilestoneState(ChildMilestoneState childMilestoneState) {
        this.childMilestoneState = childMilestoneState;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // Shows name() as it is, with no localisation; for example, a constant named DONE would be
        // displayed as DONE.
        holder.notificationStateText.setText(childMilestoneState.name());
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ChildMilestoneFeedHeader) {
            ChildMilestoneFeedHeader inItem = (ChildMilestoneFeedHeader) inObject;
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChildMilestoneFeedHeader[id=" + id + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notification_feed_header;
    }

    /**
     * Caches the header's views, which are looked up once when the holder is created.
     */
    static class HeaderViewHolder extends FlexibleViewHolder {

        public LinearLayout rootLayout;
        public TextView notificationStateText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            rootLayout = view.findViewById(R.id.root_layout);
            notificationStateText = view.findViewById(R.id.notification_state);
        }
    }
}
