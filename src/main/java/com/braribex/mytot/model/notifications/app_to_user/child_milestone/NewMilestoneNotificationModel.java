/*
 * Builds a notification that a child reached a milestone, either from explicit values or from a
 * JSON object. The JSON constructor first passes the object to the parent. It then fills a new
 * ChildModel from the child_* keys and reads the milestone name from child_milestone_name. Absent
 * keys are skipped, so those child fields keep ChildModel's defaults and milestoneName stays null.
 */
package com.braribex.mytot.model.notifications.app_to_user.child_milestone;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMilestoneNotificationModel extends AppToUserNotificationModel implements Serializable {
    private ChildModel childModel;
    private String milestoneName;

    public NewMilestoneNotificationModel(Integer id, String notificationType, DateTime creationTime, AppSystemUserModel initiatorUser,
                                         ChildModel childModel, String milestoneName, Boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
        this.childModel = childModel;
        this.milestoneName = milestoneName;
    }

    public NewMilestoneNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        // The child is created before any key is read, so this constructor never leaves childModel
        // null, even when no child_* key is present.
        this.childModel = new ChildModel();
        try {
            // All reads share one try. If one throws, the keys after it are never read and the
            // values already set are kept. For example, a child_id of "abc" that getInt cannot
            // convert leaves the name, gender, avatar and milestone unset.
            if (notificationInfo.has("child_id"))
                childModel.setId(notificationInfo.getInt("child_id"));
            if (notificationInfo.has("child_name"))
                childModel.setName(notificationInfo.getString("child_name"));
            if (notificationInfo.has("child_gender"))
                childModel.setGender(notificationInfo.getString("child_gender"));
            if (notificationInfo.has("child_avatar_url"))
                childModel.setAvatarUrl(notificationInfo.getString("child_avatar_url"));
            if (notificationInfo.has("child_milestone_name"))
                milestoneName = notificationInfo.getString("child_milestone_name");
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

    public String getMilestoneName() {
        return milestoneName;
    }

    public void setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
    }
}
