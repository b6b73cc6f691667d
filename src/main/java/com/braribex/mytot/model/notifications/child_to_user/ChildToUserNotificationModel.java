/*
 * Base for notifications about a child, adding one ChildModel to the shared NotificationModel
 * fields. Its JSON constructor passes the object to the parent. It then builds the child from the
 * child_id, child_name, child_gender and child_avatar_url keys, skipping any that are absent.
 */
package com.braribex.mytot.model.notifications.child_to_user;

import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.notifications.NotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildToUserNotificationModel extends NotificationModel implements Serializable {
    private ChildModel childModel;

    public ChildToUserNotificationModel(Integer id, String notificationType, DateTime creationTime, ChildModel childModel, boolean read) {
        super(id, notificationType, creationTime, read);
        this.childModel = childModel;
    }

    public ChildToUserNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        // Built before reading, so subclasses that call super(notificationInfo) get a non-null
        // child even from an object with no child_* keys. A read that throws, such as a
        // non-numeric child_id, leaves the remaining keys unread.
        this.childModel = new ChildModel();
        try {
            if (notificationInfo.has("child_id"))
                childModel.setId(notificationInfo.getInt("child_id"));
            if (notificationInfo.has("child_name"))
                childModel.setName(notificationInfo.getString("child_name"));
            if (notificationInfo.has("child_gender"))
                childModel.setGender(notificationInfo.getString("child_gender"));
            if (notificationInfo.has("child_avatar_url"))
                childModel.setAvatarUrl(notificationInfo.getString("child_avatar_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public void setChildModel(ChildModel childModel) {
        this.childModel = childModel;
    }
}
