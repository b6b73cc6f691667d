/*
 * Notifies the user about storage earned through an invitation. Gated by the system-messages
 * preference, init parses the body and builds the message from both the storage size and the
 * invited user's name. It then shows the message with the default intent.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user.storage;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.storage.InvitationStorageNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class InvitationStorageNotification extends MyTotNotification {
    public InvitationStorageNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        InvitationStorageNotificationModel notificationModel = new InvitationStorageNotificationModel(notificationBodyObject);
        // getInvitedUser() is dereferenced, so the payload must name an invited user for the text
        // to be built.
        String msgText = appNotificationTextConverter.getInvitationStorageStr(notificationModel.getStorageSize(), notificationModel.getInvitedUser().getName());

        Intent intent = getDefaultNotificationIntent();

        // The sender passed here is the model's app system user, not the invited user named in the
        // text.
        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
