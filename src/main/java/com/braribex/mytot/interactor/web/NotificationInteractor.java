/*
 * Builds each notification endpoint URL by appending a path string resource to the release base
 * URL and sends it through the inherited jsonRequest, together with a request model or null and
 * the class the response is parsed into. Results reach the caller's ResultObjectListener. The
 * stored context is used to resolve string resources and is handed to jsonRequest, and no call
 * order between the methods is needed.
 */
package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.notifications.NotificationListModel;
import com.braribex.mytot.model.notifications.NotificationModel;

import org.joda.time.DateTime;

public class NotificationInteractor<T> extends Interactor {

    private Context context;

    public NotificationInteractor(Context context) {
        this.context = context;
    }

    /**
     * The notification id is formatted into the URL path and the body is null, so the URL alone
     * identifies the notification.
     */
    public void getNotificationData(int notificationId, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getNotificationDataUrl = context.getString(R.string.get_notification_data_url, notificationId);
        String url = baseUrl.concat(getNotificationDataUrl);

        jsonRequest(context, url, null, NotificationModel.class, listener);
    }

    /**
     * The URL carries no parameters, so the paging values, the last creation time and the page
     * size, travel in the request body.
     */
    public void getUserNotifications(DateTime lastNotificationCreationDateTime, int numNotificationsPage, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getUserNotificationsUrl = context.getString(R.string.get_user_notifications_url);
        String url = baseUrl.concat(getUserNotificationsUrl);

        NotificationListModel notificationListModel = new NotificationListModel(lastNotificationCreationDateTime, numNotificationsPage);

        jsonRequest(context, url, notificationListModel, NotificationListModel.class, listener);
    }

    /**
     * Uses its own URL resource, and its model is built from the timestamp alone, with no page
     * size.
     */
    public void getUserNewNotifications(DateTime lastNotificationCreationDateTime, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getUserNewNotificationsUrl = context.getString(R.string.get_user_new_notifications_url);
        String url = baseUrl.concat(getUserNewNotificationsUrl);

        NotificationListModel notificationListModel = new NotificationListModel(lastNotificationCreationDateTime);

        jsonRequest(context, url, notificationListModel, NotificationListModel.class, listener);
    }

    /**
     * The reaction is a boxed Boolean and may be null; it travels in the body next to the
     * notification id, since this URL takes no id.
     */
    public void updateUserNotificationReaction(int notificationId, Boolean reaction, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String updateUserNotificationReactionUrl = context.getString(R.string.update_user_notification_reaction_url);
        String url = baseUrl.concat(updateUserNotificationReactionUrl);

        NotificationModel notificationModel = new NotificationModel(notificationId, reaction);

        jsonRequest(context, url, notificationModel, NotificationModel.class, listener);
    }
}
