/*
 * Hosts the email sign-up flow. On a fresh start it places SignUpByEmailFragment in the fragment
 * container, and that fragment calls back into signUpByEmailRequest with an email and password
 * that have passed validation. The request shows a progress dialog and sends the credentials,
 * along with any pending relationship invitation token, through AuthenticationInteractor. A
 * non-null AuthenticationModel is stored as the user's access preferences before the screen is
 * left. With an invitation token the user goes to MainActivity to handle the family invitation;
 * without one the user goes to CreateChildActivity. Analytics events under a single category mark
 * each step.
 */
package com.braribex.mytot.authentication.sign_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class SignUpActivity extends AppCompatActivity {

    private MyTotApp myTotApp;
    private Tracker mTracker;
    /**
     * Category label attached to every analytics event this screen sends.
     */
    private String trackerCategory = "Sign up screen";

    private Toolbar toolbar;

    private AuthenticationInteractor authenticationInteractor;

    // Activity life cycle.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        authenticationInteractor = new AuthenticationInteractor();

        // Init toolbar.
        toolbar = findViewById(R.id.toolbar_menu);
        // The toolbar becomes the action bar so the fragment can turn on its home-as-up button;
        // the title is hidden because the layout does not show one.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Open sign up by email fragment, unless the screen is restored with the fragment it had.
        if (savedInstanceState == null) {
            Fragment signUpByEmailFragment = new SignUpByEmailFragment();
            changeFragment(signUpByEmailFragment, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the toolbar's navigation icon with a close icon. Returning true keeps the menu
        // displayed even though no menu items are inflated.
        toolbar.setNavigationIcon(R.drawable.ic_close_grey_36dp);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home/up button behaves like back: it pops a fragment if one is on the back
            // stack, and otherwise leaves the activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Custom method
    public void changeFragment(Fragment fragment, Boolean addToBackStack) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace removes whatever fragment currently occupies fragment_place, and the fragment's
        // toString() is used as its tag.
        transaction.replace(R.id.fragment_place, fragment, fragment.toString());

        // Back can return to the previous fragment only when this is true. The argument must not
        // be null, since unboxing the Boolean would throw NullPointerException.
        if (addToBackStack) {
            transaction.addToBackStack(fragment.toString());
        }

        transaction.commit();
    }

    private void openMainActivity() {

        Intent mainIntent = new Intent(this, MainActivity.class);
        // first_start_key is always true here because this account was just created, and the start
        // action tells MainActivity to open the family invitation.
        mainIntent.putExtra("first_start_key", true);
        mainIntent.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.FAMILY_INVITATION);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
        // pressing back from MainActivity cannot return to sign-up or welcome.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    private void openCreateChildActivity() {

        Intent createChildIntent = new Intent(this, CreateChildActivity.class);
        createChildIntent.putExtra("first_start_key", true);
        // Clearing the task here also drops the welcome and sign-up screens from the back stack.
        createChildIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(createChildIntent);
    }

    public void signUpByEmailRequest(String email, String password) {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Sign up request");

        final AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.signup_progress_dialog), false);
        progressDialog.show();

        // The invitation token is passed through as is; when there is no invitation it is null.
        authenticationInteractor.signUpByEmail(this, email, password, myTotApp.getRelationshipInvitationToken(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {

                AuthenticationModel authenticationModel = (AuthenticationModel) result;
                if (authenticationModel != null) {

                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Sign up successful");

                    MyTotApp myTotApp = (MyTotApp) getApplication();
                    // Preferences are saved before navigating so that the next screen finds the
                    // new credentials already stored.
                    myTotApp.setUserAccessPreferences(authenticationModel);
                    progressDialog.dismiss();

                    // If there is invitation to the group - send user to main screen.
                    if (myTotApp.getRelationshipInvitationToken() != null) {

                        // Send event to tracker.
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "invitation");
                        openMainActivity();

                    } else {
                        openCreateChildActivity();
                    }
                }
            }

            @Override
            public void onFailure(VolleyError authenticationError) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Sign up fail");
                // On failure only the dialog is dismissed; the user stays on the form and can
                // submit again.
                progressDialog.dismiss();
            }
        });
    }
}
