/*
 * Abstract base for feed rows that wrap a ChildMilestoneModel and keep its id as the row id.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.model.ChildMilestoneModel;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public abstract class ChildMilestoneFeedItem<VH extends RecyclerView.ViewHolder>  extends AbstractFlexibleItem<VH> {

    protected int id;

    protected ChildMilestoneModel childMilestoneModel;

    /**
     * The id is copied from the model once, here. A later setChildMilestoneModel leaves id
     * unchanged, and a null model throws NullPointerException.
     */
    public ChildMilestoneFeedItem(ChildMilestoneModel childMilestoneModel) {
        this.id = childMilestoneModel.getId();
        this.childMilestoneModel = childMilestoneModel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ChildMilestoneModel getChildMilestoneModel() {
        return childMilestoneModel;
    }

    public void setChildMilestoneModel(ChildMilestoneModel childMilestoneModel) {
        this.childMilestoneModel = childMilestoneModel;
    }
}
