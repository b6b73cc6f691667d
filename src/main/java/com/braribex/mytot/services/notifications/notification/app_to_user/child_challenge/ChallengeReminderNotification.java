/*
 * Reminds the user about a child's challenge. After the system-messages preference check, init
 * parses the body, reads the child's name and a day count, and has appNotificationTextConverter
 * combine them into the message. The intent comes from the inherited getDefaultNotificationIntent
 * rather than from a dedicated full-screen activity.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user.child_challenge;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.ChallengeReminderNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class ChallengeReminderNotification extends MyTotNotification {
    public ChallengeReminderNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        ChallengeReminderNotificationModel notificationModel = new ChallengeReminderNotificationModel(notificationBodyObject);
        // getChildModel() is dereferenced directly, so the parsed body must include a child;
        // otherwise this line throws a NullPointerException before anything is shown.
        String childName = notificationModel.getChildModel().getName();
        String msgText = appNotificationTextConverter.getChildChallengeReminderStr(childName, notificationModel.getDayCount());

        // No extra is added to this intent, so the parsed model is not passed on.
        Intent intent = getDefaultNotificationIntent();

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
