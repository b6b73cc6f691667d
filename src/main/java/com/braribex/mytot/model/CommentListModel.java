/*
 * Holds comments for one media item, together with a start position in the list, a total comment
 * count and a server response time. Unlike the other list models it is not Serializable, so it
 * cannot be passed where a Serializable is required.
 */
package com.braribex.mytot.model;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CommentListModel {

    private Integer mediaID;
    private ArrayList<CommentModel> commentModels;
    /**
     * Kept as given; nothing here derives it or compares it.
     */
    private DateTime firstListServerResponseTime;
    private Integer startListPosition;
    /**
     * Held separately from commentModels; nothing here checks it against the list size.
     */
    private Integer totalCommentsCount;

    public CommentListModel(){
        super();
    }

    /**
     * Sets the identifying fields; commentModels and totalCommentsCount stay null until their
     * setters run.
     */
    public CommentListModel(Integer mediaID, DateTime firstListServerResponseTime, Integer startListPosition) {
        this.mediaID = mediaID;
        this.firstListServerResponseTime = firstListServerResponseTime;
        this.startListPosition = startListPosition;
    }

    public Integer getMediaID() {
        return mediaID;
    }

    public void setMediaID(Integer mediaID) {
        this.mediaID = mediaID;
    }

    public ArrayList<CommentModel> getCommentModels() {
        return commentModels;
    }

    public void setCommentModels(ArrayList<CommentModel> commentModels) {
        this.commentModels = commentModels;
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

    public Integer getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public void setTotalCommentsCount(Integer totalCommentsCount) {
        this.totalCommentsCount = totalCommentsCount;
    }
}
