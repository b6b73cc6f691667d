/*
 * Tests the settings screens reached from the app menu: the e-mail change behind the profile
 * button, and the password and notification switches behind the settings entry. open records the
 * intent MainActivity started, so a test can hand the settings result back and check the menu's
 * name field. Changes are checked three ways: the app's cache and stored token, the server's /user
 * answer through serverGet, and fresh log-ins through logIn, which turns the interactor's callback
 * into a Boolean. Malformed input must show field errors and leave the account unchanged. The
 * notification test turns the comments switch off and builds a CommentNotification to show that
 * nothing is posted.
 */
package com.braribex.mytot.app.app_menu.settings;

import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.openMenu;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.serverGet;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.services.notifications.notification.user_to_user.CommentNotification;
import com.google.android.material.textfield.TextInputLayout;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens reached from the app menu: e-mail, password, notifications. */
public class SettingsActivityTest extends AppTestBase {

    /**
     * Set by open and read when the profile screen's result is passed back to MainActivity.
     */
    private Intent opened;

    private SettingsActivity open(MainActivity main, int menuButton) {
        main.findViewById(menuButton).performClick();
        // peek leaves the intent queued, so next can still open it.
        opened = shadowOf(main).peekNextStartedActivity();
        return next(main, SettingsActivity.class);
    }

    /**
     * Package-private, so other tests in this package can fill fields the same way.
     */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    static void apply(SettingsActivity settings) {
        // Waits until the toolbar menu holds an enabled apply item, so that the click reaches a
        // live action.
        idleUntil(() -> settings.getToolbar().getMenu().findItem(R.id.action_apply) != null
                && settings.getToolbar().getMenu().findItem(R.id.action_apply).isEnabled());
        shadowOf(settings).clickMenuItem(R.id.action_apply);
    }

