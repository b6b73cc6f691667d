/*
 * Tells the user that a child has a new challenge result. init runs only when the system-messages
 * preference is on or unset. It parses the body, builds the message from the child's name alone
 * and shows it with the base class's default intent.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user.child_challenge;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.NewChallengeResultNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class NewChallengeResultNotification extends MyTotNotification {
    public NewChallengeResultNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        NewChallengeResultNotificationModel notificationModel = new NewChallengeResultNotificationModel(notificationBodyObject);
        // Requires a child in the payload; the name is the only model detail used in the text.
        String childName = notificationModel.getChildModel().getName();
        String msgText = appNotificationTextConverter.getNewChildChallengeResultStr(childName);

        // Unlike the full-screen notification types, the parsed model is not put into the intent.
        Intent intent = getDefaultNotificationIntent();

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
