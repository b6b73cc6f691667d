/*
 * Serializable data holder describing one child's moment list: the loaded MomentModel entries, the
 * child as an ID or a ChildModel, request and response timestamps, a starting list position and a
 * completion flag. It has no logic of its own. Each constructor fills only the fields its caller
 * supplies and leaves the rest null, so readers must null-check any field they did not set
 * themselves. Implementing Serializable lets the whole object, including its list and Joda
 * DateTime values, pass through Java serialization.
 */
package com.braribex.mytot.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class MomentListModel implements Serializable {
    private ArrayList<MomentModel> momentModels;
    private ChildModel childModel;
    private Integer childID;
    private DateTime lastMomentDataRequestTime;
    private DateTime firstListServerResponseTime;
    /**
     * The boxed Integer and Boolean fields stay null when no constructor or setter assigns them,
     * so unboxing getStartListPosition or getLoadComplete into a primitive throws
     * NullPointerException in that case.
     */
    private Integer startListPosition;
    private Boolean loadComplete;

    public MomentListModel() {
    }

    /**
     * The primitive int position is autoboxed into the Integer field, while childID and
     * momentModels remain null.
     */
    public MomentListModel(DateTime lastMomentDataRequestTime, int startListPosition) {
        this.lastMomentDataRequestTime = lastMomentDataRequestTime;
        this.startListPosition = startListPosition;
    }

    public MomentListModel(Integer childID, DateTime firstListServerResponseTime, Integer startListPosition) {
        this.childID = childID;
        this.firstListServerResponseTime = firstListServerResponseTime;
        this.startListPosition = startListPosition;
    }

    public MomentListModel(Integer childID, DateTime firstListServerResponseTime) {
        this.childID = childID;
        this.firstListServerResponseTime = firstListServerResponseTime;
    }

    /**
     * This is the only constructor that sets loadComplete; it leaves childModel,
     * lastMomentDataRequestTime and startListPosition null.
     */
    public MomentListModel(ArrayList<MomentModel> momentModels, Integer childID, DateTime firstListServerResponseTime, Boolean loadComplete) {
        this.momentModels = momentModels;
        this.childID = childID;
        this.firstListServerResponseTime = firstListServerResponseTime;
        this.loadComplete = loadComplete;
    }

    public MomentListModel(ChildModel childModel, ArrayList<MomentModel> momentModels) {
        this.childModel = childModel;
        this.momentModels = momentModels;
    }

    public ArrayList<MomentModel> getMomentModels() {
        return momentModels;
    }

    public void setMomentModels(ArrayList<MomentModel> momentModels) {
        this.momentModels = momentModels;
    }

    public Integer getChildID() {
        return childID;
    }

    public void setChildID(Integer childID) {
        this.childID = childID;
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public void setChildModel(ChildModel childModel) {
        this.childModel = childModel;
    }

    public DateTime getLastMomentDataRequestTime() {
        return lastMomentDataRequestTime;
    }

    public void setLastMomentDataRequestTime(DateTime lastMomentDataRequestTime) {
        this.lastMomentDataRequestTime = lastMomentDataRequestTime;
    }

    public DateTime getFirstListServerResponseTime() {
        return firstListServerResponseTime;
    }

    public void setFirstListServerResponseTime(DateTime firstListServerResponseTime) {
        this.firstListServerResponseTime = firstListServerResponseTime;
    }

    public Integer getStartListPosition() {
        return startListPosition;
    }

    public void setStartListPosition(Integer startListPosition) {
        this.startListPosition = startListPosition;
    }

    public Boolean getLoadComplete() {
        return loadComplete;
    }

    public void setLoadComplete(Boolean loadComplete) {
        this.loadComplete = loadComplete;
    }
}
