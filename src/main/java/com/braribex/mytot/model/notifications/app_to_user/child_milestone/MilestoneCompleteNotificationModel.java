package com.braribex.mytot.model.notifications.app_to_user.child_milestone;

import com.braribex.mytot.model.AppSystemUserModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.notifications.app_to_user.AppToUserNotificationModel;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Notification that a child's milestone is complete. It carries the child and the milestone name
 * alongside the base notification fields.
 */
public class MilestoneCompleteNotificationModel extends AppToUserNotificationModel implements Serializable {
    private ChildModel childModel;
    private String milestoneName;

    public MilestoneCompleteNotificationModel(Integer id, String notificationType, DateTime creationDate, AppSystemUserModel appSystemUserModel, Boolean viewedState) {
        super(id, notificationType, creationDate, appSystemUserModel, viewedState);
    }

    public ChildModel getChildModel() {
        return childModel;
    }

    public String getMilestoneName() {
        return milestoneName;
    }
}
