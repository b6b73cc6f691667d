/*
 * Shows a notification about a new comment on a media item when the comments preference is on.
 * init adds the latest comment's text in quotes to a fixed message and builds an intent to the
 * full-screen media feed. The comment's initiating user is shown with the message, not a child.
 */
package com.braribex.mytot.services.notifications.notification.user_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class CommentNotification extends MyTotNotification {

    public CommentNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        // True is passed as the fallback, so an unset preference allows the notification.
        if (mPreferences.getBoolean(context.getString(R.string.preferences_comments_notification), true))
            init(data, createdAt);
    }

    private void init(JSONObject data, long createdAt) {
        CommentNotificationModel model = new CommentNotificationModel(data);
        String message = mContext.getString(R.string.notification_new_comment_text);
        String commentText = model.getMediaModel().getLastComment().getText();
        // Only a null text is skipped; an empty comment still adds a pair of empty quotes.
        if (commentText != null)
            message += " \"" + commentText + "\"";
        Intent intent = new Intent(mContext, FullScreenMediaFeedActivity.class);
        intent.putExtra("full_screen_media_file_reason_key", FullScreenReason.APP_NOTIFICATION);
        // The zero check goes through intValue, while the id object itself goes into the extra and
        // to the display call.
        if (model.getId().intValue() != 0)
            intent.putExtra("notification_id_key", model.getId());
        showNotificationMessage(model.getId(), message, createdAt, intent, model.getInitiatorUser());
    }
}
