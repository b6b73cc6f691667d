/*
 * Announces a new app version. When the system-messages preference is on or unset, init parses the
 * body into a NewAppVersionNotificationModel and builds the message from its version value through
 * appNotificationTextConverter. It hands that text to showNotificationMessage, together with an
 * intent that holds the model for NewAppVersionNotificationActivity.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.full_screen_view.NewAppVersionNotificationActivity;
import com.braribex.mytot.model.notifications.app_to_user.NewAppVersionNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class NewAppVersionNotification extends MyTotNotification {
    public NewAppVersionNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        if (mPreferences.getBoolean(context.getString(R.string.preferences_system_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        NewAppVersionNotificationModel notificationModel = new NewAppVersionNotificationModel(notificationBodyObject);
        // The version value from the payload is only inserted into the converter's text here; it
        // is not compared with the installed version.
        String msgText = appNotificationTextConverter.getNewAppVersionStr(notificationModel.getAppVersion());

        Intent intent = new Intent(mContext, NewAppVersionNotificationActivity.class);
        intent.putExtra("full_screen_notification_data_key", notificationModel);

        // Nothing is returned: the notification is shown as a side effect of the constructor call.
        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
