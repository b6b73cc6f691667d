/*
 * Tests LoginActivity against the stub server. Each test signs up a unique user and clears the
 * app's cached data as a log-out would. It then opens the log-in screen, types only the password
 * and taps log in. The first test shows that the e-mail field already holds the signed-up address.
 * Results are checked by the activity that opens next and by calling /user with the token the app
 * saved. A temporary password from the reset path leads through PasswordRestoreActivity before the
 * main screen.
 */
package com.braribex.mytot.authentication.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.authentication.AccountTestBase;
import com.braribex.mytot.authentication.password_restore.PasswordRestoreActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Log in by e-mail, as the welcome screen's log-in button opens it, after a log out. */
public class LoginActivityTest extends AccountTestBase {

    /** Logs out as the welcome screen does, and logs in again with the given password. */
    private LoginActivity logIn(String password) {
        // Clearing all cached data comes first so that no saved session skips the log-in screen
        // and no token is left from sign-up.
        app.clearAllCacheData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        // Only the password is typed; the e-mail field is expected to be filled already.
        type(login.getWindow().getDecorView(), R.id.input_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void logInSavesTheSessionAndOpensTheMainScreen() {
        String email = uniqueEmail("login");
        signUp(email, "secret1");
        LoginActivity login = logIn("secret1");
        assertEquals(email, ((EditText) login.findViewById(R.id.input_email)).getText().toString());
        // next waits for the started activity and returns it as a MainActivity.
        MainActivity main = next(login, MainActivity.class);
        // The main screen must be told to authenticate on start.
        assertEquals(MainActivity.MainActivityOnStartAction.AUTHENTICATE,
                main.getIntent().getSerializableExtra("main_activity_on_start_action_key"));
        // The token that the app saved must belong to this user on the server.
        assertEquals(email, post("/user", savedToken(), "{}").get("username").getAsString());
    }

    @Test
    public void aWrongPasswordLeavesTheUserOnTheScreen() {
        signUp(uniqueEmail("wrong"), "secret1");
        LoginActivity login = logIn("secret2");
        // Waits for the last dialog, the progress one, to close before checking that nothing
        // happened.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed log-in saves no token.
        assertNull(savedToken());
    }

    @Test
    public void theTemporaryPasswordLeadsToItsChangeThenToTheMainScreen() {
        String email = uniqueEmail("temporary");
        signUp(email, "secret1");
        post("/auth/password_reset", null, "{\"user\":{\"username\":\"" + email + "\"}}");
        // The stub server keeps the temporary password it would have mailed, and lastMail reads
        // it.
        String temporary = lastMail(email);

        // Logging in with a temporary password opens the change-password screen instead of the
        // main one.
        PasswordRestoreActivity restore = next(logIn(temporary), PasswordRestoreActivity.class);
        View form = restore.findViewById(R.id.fragment_place);
        type(form, R.id.input_new_password, "better1");
        type(form, R.id.input_confirm_new_password, "better1");
        form.findViewById(R.id.change_password_btn).performClick();
        // Waits until the progress dialog has been replaced by the result dialog, whose positive
        // button is then pressed.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof AppProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(restore, MainActivity.class);

        // The log-in path takes the password Base64-encoded without line breaks.
        String password = Base64.encodeToString("better1".getBytes(), Base64.NO_WRAP);
        String token = post("/auth/login", null, "{\"user\":{\"username\":\"" + email + "\"},\"password\":\"" + password + "\"}")
                .get("accessToken").getAsString();
        assertEquals(email, post("/user", token, "{}").get("username").getAsString());
        // Both a fresh log-in with the new password and the token the app saved resolve to this
        // user.
        assertEquals(email, post("/user", savedToken(), "{}").get("username").getAsString());
    }
}
