/*
 * Tests PasswordRestoreActivity in two modes. In the first it is opened from the log-in screen's
 * forgot-password button to request a reset. In the second it is opened directly with extras that
 * select the temporary-password change form. The reset test checks that the stub server stored a
 * temporary password and that a dialog with the request-change title is shown. The other test
 * checks the errors set on the TextInputLayouts, and that bad input opens no dialog.
 */
package com.braribex.mytot.authentication.password_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.braribex.mytot.R;
import com.braribex.mytot.authentication.AccountTestBase;
import com.braribex.mytot.authentication.login.LoginActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The password reset request, opened from the log-in screen, and the temporary password's checks. */
public class PasswordRestoreActivityTest extends AccountTestBase {

    private PasswordRestoreActivity fromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.forgot_password_btn).performClick();
        // next waits until the log-in screen has started the restore screen and returns it.
        return next(login, PasswordRestoreActivity.class);
    }

    @Test
    public void theResetRequestIssuesATemporaryPasswordAndShowsTheDialog() {
        String email = uniqueEmail("reset");
        signUp(email, "secret1");
        PasswordRestoreActivity restore = fromLogin();
        // No e-mail is typed; the lastMail assert below shows that the request still went out for
        // the signed-up user.
        restore.findViewById(R.id.send_instruction_btn).performClick();
        // Waits past the progress dialog to the result dialog; a null check is needed because no
        // dialog may exist yet.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof AppProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is found among all texts in the dialog's view tree.
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains(restore.getString(R.string.password_request_change_dialog_title)));
        assertNotNull(lastMail(email));
    }

    @Test
    public void inputChecksOfTheResetAndTheTemporaryPasswordChange() {
        PasswordRestoreActivity restore = fromLogin();
        View root = restore.getWindow().getDecorView();
        // An address with nothing after the at sign must be rejected.
        type(root, R.id.input_email, "someone@");
        restore.findViewById(R.id.send_instruction_btn).performClick();
        assertEquals(restore.getString(R.string.input_username_not_valid_error), error(root, R.id.email_layout_field));
        // No dialog, not even the progress one, so no request was sent.
        assertNull(ShadowDialog.getLatestDialog());

        // The extras choose the change-temporary-password form and supply its temporary password.
        Intent change = new Intent(app, PasswordRestoreActivity.class)
                .putExtra("password_restore_fragment_key", PasswordRestoreActivity.PasswordRestoreFragment.CHANGE_TEMPORARY_PASSWORD)
                .putExtra("temporary_password_key", "temp1234");
        restore = Robolectric.buildActivity(PasswordRestoreActivity.class, change).setup().get();
        root = restore.getWindow().getDecorView();
        type(root, R.id.input_new_password, "abc");
        restore.findViewById(R.id.change_password_btn).performClick();
        // A short new password gets the not-valid error on the new-password field.
        assertEquals(restore.getString(R.string.input_password_not_valid_error), error(root, R.id.new_password_layout_field));
        type(root, R.id.input_new_password, "better1");
        type(root, R.id.input_confirm_new_password, "better2");
        restore.findViewById(R.id.change_password_btn).performClick();
        String mismatch = restore.getString(R.string.new_passwords_do_not_match_error);
        assertEquals(mismatch, error(root, R.id.new_password_layout_field));
        // A mismatch puts the same error on both fields.
        assertEquals(mismatch, error(root, R.id.confirm_new_password_layout_field));
        // With the form rejected, no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
