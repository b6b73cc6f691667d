/*
 * A user-to-user notification for a deleted relation that carries no data of its own. Both
 * constructors only forward to UserToUserNotificationModel, so the JSON form holds just the
 * parent's fields and the initiator user.
 */
package com.braribex.mytot.model.notifications.user_to_user;

import com.braribex.mytot.model.UserModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class RelationDeleteNotificationModel extends UserToUserNotificationModel implements Serializable {
    public RelationDeleteNotificationModel(Integer id, String notificationType, DateTime creationTime, UserModel initiatorUser,
                                           boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
    }

    public RelationDeleteNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
    }
}
