/*
 * Base for notifications started by another user, adding the initiating UserModel to the common
 * NotificationModel fields. The JSON constructor sends the object to the parent. It then fills a
 * new UserModel from initiator_username, initiator_first_name, initiator_last_name and
 * initiator_avatar_url, each only when present.
 */
package com.braribex.mytot.model.notifications.user_to_user;

import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.notifications.NotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class UserToUserNotificationModel extends NotificationModel implements Serializable {
    private UserModel initiatorUser;

    public UserToUserNotificationModel(Integer id, String notificationType, DateTime creationTime, UserModel initiatorUser, boolean read) {
        super(id, notificationType, creationTime, read);
        this.initiatorUser = initiatorUser;
    }

    public UserToUserNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        // The user is created before parsing, so subclasses such as the comment and relation
        // models get a non-null initiator from JSON. A read that throws stops the remaining keys,
        // and the fields set before it stay.
        this.initiatorUser = new UserModel();
        try {
            if (notificationInfo.has("initiator_username"))
                initiatorUser.setUsername(notificationInfo.getString("initiator_username"));
            if (notificationInfo.has("initiator_first_name"))
                initiatorUser.setFirstName(notificationInfo.getString("initiator_first_name"));
            if (notificationInfo.has("initiator_last_name"))
                initiatorUser.setLastName(notificationInfo.getString("initiator_last_name"));
            if (notificationInfo.has("initiator_avatar_url"))
                initiatorUser.setAvatarUrl(notificationInfo.getString("initiator_avatar_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserModel getInitiatorUser() {
        return initiatorUser;
    }

    public void setInitiatorUser(UserModel initiatorUser) {
        this.initiatorUser = initiatorUser;
    }
}
