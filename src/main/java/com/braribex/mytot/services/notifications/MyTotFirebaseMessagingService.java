/*
 * Receives Firebase Cloud Messaging traffic and uploads new tokens to the backend while the user
 * is logged in. It also turns incoming data messages into on-device notifications.
 * onMessageReceived drops a message when the user is logged out, when the data map is empty, or
 * when the message names a different target user. Otherwise it converts the data to JSON and
 * passes it to handleDataMessage, which picks a notification class by the tag field. Failures
 * while parsing or dispatching are printed and swallowed, so a bad message does not crash the
 * service.
 */
package com.braribex.mytot.services.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.utils.NotificationType;
import com.braribex.mytot.services.notifications.notification.app_to_user.InfoImageNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.InfoTextNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.InviteRelativeNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.MediaUploadReminderNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.NewAppVersionNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.child_challenge.ChallengeReminderNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.child_challenge.NewChallengeResultNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.child_milestone.NewMilestoneNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.storage.GiftStorageNotification;
import com.braribex.mytot.services.notifications.notification.app_to_user.storage.InvitationStorageNotification;
import com.braribex.mytot.services.notifications.notification.child_to_user.MediaFileUploadNotification;
import com.braribex.mytot.services.notifications.notification.child_to_user.MediaNoteUploadNotification;
import com.braribex.mytot.services.notifications.notification.user_to_user.CommentNotification;
import com.braribex.mytot.services.notifications.notification.user_to_user.RelationAcceptNotification;
import com.braribex.mytot.services.notifications.notification.user_to_user.RelationDeleteNotification;
import com.braribex.mytot.services.notifications.notification.user_to_user.RelationRequestNotification;

import org.json.JSONObject;

public class MyTotFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when Firebase issues a new registration token. The token is uploaded only if the
     * login flag in the app's named preferences file is set.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean(getString(R.string.preferences_is_logged_in), false)) {
            saveNotificationToken(refreshedToken);
        }
    }

    /**
     * Sends the token without waiting for the result; both Volley callbacks are empty, so the
     * caller never learns whether the backend stored it.
     */
    private void saveNotificationToken(String token) {
        UserInteractor userInteractor = new UserInteractor();
        userInteractor.updateNotificationToken(getApplicationContext(), token, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
        // This check comes first: while logged out, every incoming message is ignored, including
        // otherwise valid ones.
        if(!sharedPreferences.getBoolean(getString(R.string.preferences_is_logged_in), false)) {
            return;
        }

        if (remoteMessage == null)
            return;

        // Only data messages are processed; when the data map is empty, nothing is shown.
        if (remoteMessage.getData().size() > 0) {
            try {
                // The String-to-String data map becomes a flat JSONObject, so every value, numbers
                // included, reaches the handlers as a string.
                JSONObject data = new JSONObject(remoteMessage.getData());
                // A message without target_username goes through on any logged-in device. When the
                // field is present, it must equal the username cached in MyTotApp; for example, a
                // message for "user1" that arrives while "user2" is signed in is dropped.
                if(data.has("target_username")){
                    sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
                    if (!data.getString("target_username").equals(((MyTotApp) getApplication()).getCachedUsername())){
                        return;
                    }
                }
                // Firebase's sent time, in epoch milliseconds, becomes the notification's
                // timestamp.
                handleDataMessage(data, remoteMessage.getSentTime());
            }
            catch(Exception e) {
                System.out.print(e);
            }
        }
    }

    /**
     * Maps the payload's tag to a NotificationType constant and constructs the matching
     * notification class with the app context, the JSON and the sent time.
     */
    private void handleDataMessage(JSONObject json, long sendTimestamp) {
        try {
            // A missing tag throws JSONException. A tag that is not an exact, case-sensitive
            // constant name makes valueOf throw IllegalArgumentException. Both cases end in the
            // catch below with nothing shown.
            String tag = json.getString("tag");
            Context context = getApplicationContext();
            // Each case only constructs an object and keeps no reference to it, so whatever a
            // handler does must start in its constructor. A constant with no case here is silently
            // ignored.
            switch (NotificationType.valueOf(tag)) {
                case COMMENT:
                    new CommentNotification(context, json, sendTimestamp);
                    break;
                case RELATION_REQUEST:
                    new RelationRequestNotification(context, json, sendTimestamp);
                    break;
                case RELATION_ACCEPT:
                    new RelationAcceptNotification(context, json, sendTimestamp);
                    break;
                case RELATION_DELETE:
                    new RelationDeleteNotification(context, json, sendTimestamp);
                    break;
                case NEW_MEDIA_FILE:
                    new MediaFileUploadNotification(context, json, sendTimestamp);
                    break;
                case NEW_MEDIA_NOTE:
                    new MediaNoteUploadNotification(context, json, sendTimestamp);
                    break;
                case INVITE_RELATIVE:
                    new InviteRelativeNotification(context, json, sendTimestamp);
                    break;
                case MEDIA_UPLOAD_REMINDER:
                    new MediaUploadReminderNotification(context, json, sendTimestamp);
                    break;
                case TEXT_INFORMATION:
                    new InfoTextNotification(context, json, sendTimestamp);
                    break;
                case IMAGE_INFORMATION:
                    new InfoImageNotification(context, json, sendTimestamp);
                    break;
                case NEW_APP_VERSION:
                    new NewAppVersionNotification(context, json, sendTimestamp);
                    break;
                case INVITATION_STORAGE:
                    new InvitationStorageNotification(context, json, sendTimestamp);
                    break;
                case GIFT_STORAGE:
                    new GiftStorageNotification(context, json, sendTimestamp);
                    break;
                case NEW_CHILD_MILESTONE:
                    new NewMilestoneNotification(context, json, sendTimestamp);
                    break;
                case CHILD_CHALLENGE_REMINDER:
                    new ChallengeReminderNotification(context, json, sendTimestamp);
                    break;
                case NEW_CHILD_CHALLENGE_RESULT:
                    new NewChallengeResultNotification(context, json, sendTimestamp);
                    break;
            }
        }
        catch(Exception e) {
            // Errors are printed and not rethrown, so the catch in onMessageReceived never sees
            // them.
            System.out.print(e);
        }
    }
}
