/*
 * Hands FCM-style data messages to MyTotFirebaseMessagingService and checks what the notification
 * manager holds under each notification_id. Each test signs up first, sends pushes through push(),
 * which builds the message from key and value pairs and runs the service on its own thread, then
 * reads the posted notification's text, title and tap intent. One test shows that filtered pushes
 * leave nothing posted, another sends two tap intents, and the last follows a new messaging token
 * to the user's record on the server.
 */
package com.braribex.mytot.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoImageNotificationActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.InfoTextNotificationActivity;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushes per tag, as FCM hands them to the service, and the token refresh. */
public class MyTotFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Avatar URLs are built on the release base URL resource.
     */
    private String base() {
        return app.getString(R.string.base_url_release);
    }

    private MyTotFirebaseMessagingService service() {
        // Only create() is run, and each push gets a new service.
        return Robolectric.buildService(MyTotFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a data message on a worker thread, as FCM does, and waits for it. */
    private void push(String... keysAndValues) {
        // Arguments are read in pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
        MyTotFirebaseMessagingService service = service();
        // onMessageReceived runs off the main thread as under FCM; idleUntil waits until that
        // thread has ended, so the notification is posted before any check.
        Thread thread = new Thread(() -> service.onMessageReceived(message));
        thread.start();
        idleUntil(() -> !thread.isAlive());
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing was posted under that id, which the filter test relies on.
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent tap(Notification notification) {
        // The intent the notification's pending intent would launch when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aCommentWithSpacesAndAnAvatarUrlIsPostedAndOpensItsMedia() {
        signUp("push-comment@example.com", "secret1");
        // The comment mixes commas, braces, a colon and an equals sign; it must arrive unchanged,
        // in quotes, after the new-comment text.
        push("tag", "COMMENT", "notification_id", "7001", "target_username", "push-comment@example.com",
                "initiator_username", "granny@example.com", "initiator_first_name", "Anna Maria",
                "initiator_last_name", "Smith", "initiator_avatar_url", base() + "/notification_image/system/team.png",
                "media_type", "PHOTO", "comment_text", "So sweet, {really}: look = love!");

        Notification notification = posted(7001);
        assertEquals(app.getString(R.string.notification_new_comment_text) + " \"So sweet, {really}: look = love!\"",
                text(notification));
        // The title joins first and last name with a space and keeps the space inside "Anna
        // Maria".
        assertEquals("Anna Maria Smith", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent intent = tap(notification);
        assertEquals(FullScreenMediaFeedActivity.class.getName(), intent.getComponent().getClassName());
        // The tap intent carries the notification id under notification_id_key.
        assertEquals(7001, intent.getIntExtra("notification_id_key", 0));

        // A media type this version does not know still posts the comment.
        push("tag", "COMMENT", "notification_id", "7011", "initiator_username", "granny@example.com",
                "media_type", "photo", "comment_text", "Lovely");
        // This push also has no target_username, so a missing target does not stop it being
        // posted.
        assertEquals(app.getString(R.string.notification_new_comment_text) + " \"Lovely\"", text(posted(7011)));
    }

    @Test
    public void anImagePushOpensTheImageScreenWithItsImageAndText() {
        signUp("push-image@example.com", "secret1");
        // notification_image_url is a bare file name, and the model keeps it as given.
        push("tag", "IMAGE_INFORMATION", "notification_id", "7002", "app_system_user_id", "1",
                "app_system_user_name", "The app team", "app_system_user_avatar_url", base() + "/notification_image/system/team.png",
                "notification_text", "A new look, see it!", "notification_image_url", "summer.png");

        Intent intent = tap(posted(7002));
        InfoImageNotificationModel model = (InfoImageNotificationModel) intent.getSerializableExtra("full_screen_notification_data_key");
        assertEquals("summer.png", model.getImageUrl());
        // Building the screen from the tap intent shows that its extras are enough to display the
        // text and sender name.
        InfoImageNotificationActivity screen = Robolectric.buildActivity(InfoImageNotificationActivity.class, intent).setup().get();
        assertEquals("A new look, see it!", ((TextView) screen.findViewById(R.id.notification_text)).getText().toString());
        assertEquals("The app team", ((TextView) screen.findViewById(R.id.app_user_name)).getText().toString());
    }

    @Test
    public void theChildMilestoneAndChallengePushesArePosted() {
        signUp("push-child@example.com", "secret1");
        // Fields shared by the three child pushes; concat appends each push's own tag, id and
        // values.
        String[] child = {"app_system_user_id", "1", "app_system_user_name", "The app team",
                "child_id", "12", "child_name", "Mia Rose", "child_gender", "GIRL"};
        push(concat(child, "tag", "NEW_CHILD_MILESTONE", "notification_id", "7003", "child_milestone_name", "First steps"));
        // day_count arrives as the string "3", and the expected text uses the number 3.
        push(concat(child, "tag", "CHILD_CHALLENGE_REMINDER", "notification_id", "7004", "day_count", "3"));
        push(concat(child, "tag", "NEW_CHILD_CHALLENGE_RESULT", "notification_id", "7005"));

        // Expected texts come from AppNotificationTextConverter with the same name and count, so
        // the test checks the inputs rather than the wording.
        AppNotificationTextConverter converter = new AppNotificationTextConverter(app);
        assertEquals(converter.getNewChildMilestoneStr("Mia Rose"), text(posted(7003)));
        assertEquals(converter.getChildChallengeReminderStr("Mia Rose", 3), text(posted(7004)));
        assertEquals(converter.getNewChildChallengeResultStr("Mia Rose"), text(posted(7005)));
    }

    @Test
    public void pushesForAnotherUserSwitchedOffOrLoggedOutShowNothing() {
        signUp("push-filter@example.com", "secret1");
        String[] info = {"tag", "TEXT_INFORMATION", "app_system_user_name", "The app team", "notification_text", "Hi there"};
        // 7006 is addressed to another account.
        push(concat(info, "notification_id", "7006", "target_username", "someone-else@example.com"));
        // commit() writes at once, so the switch is off before 7007 is pushed; that push is
        // blocked by the switch alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preferences_information_messages_notification), false).commit();
        push(concat(info, "notification_id", "7007"));
        // Clearing the default preferences turns the switch back on, so 7008 is blocked only by
        // the logged-in flag set to false in the app's preference file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences(app.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.preferences_is_logged_in), false).commit();
        push(concat(info, "notification_id", "7008"));

        assertNull(posted(7006));
        assertNull(posted(7007));
        assertNull(posted(7008));
    }

    @Test
    public void twoPushesForTheSameScreenBothStillOpenIt() throws Exception {
        signUp("push-twice@example.com", "secret1");
        String[] info = {"tag", "TEXT_INFORMATION", "app_system_user_name", "The app team", "notification_text", "Hi there"};
        push(concat(info, "notification_id", "7009"));
        push(concat(info, "notification_id", "7010"));
        // Each notification's content intent is sent and must start InfoTextNotificationActivity,
        // so the second push left the first one's tap working.
        for (int id : new int[] {7009, 7010}) {
            posted(id).contentIntent.send();
            assertEquals(InfoTextNotificationActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aNewTokenReachesTheServerForTheLoggedInUser() throws Exception {
        String accessToken = signUp("push-token@example.com", "secret1").getAccessToken();
        // No message is involved; the service is handed a new token directly.
        service().onNewToken("fcm-token-1");

        // A one-slot array keeps the last server reply, since a lambda cannot assign a local
        // variable; /user is polled until the token shows up.
        String[] user = new String[1];
        idleUntil(() -> (user[0] = server("/user", accessToken, null)).contains("\"notificationToken\":\"fcm-token-1\""));
        // The same reply must belong to the signed-up account.
        assertTrue(user[0].contains("push-token@example.com"));
    }
    private static String[] concat(String[] first, String... more) {
        // copyOf pads the new slots with null and arraycopy fills them with the extra values; 6
        // plus 4 strings give 10.
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
