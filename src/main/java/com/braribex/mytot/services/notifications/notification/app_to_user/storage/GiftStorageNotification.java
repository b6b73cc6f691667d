/*
 * Notifies the user about a storage gift. When the system-messages preference allows it, init
 * parses a GiftStorageNotificationModel and turns its storage size into the message through
 * appNotificationTextConverter. It then shows the message with the default intent.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user.storage;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.model.notifications.app_to_user.storage.GiftStorageNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class GiftStorageNotification extends MyTotNotification {
    public GiftStorageNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        GiftStorageNotificationModel notificationModel = new GiftStorageNotificationModel(notificationBodyObject);
        // The storage size is passed on as the model returns it, and any unit formatting is left
        // to the converter.
        String msgText = appNotificationTextConverter.getGiftStorageStr(notificationModel.getStorageSize());

        // No extra is attached, so the model is used only inside this method.
        Intent intent = getDefaultNotificationIntent();

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
