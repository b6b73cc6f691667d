/*
 * Drives the app menu tab through Robolectric against the stub server that AppTestBase provides.
 * Each test signs up a fresh user, opens MainActivity with openMenu, taps a menu entry and checks
 * the views or the intents that result. openMenu, serverGet and text are public and static, so the
 * relationship and settings tests reuse them. serverGet reads the access token that the sign-up
 * saved in the app's shared preferences, so it only makes sense after signUp. The rate test seeds
 * those same preferences so a rate prompt is due, then checks that one positive answer both sets
 * the local flag and reaches the server.
 */
package com.braribex.mytot.app.app_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.app_information.AppInformationActivity;
import com.braribex.mytot.app.app_menu.privacy_policy.PrivacyPolicyActivity;
import com.braribex.mytot.app.notification_feed.full_screen_view.RateAppActivity;
import com.braribex.mytot.helper.RateAppValidator;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.model.ChildModel;


import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The app menu tab: the profile panel and the menu's plain screens and links. */
public class AppMenuFragmentTest extends AppTestBase {

    /** Opens the main screen as the app does after log-in and selects the app menu tab. */
    public static MainActivity openMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_app_menu).performClick();
        // The tab's views appear only after the looper runs, so the helper waits for the profile
        // settings button to exist rather than trusting the click to be finished; callers can then
        // look views up at once.
        idleUntil(() -> main.findViewById(R.id.profile_settings_btn) != null);
        return main;
    }
    /** Answers a GET of the stub server as the app would send it, with the saved session. */
    public static String serverGet(Context context, String path) {
        // The token is read afresh on each call, so the GET goes out as whichever user is stored
        // at that moment, and with no stored token null is passed.
        return server(path, context.getSharedPreferences(context.getString(
                R.string.shared_preferences_filekey), Context.MODE_PRIVATE).getString(
                context.getString(R.string.preferences_access_token), null), null);
    }

    /**
     * The cast is unchecked, so the id must name a TextView in that activity's current layout.
     */
    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profilePanelShowsTheUsernameOfAUserWithoutNames() {
        signUp("menu-panel@example.com", "secret1");
        MainActivity main = openMenu();
        assertEquals("menu-panel@example.com", text(main, R.id.name));
        // A user with no first or last name shows the username in the name field and the separate
        // e-mail line is hidden; with no pending requests the badge is hidden too.
        assertEquals(View.GONE, main.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relation_request_count).getVisibility());
    }

    @Test
    public void plainScreensAndLinksOpenFromTheMenu() {
        signUp("menu-links@example.com", "secret1");
        MainActivity main = openMenu();

        main.findViewById(R.id.menu_support).performClick();
        // The support entry wraps the mail intent in a chooser, so the address and subject are
        // read from the chooser's EXTRA_INTENT rather than from the started intent itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());
        assertEquals("Support request", email.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.menu_privacy_policy).performClick();
        PrivacyPolicyActivity policy = next(main, PrivacyPolicyActivity.class);
        assertTrue(text(policy, R.id.privacy_policy_text).startsWith("We keep the photos"));

        main.findViewById(R.id.menu_app_info).performClick();
        AppInformationActivity info = next(main, AppInformationActivity.class);
        assertEquals("Version 2.11", text(info, R.id.version_text));
        info.findViewById(R.id.check_update_btn).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The message argument prints the actual store link if the package name is missing from
        // it.
        assertTrue(store.getDataString(), store.getDataString().contains("com.braribex.mytot"));
    }

    @Test
    public void rateAppAnswerIsStoredAndSentToTheServer() {
        signUp("menu-rate@example.com", "secret1");
        SharedPreferences preferences = app.getSharedPreferences(
                app.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
        // A first start at epoch millisecond 1 and 1000 launches, with the stored rate answer and
        // the last-shown time removed, put the preferences in a state where isNeedRate reports
        // true, as the next line checks; commit writes synchronously, so that check already sees
        // the values.
        preferences.edit()
                .putLong(app.getString(R.string.preferences_first_start_datetime), 1L)
                .putInt(app.getString(R.string.preferences_app_launch_count), 1000)
                .remove(app.getString(R.string.preferences_app_rate_status))
                .remove(app.getString(R.string.preferences_last_show_rate_datetime)).commit();
        assertTrue(RateAppValidator.isNeedRate(app, preferences));

        // The child chooser needs at least one child before it has a row to tap, so one is created
        // on the server first, as the signed-up user.
        await(l -> new ChildInteractor().createNewChild(app,
                new ChildModel("Rita", "FEMALE", new LocalDate(2020, 1, 2), "MOM"), l));

        // A tap on a child in the chooser opens the rate screen instead of the child's feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView children = main.findViewById(R.id.recycler_view);
        // The wait holds until the list has rows and its last row is bound, meaning it already
        // holds a name view; that last row is the one tapped.
        idleUntil(() -> children.getChildCount() > 0 && children.getChildAt(children.getChildCount() - 1)
                .findViewById(R.id.name) != null);
        children.getChildAt(children.getChildCount() - 1).performClick();
        RateAppActivity rate = next(main, RateAppActivity.class);
        rate.findViewById(R.id.positive_btn).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Leaving the rate screen after the store intent has been started; the stored status and
        // the server are checked afterwards.
        rate.onBackPressed();

        // The default of false makes a missing key count as not rated, so this passes only if the
        // answer was actually written.
        assertTrue(preferences.getBoolean(app.getString(R.string.preferences_app_rate_status), false));
        assertFalse(RateAppValidator.isNeedRate(app, preferences));
        // The server update is asynchronous, so the /user answer is polled until it carries
        // appRated true instead of being read once.
        idleUntil(() -> serverGet(app, "/user").contains("\"appRated\":true"));
    }
}
