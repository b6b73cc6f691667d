/*
 * Hosts two password flows in one container: requesting a reset for a username, and replacing a
 * temporary password. onCreate picks the first fragment from the serialized
 * PasswordRestoreFragment extra and places it without a back-stack entry. The fragments validate
 * their input and call back into passwordResetRequest or passwordChangeRequest. Each of these runs
 * its network call behind a progress dialog and reports to analytics. A successful change stores
 * the new access token and, once the user confirms a dialog, opens the main screen in a fresh
 * task.
 */
package com.braribex.mytot.authentication.password_restore;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.custom_view.dialog.AppDialog;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class PasswordRestoreActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AuthenticationInteractor authenticationInteractor;
    private UserInteractor userInteractor;
    private MyTotApp myTotApp;
    private Tracker mTracker;
    private String trackerCategory = "Password restore screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        authenticationInteractor = new AuthenticationInteractor();
        userInteractor = new UserInteractor();

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        LinearLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // Runs only on first creation: after recreation the fragment manager restores the fragment
        // already in place, and choosing again would replace it with a fresh one and lose its
        // input.
        if (savedInstanceState == null) {
            PasswordRestoreFragment passwordRestoreFragment = (PasswordRestoreFragment) getIntent().getSerializableExtra("password_restore_fragment_key");
            Fragment fragment;
            // A missing extra, or any value other than the two handled cases, falls back to the
            // reset-request fragment.
            if (passwordRestoreFragment != null) {
                switch (passwordRestoreFragment) {
                    case REQUEST_PASSWORD_CHANGE:
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "open " +
                                "password change request");
                        fragment = new RequestPasswordChangeFragment();
                        break;
                    case CHANGE_TEMPORARY_PASSWORD:
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "open " +
                                "change temp password");
                        fragment = new ChangeTempPasswordFragment();
                        // Only this fragment receives the intent extras as arguments; they carry
                        // the password LoginActivity put under "temporary_password_key".
                        fragment.setArguments(getIntent().getExtras());
                        break;
                    default:
                        fragment = new RequestPasswordChangeFragment();
                        break;
                }
            } else {
                fragment = new RequestPasswordChangeFragment();
            }
            // Passing false keeps the first fragment off the back stack, so Back closes the
            // activity rather than leaving an empty container.
            changeFragment(fragment, false);
        }
    }

    /**
     * Exposed so ChangeTempPasswordFragment can clear the navigation icon.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.setNavigationIcon(R.drawable.ic_close_grey_36dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This class does not override onBackPressed, so the close icon uses the default
                // back behaviour.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by RequestPasswordChangeFragment once the username passes validation. On success the
     * progress dialog closes and a notification dialog appears while the user stays on this
     * screen; on failure the event is only logged and the dialog closes.
     */
    public void passwordResetRequest(String username) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password reset request");

        final AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.password_request_change_progress_dialog), false);
        progressDialog.show();
        authenticationInteractor.requestPasswordReset(this, username, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password reset " +
                        "successful");
                progressDialog.dismiss();
                AppDialog.showNotificationDialog(PasswordRestoreActivity.this,
                        R.drawable.ic_circle_success_green_36dp,
                        R.string.password_request_change_dialog_title,
                        R.string.password_request_change_dialog_message);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password reset fail");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called by ChangeTempPasswordFragment with the temporary password as currentPassword and the
     * user's new choice.
     */
    public void passwordChangeRequest(String currentPassword, String newPassword) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password change request");

        final AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.password_modification_progress_dialog), false);
        progressDialog.show();
        userInteractor.changePassword(this, currentPassword, newPassword, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                AuthenticationModel passwordChangedResponseModel = (AuthenticationModel) result;
                // A null model only closes the dialog; otherwise the returned access token
                // replaces the stored one before the success dialog is shown.
                if (passwordChangedResponseModel != null) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password " +
                            "change successful");
                    myTotApp.updateTokenAccessPreferences(passwordChangedResponseModel.getAccessToken());
                    showChangeSuccessDialog();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "password change fail");
                progressDialog.dismiss();
            }
        });
    }

    private void showChangeSuccessDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.password_changed_dialog_title)
                .setMessage(R.string.password_changed_dialog_text)
                .setIcon(R.drawable.ic_circle_success_green_36dp)
                .setPositiveButton(getString(R.string.dialog_ok_btn), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openMainActivity();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        // A tap outside cannot dismiss the dialog, which leaves the OK button, and with it the
        // main screen, as the way onward.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void openMainActivity() {
        Intent intent = new Intent(PasswordRestoreActivity.this, MainActivity.class);
        intent.putExtra("main_activity_on_start_action_key",
                MainActivity.MainActivityOnStartAction.AUTHENTICATE);
        // Clearing the task drops this screen and everything below it, so Back from the main
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Replaces whatever is in R.id.fragment_place, using the fragment's toString value as its tag
     * and, when withBack is true, as the back-stack name. withBack must not be null, because it is
     * unboxed for the check.
     */
    public void changeFragment(Fragment fragment, Boolean withBack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_place, fragment, fragment.toString());
        if (withBack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sent as a Serializable intent extra under "password_restore_fragment_key" to choose which
     * fragment opens first.
     */
    public enum PasswordRestoreFragment {
        REQUEST_PASSWORD_CHANGE, CHANGE_TEMPORARY_PASSWORD
    }
}
