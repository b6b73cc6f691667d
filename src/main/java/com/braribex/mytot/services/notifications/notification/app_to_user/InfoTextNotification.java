/*
 * Builds a notification for a text-only informational message from a pushed JSON body. The
 * constructor gates on the information-messages preference. init then parses an
 * InfoTextNotificationModel, takes its text as the message, and attaches the model to an intent
 * for InfoTextNotificationActivity before calling showNotificationMessage.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoTextNotificationActivity;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class InfoTextNotification extends MyTotNotification {
    public InfoTextNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        // Uses the same information-messages key as the image variant, so one setting controls
        // both, and an unset value counts as on.
        if (mPreferences.getBoolean(context.getString(R.string.preferences_information_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        InfoTextNotificationModel notificationModel = new InfoTextNotificationModel(notificationBodyObject);
        String msgText = notificationModel.getText();

        Intent intent = new Intent(mContext, InfoTextNotificationActivity.class);
        intent.putExtra("full_screen_notification_data_key", notificationModel);

        // The id and the sender model come from the parsed body, while the timestamp is the one
        // passed to the constructor.
        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
