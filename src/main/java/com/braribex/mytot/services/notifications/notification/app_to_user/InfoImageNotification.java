/*
 * Turns a pushed JSON body into an informational notification that carries an image. The
 * constructor checks a user preference and calls init only when it allows. init parses the body
 * into a model, uses the model's text as the message and passes everything to the inherited
 * showNotificationMessage.
 */
package com.braribex.mytot.services.notifications.notification.app_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoImageNotificationActivity;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

/**
 * Shows an information notification whose tap opens the image view with the parsed model.
 */
public class InfoImageNotification extends MyTotNotification {
    public InfoImageNotification(Context context, JSONObject notificationBodyObject, long timestamp) {
        super(context);

        // A missing preference counts as enabled because the default is true. When the preference
        // is off, init is skipped, so nothing is parsed or shown.
        if (mPreferences.getBoolean(context.getString(R.string.preferences_information_messages_notification), true)) {
            init(notificationBodyObject, timestamp);
        }
    }

    private void init(JSONObject notificationBodyObject, long timestamp) {
        InfoImageNotificationModel notificationModel = new InfoImageNotificationModel(notificationBodyObject);
        String msgText = notificationModel.getText();

        Intent intent = new Intent(mContext, InfoImageNotificationActivity.class);
        // Passing the model as an extra requires it to be Serializable or Parcelable, and the
        // receiving activity can only get it back under this exact key.
        intent.putExtra("full_screen_notification_data_key", notificationModel);

        showNotificationMessage(notificationModel.getId(), msgText, timestamp, intent, notificationModel.getAppSystemUserModel());
    }
}
