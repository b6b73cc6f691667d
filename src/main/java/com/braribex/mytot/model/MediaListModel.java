/*
 * Serializable carrier for a child's media list, with a start position and a Boolean load-complete
 * flag. Each constructor fills a different subset of fields and leaves the rest null.
 */
package com.braribex.mytot.model;

import com.braribex.mytot.model.media.MediaModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class MediaListModel implements Serializable {
    private Integer childID;
    private ArrayList<MediaModel> mediaModels;
    private Integer startListPosition;
    /**
     * Boolean, so null means not reported; unboxing it in a condition would throw
     * NullPointerException.
     */
    private Boolean loadComplete;

    public MediaListModel(){
        super();
    }

    /**
     * The only constructor that sets startListPosition; otherwise it stays null until
     * setStartListPosition.
     */
    public MediaListModel(Integer childID, Integer startListPosition) {
        this.childID = childID;
        this.startListPosition = startListPosition;
    }

    public MediaListModel(Integer childID, DateTime firstListServerResponseTime) {
        this.childID = childID;
    }

    /**
     * Sets the list, the child and the flag, leaving startListPosition null.
     */
    public MediaListModel(ArrayList<MediaModel> mediaModels, Integer childID, DateTime dateTime, Boolean loadComplete) {
        this.mediaModels = mediaModels;
        this.childID = childID;
        this.loadComplete = loadComplete;
    }

    public ArrayList<MediaModel> getMediaModels() {
        return mediaModels;
    }

    public void setMediaModels(ArrayList<MediaModel> mediaModels) {
        this.mediaModels = mediaModels;
    }

    public Integer getChildID() {
        return childID;
    }

    public void setChildID(Integer childID) {
        this.childID = childID;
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
