/*
 * Tests the full-screen notification activities against the stub server. Each test signs up a
 * fresh user and has the operator path raise one notification of a given type. It fetches that
 * notification back through NotificationInteractor and opens the matching activity with the model
 * in its intent. The test then compares the screen text with what AppNotificationTextConverter
 * builds from the same values. Where a button is clicked, it also checks the reaction the server
 * stored and what the activity started next. The token field is set by raise and read by call, so
 * call only works after a raise in the same test.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.helper.AppStoreLinkGenerator;
import com.braribex.mytot.interactor.web.NotificationInteractor;
import com.braribex.mytot.model.notifications.NotificationModel;
import com.braribex.mytot.model.utils.UserRelationType;


import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The full-screen notifications, opened with the model that the feed or a push hands them. */
public class FullScreenNotificationActivityTest extends AppTestBase {
    /**
     * Access token of the user that the latest raise signed up; each raise overwrites it, so
     * assertReaction reads the notification as its own user.
     */
    private String token;

    /** Sends a request to the stub server with the user's token and returns its JSON answer. */
    private JSONObject call(String path, String body) {
        try {
            // server comes from AppTestBase and answers with text; parsing it here lets every
            // helper work on a JSONObject.
            return new JSONObject(server(path, token, body));
        } catch (JSONException e) {
            // Turns a malformed answer into a test failure so callers need not declare
            // JSONException.
            throw new AssertionError(e);
        }
    }

    /** Raises an app-to-user notification for a new user and fetches it as the app does. */
    private NotificationModel raise(String username, String type, String fields) {
        token = signUp(username, "secret1").getAccessToken();
        // The body is built by concatenation, so fields must be empty or start with a comma:
        // ",\"dayCount\":3" yields
        // {"username":"…","notificationType":"MEDIA_UPLOAD_REMINDER","dayCount":3}; optInt gives 0
        // if the answer has no id.
        int id = call("/operator/notify", "{\"username\":\"" + username + "\",\"notificationType\":\"" + type + "\"" + fields + "}").optInt("id");
        // The interactor reports through a callback; await turns it into the returned model.
        return await(l -> new NotificationInteractor(app).getNotificationData(id, l));
    }

    private static <T extends Activity> T open(Class<T> screen, NotificationModel model) {
        // The model travels under the extra key that the feed also uses when it starts these
        // screens, as the feed test reads it back under the same key.
        Intent intent = new Intent().setClassName("com.braribex.mytot", screen.getName())
                .putExtra("full_screen_notification_data_key", model);
        // setup drives the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the server holds the user's reaction to the notification. */
    private void assertReaction(boolean expected, NotificationModel model) {
        // The click sends the reaction asynchronously, so this polls until the server has a
        // userReaction key at all.
        idleUntil(() -> call("/notification/" + model.getId(), null).has("userReaction"));
        // optBoolean gives false for a missing key, which is why the wait above is needed before a
        // false result means anything.
        assertEquals(expected, call("/notification/" + model.getId(), null).optBoolean("userReaction"));
    }

    private static String started(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Explicit intents yield the target class name, others their action; nothing started gives
        // a NullPointerException here.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void theInfoScreensShowTheirTexts() {
        NotificationModel info = raise("full-info@example.com", "TEXT_INFORMATION", ",\"text\":\"Tips for a rainy day\"");
        assertEquals("Tips for a rainy day", text(open(InfoTextNotificationActivity.class, info), R.id.notification_text));

        NotificationModel image = raise("full-image@example.com", "IMAGE_INFORMATION",
                ",\"text\":\"Our summer look\",\"imageUrl\":\"summer.png\"");
        InfoImageNotificationActivity screen = open(InfoImageNotificationActivity.class, image);
        assertEquals("Our summer look", text(screen, R.id.notification_text));
        assertEquals("The app team", text(screen, R.id.app_user_name));
    }

    @Test
    public void theUploadReminderSendsAYesAndOpensTheMainScreen() {
        NotificationModel reminder = raise("full-reminder@example.com", "MEDIA_UPLOAD_REMINDER", ",\"dayCount\":3");
        MediaUploadReminderNotificationActivity screen = open(MediaUploadReminderNotificationActivity.class, reminder);
        // The expected text is built from the same day count, 3, that was sent to the server.
        assertEquals(new AppNotificationTextConverter(app).getMediaUploadReminderStr(3), text(screen, R.id.notification_text));

        screen.findViewById(R.id.positive_btn).performClick();
        assertReaction(true, reminder);
        assertEquals(MainActivity.class.getName(), started(screen));
    }

    @Test
    public void theNewVersionScreenSendsAYesAndOpensTheStore() {
        NotificationModel version = raise("full-version@example.com", "NEW_APP_VERSION", ",\"appVersion\":32");
        NewAppVersionNotificationActivity screen = open(NewAppVersionNotificationActivity.class, version);
        assertEquals(new AppNotificationTextConverter(app).getNewAppVersionStr(32), text(screen, R.id.notification_text));

        screen.findViewById(R.id.positive_btn).performClick();
        assertReaction(true, version);
        Intent store = shadowOf(screen).getNextStartedActivity();
        // Skips any started intents before the store one, i.e. those whose action is not
        // ACTION_VIEW.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(screen).getNextStartedActivity();
        }
        // The store intent's data must equal the native link that AppStoreLinkGenerator builds for
        // this app.
        assertEquals(AppStoreLinkGenerator.generateNativeLink(app), store.getData());
    }

    @Test
    public void theInviteScreenSharesALinkOrSendsANo() {
        // Both invites use these fields; the expected text is built from userRelation (MOTHER),
        // not familyRelation.
        String fields = ",\"familyRelation\":\"OTHER\",\"userRelation\":\"MOTHER\"";
        NotificationModel invite = raise("full-invite@example.com", "INVITE_RELATIVE", fields);
        InviteRelativeNotificationActivity screen = open(InviteRelativeNotificationActivity.class, invite);
        assertEquals(new AppNotificationTextConverter(app).getInviteRelativeStr(UserRelationType.MOTHER),
                text(screen, R.id.notification_text));

        screen.findViewById(R.id.positive_btn).performClick();
        Intent[] chooser = new Intent[1];
        // A one-element array lets the lambda store the intent it polled, because a lambda can
        // only capture effectively final locals.
        idleUntil(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The started intent is a chooser that wraps the actual share intent under EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the prefix is compared: the invitation text followed by a space, with the link
        // after it left unchecked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_invitation_link_text) + " "));

        // A separate notification for a new user, so the negative reaction is stored apart from
        // the shared one above.
        NotificationModel declined = raise("full-invite-no@example.com", "INVITE_RELATIVE", fields);
        open(InviteRelativeNotificationActivity.class, declined).findViewById(R.id.negative_btn).performClick();
        assertReaction(false, declined);
    }
}
