/*
 * Base model for notifications, holding an id, a type name, a creation time, a viewed flag and a
 * reaction flag. Constructors or setters fill these fields. Subclasses use either the full
 * constructor or the JSON one, and the JSON one fills only the id.
 */
package com.braribex.mytot.model.notifications;

import com.braribex.mytot.model.utils.NotificationType;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel implements Serializable {

    private Integer id;
    /**
     * Kept as the raw string and turned into an enum only when read, so a bad name fails when the
     * getter is called, not at construction.
     */
    private String notificationType;
    private DateTime creationDate;
    private Boolean userReaction;
    private Boolean viewedState;

    public NotificationModel(Integer id, String notificationType, DateTime creationDate, Boolean viewedState){
        this.id = id;
        this.notificationType = notificationType;
        this.creationDate = creationDate;
        this.viewedState = viewedState;
    }

    /**
     * Sets only the id and the reaction; the type, date and viewed state stay null.
     */
    public NotificationModel(Integer id, Boolean userReaction){
        this.id = id;
        this.userReaction = userReaction;
    }

    /**
     * Reads only notification_id. A missing key leaves id null. If getInt cannot convert the
     * value, the exception is printed rather than thrown, and id also stays null.
     */
    public NotificationModel(JSONObject jsonObject){
        try {
            if (jsonObject.has("notification_id")) id = jsonObject.getInt("notification_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the string names no constant, and
     * NullPointerException when it is null, as it is after the JSON or reaction constructor.
     */
    public NotificationType getNotificationType() {
        return NotificationType.valueOf(notificationType);
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    public Boolean getUserReaction() {
        return userReaction;
    }

    public void setUserReaction(Boolean userReaction) {
        this.userReaction = userReaction;
    }

    public Boolean getViewedState() {
        return viewedState;
    }

    public void setViewedState(Boolean viewedState) {
        this.viewedState = viewedState;
    }
}
