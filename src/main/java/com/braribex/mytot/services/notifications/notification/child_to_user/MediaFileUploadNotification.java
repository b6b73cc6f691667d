/*
 * Builds and shows a notification when media files are uploaded for a child, but only if the
 * user's preference for the sender's family relation is on. The constructor reads the relation
 * from the payload, picks one of three preference keys, and only then calls init. init turns the
 * payload into a model, writes a message from the photo and video counts, and attaches an intent
 * that opens the full-screen media feed for that child.
 */
package com.braribex.mytot.services.notifications.notification.child_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.model.notifications.child_to_user.MediaFileUploadNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUploadNotification extends MyTotNotification {

    public MediaFileUploadNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        try {
            // getString throws JSONException if the key is absent; the catch below prints the
            // stack trace and no notification is shown.
            FamilyRelationType familyRelationType = FamilyRelationType.valueOf(data.getString("family_relation_type"));
            // Each relation type is controlled by its own notification preference
            int prefKey = R.string.preferences_new_media_from_friend_notification;
            // MOM and DAD share the spouse key and OTHER uses the family key; any other relation
            // keeps the friend key set above.
            switch (familyRelationType) {
                case MOM:
                case DAD:
                    prefKey = R.string.preferences_new_media_from_spouse_notification;
                    break;
                case OTHER:
                    prefKey = R.string.preferences_new_media_from_family_notification;
                    break;
            }
            // True is passed as the fallback, so a preference that was never set lets the
            // notification through.
            if (mPreferences.getBoolean(context.getString(prefKey), true))
                init(data, createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(JSONObject data, long createdAt) {
        MediaFileUploadNotificationModel model = new MediaFileUploadNotificationModel(data);
        String message = appNotificationTextConverter.getUploadedMediaStr(model.getPhotoCount(), model.getVideoCount());
        Intent intent = new Intent(mContext, FullScreenMediaFeedActivity.class);
        intent.putExtra("child_key", model.getChildModel());
        intent.putExtra("full_screen_media_file_reason_key", FullScreenReason.APP_NOTIFICATION);
        int notificationId = model.getId();
        // An id of zero leaves the extra off, so the intent carries only the child and reason
        // extras; the id is still passed to the display call below.
        if (notificationId != 0)
            intent.putExtra("notification_id_key", notificationId);
        showNotificationMessage(notificationId, message, createdAt, intent, model.getChildModel());
    }
}
