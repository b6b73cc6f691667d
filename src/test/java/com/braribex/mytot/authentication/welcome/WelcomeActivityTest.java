/*
 * Tests the welcome screen: its page pager, the buttons for e-mail sign-up and log-in, the Google
 * sign-in round trip, and log-out from the main screen's app menu back to welcome. open() builds
 * the activity and waits for the pager's buttons; started() and assertTarget read the next
 * launched intent. connectWithGoogle answers the sign-in request with a made-up account, so one
 * e-mail can be routed as new, as returning and as holding an invitation. Each Google call opens a
 * fresh welcome screen, so the route depends only on server and app state left by earlier calls.
 */
package com.braribex.mytot.authentication.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.braribex.mytot.R;
import com.braribex.mytot.SplashScreenActivity;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivity;
import com.braribex.mytot.authentication.AccountTestBase;
import com.braribex.mytot.authentication.login.LoginActivity;
import com.braribex.mytot.authentication.sign_up.SignUpActivity;
import com.braribex.mytot.interactor.local.database.MyTotContract;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.model.AuthenticationModel;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The welcome pages, their buttons, Google connect and log out (which ends on this screen). */
public class WelcomeActivityTest extends AccountTestBase {

    private WelcomeActivity open() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The Google button is not there right after setup; waiting for it keeps later
        // findViewById calls from returning null.
        idleUntil(() -> welcome.findViewById(R.id.connect_with_google_btn) != null);
        return welcome;
    }

    /**
     * The pager's current index, 0 being the first page.
     */
    private static int page(WelcomeActivity welcome) {
        return ((ViewPager) welcome.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void theFirstStartShowsTheFirstPageAndLaterStartsTheLast() {
        WelcomeActivity first = open();
        assertEquals(0, page(first));
        first.findViewById(R.id.forward_button).performClick();
        assertEquals(1, page(first));
        // A second open, after the first start has run, lands on index 4, the last page, instead
        // of 0.
        assertEquals(4, page(open()));
    }

    @Test
    public void theButtonsLeadToSignUpAndLogIn() {
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.connect_with_email_btn).performClick();
        assertTarget(SignUpActivity.class, started(welcome));
        welcome.findViewById(R.id.login_btn).performClick();
        assertTarget(LoginActivity.class, started(welcome));
    }

    /** Answers the Google sign-in intent with an account whose ID token the stub takes as its e-mail. */
    private Intent connectWithGoogle(String email) throws Exception {
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.connect_with_google_btn).performClick();
        // The sign-in request is taken from the for-result queue so its intent can be answered
        // below.
        ShadowActivity.IntentForResult signIn = shadowOf(welcome).getNextStartedActivityForResult();
        // The same request also sits in the plain started-activity queue; taking it off here makes
        // started(welcome) return the screen launched after the result.
        shadowOf(welcome).getNextStartedActivity();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"" + email + "\",\"email\":\"" + email
                + "\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        shadowOf(welcome).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        return started(welcome);
    }

    @Test
    public void googleConnectRoutesNewAccountsReturningOnesAndInvitations() throws Exception {
        String email = uniqueEmail("google");
        Intent fresh = connectWithGoogle(email);
        assertTarget(CreateChildActivity.class, fresh);
        assertTrue(fresh.getBooleanExtra("first_start_key", false));
        assertEquals(email, app.getCachedUsername());

        // The same e-mail a second time: the account now exists, so the route is the main screen
        // with AUTHENTICATE.
        Intent again = connectWithGoogle(email);
        assertTarget(MainActivity.class, again);
        assertEquals(MainActivity.MainActivityOnStartAction.AUTHENTICATE,
                again.getSerializableExtra("main_activity_on_start_action_key"));

        String inviterToken = signUp(uniqueEmail("inviter"), "secret1").getAccessToken();
        app.setRelationshipInvitationToken(post("/relationship/invitation/send", inviterToken,
                "{\"familyRelation\":\"FRIEND\"}").get("invitationToken").getAsString());
        // Same known account as before; only the stored invitation token differs.
        Intent invited = connectWithGoogle(email);
        assertTarget(MainActivity.class, invited);
        assertEquals(MainActivity.MainActivityOnStartAction.FAMILY_INVITATION,
                invited.getSerializableExtra("main_activity_on_start_action_key"));
        // With a default of true, this fails if the extra is missing, so it must be present and
        // false.
        assertFalse(invited.getBooleanExtra("first_start_key", true));
        // savedToken() now holds the Google account's session, so the list is that account's
        // relatives, which gained the inviter.
        assertEquals(1, post("/relationship/list", savedToken(), "{}").getAsJsonArray("relativeUserModels").size());
    }

    @Test
    public void aCancelledGoogleSignInShowsTheErrorAndStaysHere() {
        WelcomeActivity welcome = open();
        welcome.findViewById(R.id.connect_with_google_btn).performClick();
        // RESULT_CANCELED with no data intent is the cancelled path.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Takes the sign-in request off the started queue, so the null check below sees only what
        // the result caused.
        shadowOf(welcome).getNextStartedActivity();
        assertTrue(ShadowToast.showedToast(welcome.getString(R.string.request_timeout_error)));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheAppMenuClearsTheSessionAndTheCaches() {
        AuthenticationModel session = signUp(uniqueEmail("logout"), "secret1");
        // The child is created on the server directly, so the main screen has something to load.
        post("/child/create", session.getAccessToken(),
                "{\"name\":\"Kid\",\"gender\":\"MALE\",\"birthday\":\"2024-01-01\",\"userFamilyRelation\":\"MOM\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyTotDbHelper db = new MyTotDbHelper(app);
        // Waits until the main screen has stored the one child locally; without that, the later
        // count of 0 would prove nothing.
        idleUntil(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), MyTotContract.Child.TABLE_NAME) == 1);

        main.findViewById(R.id.tab_app_menu).performClick();
        idleUntil(() -> main.findViewById(R.id.menu_logout) != null);
        main.findViewById(R.id.menu_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent welcome = started(main);
        assertTarget(WelcomeActivity.class, welcome);
        // The welcome screen is started from that intent before the checks, so clearing done when
        // it starts counts too.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        assertNull(savedToken());
        assertNull(app.getChildrenData());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), MyTotContract.Child.TABLE_NAME));

        // The next start asks for the profile without a session: refused, so back to welcome.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        assertTarget(WelcomeActivity.class, started(splash));
    }
}
