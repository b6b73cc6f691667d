/*
 * Shows a notification inviting the user to connect with a relative. After the system-messages
 * preference check, init parses the body and has appNotificationTextConverter build a sentence
 * from the user relation. It sends that text with an intent that carries the whole model to
 * InviteRelativeNotificationActivity.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.full_screen_view.InviteRelativeNotificationActivity;
import com.braribex.mytot.model.notifications.app_to_user.InviteRelativeNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class InviteRelativeNotification extends MyTotNotification {

    public InviteRelativeNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        // Uses the system-messages switch, not the information-messages one, and treats an unset
        // value as on.
        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        InviteRelativeNotificationModel notificationModel = new InviteRelativeNotificationModel(notificationBodyObject);
        // Unlike the info notifications, this text is not taken from the payload but built locally
        // from the relation value.
        String msgText = appNotificationTextConverter.getInviteRelativeStr(notificationModel.getUserRelation());

        Intent intent = new Intent(mContext, InviteRelativeNotificationActivity.class);
        intent.putExtra("full_screen_notification_data_key", notificationModel);

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
