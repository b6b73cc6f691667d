/*
 * Drives the e-mail sign-up screen end to end: signUpWith builds SignUpActivity, fills its form
 * and clicks sign-up, then each test follows the next screen or reads the field errors. Results
 * are checked in three places: the started activity and its extras, what the app object cached,
 * and what the backend returns for the saved token. An invitation token stored on the app object
 * before sign-up changes the route from child creation to the main screen.
 */
package com.braribex.mytot.authentication.sign_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivity;
import com.braribex.mytot.authentication.AccountTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign up by e-mail, as the welcome screen's e-mail button opens it. */
public class SignUpActivityTest extends AccountTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the form views exist before
     * typing; they are looked up under R.id.fragment_place.
     */
    private SignUpActivity signUpWith(String email, String password) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class)).setup().get();
        View form = signUp.findViewById(R.id.fragment_place);
        type(form, R.id.input_email, email);
        type(form, R.id.input_password, password);
        form.findViewById(R.id.sign_up_by_email_btn).performClick();
        return signUp;
    }

    @Test
    public void signUpCreatesTheAccountAndGoesOnToCreateAChild() {
        String email = uniqueEmail("signup");
        CreateChildActivity createChild = next(signUpWith(email, "secret1"), CreateChildActivity.class);
        // With a false default, this passes only if the extra is present and true.
        assertTrue(createChild.getIntent().getBooleanExtra("first_start_key", false));
        assertEquals(email, app.getCachedUsername());
        // The server is checked apart from the cache: /user with the saved token must name the
        // same account.
        assertEquals(email, post("/user", savedToken(), "{}").get("username").getAsString());
    }

    @Test
    public void withAnInvitationTheMainScreenAcceptsIt() {
        String inviterToken = signUp(uniqueEmail("inviter"), "secret1").getAccessToken();
        // A second, already signed-up account creates the invitation, and it is stored before the
        // sign-up form is built.
        app.setRelationshipInvitationToken(post("/relationship/invitation/send", inviterToken,
                "{\"familyRelation\":\"FRIEND\"}").get("invitationToken").getAsString());
        SignUpActivity signUp = signUpWith(uniqueEmail("invited"), "secret1");
        MainActivity main = next(signUp, MainActivity.class);
        assertEquals(MainActivity.MainActivityOnStartAction.FAMILY_INVITATION,
                main.getIntent().getSerializableExtra("main_activity_on_start_action_key"));
        String accepted = main.getString(R.string.successful_accept_invitation_message);
        // Acceptance happens after the main screen starts, so the test idles until the success
        // toast shows before checking that the token was used up and the inviter gained one
        // relative.
        idleUntil(() -> ShadowToast.showedToast(accepted));
        assertNull(app.getRelationshipInvitationToken());
        assertEquals(1, post("/relationship/list", inviterToken, "{}").getAsJsonArray("relativeUserModels").size());
    }

    @Test
    public void inputChecksShowBothErrorsAndSendNothing() {
        SignUpActivity signUp = signUpWith("", "");
        assertEquals(signUp.getString(R.string.input_username_empty_error), error(signUp.getWindow().getDecorView(), R.id.email_layout_field));
        assertEquals(signUp.getString(R.string.input_password_empty_error), error(signUp.getWindow().getDecorView(), R.id.password_layout_field));

        // Both fields fail at once: the e-mail has no @ and "abc" is too short, so each layout
        // shows its not-valid message, not the empty one.
        signUp = signUpWith("not-an-email", "abc");
        View root = signUp.getWindow().getDecorView();
        assertEquals(signUp.getString(R.string.input_username_not_valid_error), error(root, R.id.email_layout_field));
        assertEquals(signUp.getString(R.string.input_password_not_valid_error), error(root, R.id.password_layout_field));
        // Typing into the e-mail field clears its error at once, with no further click.
        type(root, R.id.input_email, "a");
        assertNull(error(root, R.id.email_layout_field));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void aTurnedScreenKeepsWhatWasTyped() {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class)).setup();
        type(controller.get().findViewById(R.id.fragment_place), R.id.input_email, "typed@example.com");
        // recreate() rebuilds the activity as a rotation does; the typed e-mail must come back
        // through saved view state.
        SignUpActivity turned = controller.recreate().get();
        assertEquals("typed@example.com", ((EditText) turned.findViewById(R.id.input_email)).getText().toString());
    }
}
