/*
 * An app-to-user notification with no fields of its own. It has only the value constructor, so
 * unlike its siblings it cannot be built from a JSON object.
 */
package com.braribex.mytot.model.notifications.app_to_user;

import com.braribex.mytot.model.AppSystemUserModel;

import java.io.Serializable;

import org.joda.time.DateTime;

public class PollingNotificationModel extends AppToUserNotificationModel implements Serializable {

    public PollingNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, Boolean viewedState){
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);
    }
}
