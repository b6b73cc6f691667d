/*
 * Reminds the user to upload media, with text that depends on a day count from the payload. The
 * constructor checks the system-messages preference. init parses a
 * MediaUploadReminderNotificationModel, formats the message through getMediaUploadReminderStr, and
 * prepares an intent for MediaUploadReminderNotificationActivity that holds the model.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.full_screen_view.MediaUploadReminderNotificationActivity;
import com.braribex.mytot.model.notifications.app_to_user.MediaUploadReminderNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class MediaUploadReminderNotification extends MyTotNotification {
    public MediaUploadReminderNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        MediaUploadReminderNotificationModel notificationModel = new MediaUploadReminderNotificationModel(notificationBodyObject);
        // The day count is passed through unchanged, and the converter decides how it is phrased.
        String msgText = appNotificationTextConverter.getMediaUploadReminderStr(notificationModel.getDayCount());

        Intent intent = new Intent(mContext, MediaUploadReminderNotificationActivity.class);
        // The key matches the one used by the other full-screen notification classes in this
        // package.
        intent.putExtra("full_screen_notification_data_key", notificationModel);

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
