/*
 * Tells the user that a child reached a new milestone. The flow mirrors the challenge-result
 * notification: check the system-messages preference, parse the body, build the text from the
 * child's name through getNewChildMilestoneStr, and show it with the default intent.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user.child_milestone;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.NewMilestoneNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class NewMilestoneNotification extends MyTotNotification {
    public NewMilestoneNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        NewMilestoneNotificationModel notificationModel = new NewMilestoneNotificationModel(notificationBodyObject);
        // A body without a child model fails here, before anything is shown.
        String childName = notificationModel.getChildModel().getName();
        String msgText = appNotificationTextConverter.getNewChildMilestoneStr(childName);

        Intent intent = getDefaultNotificationIntent();

        // The id and the sender model come from the parsed payload; the timestamp is the
        // constructor argument.
        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
