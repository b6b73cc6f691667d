package com.braribex.mytot.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The children the user can see, as the server lists them.
 */
public class ChildListModel implements Serializable {
    private ArrayList<ChildModel> childModels;

    public ChildListModel() {
    }

    public ArrayList<ChildModel> getChildModels() {
        return childModels;
    }
}
