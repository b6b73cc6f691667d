/*
 * Shows a notification when a note is added to media uploaded for a child, gated by the same
 * per-relation preference choice as media file uploads. The constructor maps the sender's relation
 * to a preference key and calls init only when that preference is on. init parses the payload into
 * a model, builds the message text and an intent into the full-screen media feed for the child,
 * then hands both to the shared display method.
 */
package com.braribex.mytot.services.notifications.notification.child_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenReason;
import com.braribex.mytot.model.notifications.child_to_user.MediaNoteUploadNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaNoteUploadNotification extends MyTotNotification {

    public MediaNoteUploadNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        try {
            // A missing relation key throws JSONException, which is caught below, so nothing is
            // shown.
            FamilyRelationType familyRelationType = FamilyRelationType.valueOf(data.getString("family_relation_type"));
            // Each relation type is controlled by its own notification preference
            int prefKey = R.string.preferences_new_media_from_friend_notification;
            switch (familyRelationType) {
                case MOM:
                case DAD:
                    prefKey = R.string.preferences_new_media_from_spouse_notification;
                    break;
                case OTHER:
                    prefKey = R.string.preferences_new_media_from_family_notification;
                    break;
            }
            // True is the fallback value, so an unset preference allows the notification.
            if (mPreferences.getBoolean(context.getString(prefKey), true))
                init(data, createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(JSONObject data, long createdAt) {
        MediaNoteUploadNotificationModel model = new MediaNoteUploadNotificationModel(data);
        String message = mContext.getString(R.string.notification_media_upload_text);
        // The space is added before checking for a note, so a null note leaves the upload text
        // with a trailing space.
        message += " ";
        String noteText = model.getNoteModel().getNoteText();
        // With a note such as First steps, the message becomes the upload text, a space, the
        // new-note label, a space, then "First steps" in double quotes.
        if (noteText != null)
            message += mContext.getString(R.string.new_note_notification) + " \"" + noteText + "\"";
        Intent intent = new Intent(mContext, FullScreenMediaFeedActivity.class);
        intent.putExtra("child_key", model.getChildModel());
        intent.putExtra("full_screen_media_file_reason_key", FullScreenReason.APP_NOTIFICATION);
        int notificationId = model.getId();
        // Zero means no id extra is added; the intent still opens the feed for the child.
        if (notificationId != 0)
            intent.putExtra("notification_id_key", notificationId);
        showNotificationMessage(notificationId, message, createdAt, intent, model.getChildModel());
    }
}
