/*
 * Serializable wrapper that carries a list of child milestones as one object.
 */
package com.braribex.mytot.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildMilestoneListModel implements Serializable {

    /**
     * Null until set by the one-argument constructor or the setter; the list is stored as given,
     * not copied.
     */
    private ArrayList<ChildMilestoneModel> childMilestoneModels;

    public ChildMilestoneListModel(){
        super();
    }

    public ChildMilestoneListModel(ArrayList<ChildMilestoneModel> childMilestoneModels) {
        this.childMilestoneModels = childMilestoneModels;
    }

    public ArrayList<ChildMilestoneModel> getChildMilestoneModels() {
        return childMilestoneModels;
    }

    public void setChildMilestoneModels(ArrayList<ChildMilestoneModel> childMilestoneModels) {
        this.childMilestoneModels = childMilestoneModels;
    }

}
