/*
 * Holds one page of notifications together with the server time of the first list response, a
 * start position and a completion flag. Every field is an object or boxed type, so any field not
 * given to the chosen constructor or set later stays null. The list is kept by reference and is
 * never copied.
 */
package com.braribex.mytot.model.notifications;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class NotificationListModel implements Serializable {

    private ArrayList<NotificationModel> notificationModels;
    private DateTime firstListServerResponseTime;
    private Integer startListPosition;
    /**
     * Stays null until it is set, except on the list constructor, which boxes its primitive
     * argument and so always gives a non-null value.
     */
    private Boolean loadComplete;

    public NotificationListModel(){}
    /**
     * The list and loadComplete stay null on this path.
     */
    public NotificationListModel(DateTime firstListServerResponseTime, Integer startListPosition){
        this.firstListServerResponseTime = firstListServerResponseTime;
        this.startListPosition = startListPosition;
    }

    /**
     * Only the response time is set; the list, start position and completion flag all stay null.
     */
    public NotificationListModel(DateTime firstListServerResponseTime){
        this.firstListServerResponseTime = firstListServerResponseTime;
    }

    /**
     * Stores the given list reference as it is, with no copy. startListPosition stays null on this
     * path.
     */
    public NotificationListModel(ArrayList<NotificationModel> notificationModels, DateTime firstListServerResponseTime, boolean loadComplete) {
        this.notificationModels = notificationModels;
        this.firstListServerResponseTime = firstListServerResponseTime;
        this.loadComplete = loadComplete;
    }

    public ArrayList<NotificationModel> getNotificationModels() {
        return notificationModels;
    }

    public void setNotificationModels(ArrayList<NotificationModel> notificationModels) {
        this.notificationModels = notificationModels;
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
