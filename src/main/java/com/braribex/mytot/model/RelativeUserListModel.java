/*
 * Serializable wrapper that lets a list of RelativeUserModel entries travel as one object; the
 * no-argument constructor leaves the list null until setRelativeUserModels is called.
 */
package com.braribex.mytot.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RelativeUserListModel implements Serializable {
    private ArrayList<RelativeUserModel> relativeUserModels;

    public RelativeUserListModel() {
    }

    public RelativeUserListModel(ArrayList<RelativeUserModel> relativeUserModels) {
        this.relativeUserModels = relativeUserModels;
    }

    public ArrayList<RelativeUserModel> getRelativeUserModels() {
        return relativeUserModels;
    }

    public void setRelativeUserModels(ArrayList<RelativeUserModel> relativeUserModels) {
        this.relativeUserModels = relativeUserModels;
    }
}
