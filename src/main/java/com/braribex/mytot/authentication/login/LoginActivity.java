/*
 * Signs a user in with a username and password and sends them on to the next screen. onCreate
 * wires up the form: editing a field clears its error, touching the background hides the keyboard,
 * and the login button runs login, which checks both fields before it calls loginRequest. That
 * request reports back through a callback, which stores the returned access data on the
 * application object. It then opens either the main screen or, when the returned model asks for a
 * password change, the temporary-password screen in PasswordRestoreActivity. Back and the toolbar
 * close icon both lead to WelcomeActivity in a fresh task.
 */
package com.braribex.mytot.authentication.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.authentication.password_restore.PasswordRestoreActivity;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.UserProfileValidator;
import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private TextInputLayout usernameTextInputLayout;
    private TextInputLayout passwordTextInputLayout;
    private AuthenticationInteractor authenticationInteractor;
    private SharedPreferences mPreferences;
    private Tracker mTracker;
    /**
     * Category label attached to every analytics event sent from this screen.
     */
    private String trackerCategory = "Login screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyTotApp myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        authenticationInteractor = new AuthenticationInteractor();

        mPreferences = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_preferences_filekey),
                Context.MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the up button; its click arrives as android.R.id.home in
            // onOptionsItemSelected, which routes it to onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout and its children
                // still handle it normally after the keyboard is hidden.
                return false;
            }
        });

        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        usernameEditText = findViewById(R.id.input_email);
        usernameTextInputLayout = findViewById(R.id.email_layout_field);
        usernameEditText.addTextChangedListener(new TextValidator(usernameTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                // Any error left by a failed validation is cleared as soon as the user edits the
                // field, so it does not linger over corrected input.
                textInputLayout.setError(null);
            }
        });

        passwordEditText = findViewById(R.id.input_password);
        passwordTextInputLayout = findViewById(R.id.password_layout_field);
        passwordEditText.addTextChangedListener(new TextValidator(passwordTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
            }
        });

        Button forgotPasswordBtn = findViewById(R.id.forgot_password_btn);
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click forgot password");
                Intent intent = new Intent(LoginActivity.this, PasswordRestoreActivity.class);
                startActivity(intent);
            }
        });

        // Prefills the username from the application's cache; when nothing is cached the field
        // stays empty.
        String cachedUsername = myTotApp.getCachedUsername();
        if (cachedUsername != null)
            usernameEditText.setText(cachedUsername);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the up arrow enabled in onCreate with a close icon; no menu items are inflated,
        // and returning true still lets the menu be shown.
        toolbar.setNavigationIcon(R.drawable.ic_close_grey_36dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(LoginActivity.this,
                MainActivity.class);
        intent.putExtra("main_activity_on_start_action_key",
                MainActivity.MainActivityOnStartAction.AUTHENTICATE);
        // NEW_TASK together with CLEAR_TASK discards the existing task, so Back from the main
        // screen cannot return to this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The password just typed at login is handed on as the temporary password;
     * PasswordRestoreActivity passes these extras as ChangeTempPasswordFragment's arguments, and
     * that fragment sends the password as the current password in the change request.
     */
    private void openChangeTempPasswordScreen(String temporaryPassword) {
        Intent intent = new Intent(LoginActivity.this,
                PasswordRestoreActivity.class);
        intent.putExtra("password_restore_fragment_key", PasswordRestoreActivity.PasswordRestoreFragment.CHANGE_TEMPORARY_PASSWORD);
        intent.putExtra("temporary_password_key", temporaryPassword);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void login() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Both validators are called before the combined check, so each field is judged even when
        // the other one fails.
        boolean isUsernameValid = UserProfileValidator.validateUsername(LoginActivity.this,
                username, usernameTextInputLayout);
        boolean isPasswordValid = UserProfileValidator.validatePassword(LoginActivity.this,
                password, passwordTextInputLayout);
        if (isUsernameValid && isPasswordValid) {
            loginRequest(username, password);
        }
    }

    private void loginRequest(String username, String password) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Login request");

        // The progress dialog is dismissed first in both callbacks, so it closes whatever the
        // outcome.
        final AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.login_progress_dialog), false);
        progressDialog.show();
        authenticationInteractor.logInByEmail(this, username, password, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                AuthenticationModel authenticationModel = (AuthenticationModel) result;
                // A null result counts as neither success nor failure: the dialog closes and the
                // user stays on the form.
                if (authenticationModel != null) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Login successful");
                    MyTotApp myTotApp = (MyTotApp) getApplication();
                    // Access data is saved before the branch, so it is stored whichever screen
                    // opens next.
                    myTotApp.setUserAccessPreferences(authenticationModel);
                    // Example: a model whose getNeedPasswordChange returns true sends the user to
                    // replace the temporary password instead of to the main screen.
                    if (!authenticationModel.getNeedPasswordChange())
                        openMainActivity();
                    else
                        openChangeTempPasswordScreen(password);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Failure only logs the event and closes the dialog; the form keeps its input for
                // another try.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Login fail");
                progressDialog.dismiss();
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Overrides the default without calling super: instead of finishing, it restarts at
     * WelcomeActivity in a cleared task. The toolbar close icon also reaches here through
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On back press");
        Intent intent = new Intent(LoginActivity.this,
                WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