    private static PreferenceFragment preferences(SettingsActivity settings) {
        // The preference screens are framework fragments, so they are looked up through
        // getFragmentManager, not the support manager.
        idleUntil(() -> settings.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof PreferenceFragment);
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private String token() {
        // 0 is MODE_PRIVATE; the result is null when no token is stored.
        return app.getSharedPreferences(app.getString(R.string.shared_preferences_filekey), 0)
                .getString(app.getString(R.string.preferences_access_token), null);
    }

    private boolean logIn(String email, String password) {
        // The one-element array lets the anonymous listener record the answer; null means no
        // answer yet, which the wait below polls for.
        Boolean[] result = new Boolean[1];
        new AuthenticationInteractor().logInByEmail(app, email, password, new ResultObjectListener() {
            @Override
            public void onSuccess(Object answer) {
                result[0] = true;
            }

            @Override
            public void onFailure(VolleyError error) {
                result[0] = false;
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void changedEmailAndPasswordKeepTheSessionAndServeTheNextLogIn() {
        signUp("change-old@example.com", "secret1");
        MainActivity main = openMenu();
        SettingsActivity profile = open(main, R.id.profile_settings_btn);
        profile.findViewById(R.id.input_email).performClick();
        idleUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChangeEmailFragment);
        type(profile, R.id.input_email, "change-new@example.com");
        apply(profile);
        // The cached username changes once the server has confirmed, and the dialog shown by then
        // is expected to be open.
        idleUntil(() -> "change-new@example.com".equals(app.getCachedUsername()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(serverGet(app, "/user").contains("\"username\":\"change-new@example.com\""));
        // Passing the profile screen's own result code back lets MainActivity refresh the name
        // field with the new e-mail.
        shadowOf(main).receiveResult(opened, shadowOf(profile).getResultCode(), null);
        assertEquals("change-new@example.com", text(main, R.id.name));

        SettingsActivity settings = open(main, R.id.menu_settings);
        Preference password = preferences(settings).findPreference("accountPassword");
        password.getOnPreferenceClickListener().onPreferenceClick(password);
        idleUntil(() -> settings.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChangePasswordFragment);
        type(settings, R.id.input_current_password, "secret1");
        type(settings, R.id.input_new_password, "secret2");
        type(settings, R.id.input_confirm_new_password, "secret2");
        String oldToken = token();
        // An upload client is registered before the password change, so the assertion below can
        // show that the change clears it.
        app.setUploadTaskInfo(null, new MediaInteractor(app).getAsyncHttpClient());
        shadowOf(settings).clickMenuItem(R.id.action_apply);
        // The stored token is non-null after sign-up; the test waits for a different one to
        // replace it after the password change.
        idleUntil(() -> !oldToken.equals(token()));
        // The upload client that carried the old token is not used again.
        assertNull(app.getMediaUploadClient());
        assertTrue(serverGet(app, "/user").contains("change-new@example.com"));

        // Only the new e-mail with the new password logs in; the old password and the old e-mail
        // are each refused.
        assertTrue(logIn("change-new@example.com", "secret2"));
        assertFalse(logIn("change-new@example.com", "secret1"));
        assertFalse(logIn("change-old@example.com", "secret2"));
    }

    @Test
    public void malformedInputIsRefusedBeforeAnyRequest() {
        signUp("change-checks@example.com", "secret1");
        MainActivity main = openMenu();
        SettingsActivity profile = open(main, R.id.profile_settings_btn);
        profile.findViewById(R.id.input_email).performClick();
        idleUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChangeEmailFragment);
        type(profile, R.id.input_email, "not-an-email");
        // Errors appear on the TextInputLayout fields, and nothing is sent, as the server check at
        // the end shows.
        apply(profile);
        assertEquals("This is not a valid e-mail.", error(profile, R.id.email_layout_field).toString());

        SettingsActivity settings = open(main, R.id.menu_settings);
        Preference password = preferences(settings).findPreference("accountPassword");
        password.getOnPreferenceClickListener().onPreferenceClick(password);
        idleUntil(() -> settings.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChangePasswordFragment);
        type(settings, R.id.input_current_password, "secret1");
        type(settings, R.id.input_new_password, "abc");
        type(settings, R.id.input_confirm_new_password, "abc");
        shadowOf(settings).clickMenuItem(R.id.action_apply);
        // "abc" is refused as too short, before the match check is reached.
        assertEquals("The password is too short.", error(settings, R.id.new_password_layout_field).toString());

        type(settings, R.id.input_new_password, "secret3");
        type(settings, R.id.input_confirm_new_password, "secret4");
        shadowOf(settings).clickMenuItem(R.id.action_apply);
        // A mismatch marks both the new-password field and the confirmation field.
        assertEquals("The passwords do not match.", error(settings, R.id.new_password_layout_field).toString());
        assertEquals("The passwords do not match.", error(settings, R.id.confirm_new_password_layout_field).toString());

        // The server still has the old e-mail and the old password still works, so none of the
        // refused inputs reached it.
        assertTrue(serverGet(app, "/user").contains("\"username\":\"change-checks@example.com\""));
        assertTrue(logIn("change-checks@example.com", "secret1"));
    }

    @Test
    public void notificationSwitchesAreStoredWhereThePushesReadThem() throws Exception {
        signUp("notify-switch@example.com", "secret1");
        SettingsActivity settings = open(openMenu(), R.id.menu_settings);
        Preference notifications = preferences(settings).findPreference("notifications");
        notifications.getOnPreferenceClickListener().onPreferenceClick(notifications);
        idleUntil(() -> preferences(settings) instanceof NotificationSettingsFragment);

        ListView list = preferences(settings).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 0);
        // Item 0 is clicked as the comments switch. Afterwards the default shared preferences read
        // false, even though a missing key would read true, so the click stored an explicit off.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.preferences_comments_notification), true));
        // A comment push is now dropped before its data is read.
        new CommentNotification(app, new JSONObject(), 0);
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(0));
    }
}
