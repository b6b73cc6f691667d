/*
 * The last welcome page, offering Google sign-in, email sign-up and login. For Google, a
 * GoogleApiClient auto-managed by the host activity builds the sign-in intent, and the result
 * returns through onActivityResult under GOOGLE_SIGN_UP_CODE. Its ID token is sent, together with
 * any pending invitation token, to AuthenticationInteractor.connectWithGoogle, and the returned
 * AuthenticationModel decides the next screen. Email sign-up opens SignUpActivity and login opens
 * LoginActivity, both above the welcome screen. The tracker and category are read from
 * WelcomeActivity, so the fragment only works under that host.
 */
package com.braribex.mytot.authentication.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivity;
import com.braribex.mytot.authentication.login.LoginActivity;
import com.braribex.mytot.authentication.sign_up.SignUpActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class AppScreenFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    private MyTotApp myTotApp;
    private Tracker mTracker;
    /**
     * Filled from WelcomeActivity in onCreateView, so events from this page share the welcome
     * screen's category.
     */
    private String trackerCategory;

    private AuthenticationInteractor authenticationInteractor;

    private View view;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    public static final int GOOGLE_SIGN_UP_CODE = 5;

    // Fragment life cycle.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_welcome_app_screen, container, false);

        myTotApp = (MyTotApp) getActivity().getApplication();
        // The casts throw ClassCastException if the host is not WelcomeActivity.
        mTracker = ((WelcomeActivity) getActivity()).getTracker();
        trackerCategory = ((WelcomeActivity) getActivity()).getTrackerCategory();

        authenticationInteractor = new AuthenticationInteractor();

        initGoogleSignOptions();

        initConnectWithGoogleBtn();
        initRegisterWithEmailBtn();
        initLoginBtn();

        return view;
    }

    // Init methods.
    private void initGoogleSignOptions() {

        // The client is built only once per fragment instance, even if onCreateView runs again
        // when the view is recreated.
        if (mGoogleApiClient == null) {

            // Requesting an ID token for the server client id makes the sign-in result carry a
            // token that is then sent to the backend.
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.google_server_client_id))
                    .build();

            // enableAutoManage ties the client's connection to the activity's lifecycle and routes
            // connection failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    private void initConnectWithGoogleBtn() {

        Button registerWithGoogleBtn = view.findViewById(R.id.connect_with_google_btn);

        registerWithGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Send event to tracker.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click connect with google");
                signUpByGoogle();
            }
        });
    }

    public void initRegisterWithEmailBtn() {

        Button registerWithEmailBtn = view.findViewById(R.id.connect_with_email_btn);

        registerWithEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Send event to tracker.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click connect with email");
                // No task flags are set, so back from sign-up returns to this welcome page.
                Intent signUpIntent = new Intent(getActivity(), SignUpActivity.class);
                startActivity(signUpIntent);
            }
        });
    }

    private void initLoginBtn() {

        TextView loginBtn = view.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Send event to tracker.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Click have account");
                openLoginActivity();
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Any Google client connection failure is reported as a network error, whatever its cause.
        Toast.makeText(getActivity(), getString(R.string.no_network_connection_error), Toast.LENGTH_LONG).show();
    }

    // Custom methods.
    private void signUpByGoogle() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Starting from the fragment delivers the result to this fragment's onActivityResult
        // rather than only to the activity's.
        startActivityForResult(signInIntent, GOOGLE_SIGN_UP_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Send event to tracker.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Try to init google");

        if (requestCode == GOOGLE_SIGN_UP_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignByGoogleResult(result);
        }
    }

    private void handleSignByGoogleResult(GoogleSignInResult result) {

        // A cancelled or failed sign-in shows the timeout message, whatever the actual reason.
        if (result != null && result.isSuccess()) {

            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Try to init google successful");
            String idToken = result.getSignInAccount().getIdToken();
            connectWithGoogleRequest(idToken);

        } else {

            // Send event to tracker.
            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Try to init google fail");
            Toast.makeText(getActivity(), getString(R.string.request_timeout_error), Toast.LENGTH_LONG).show();
        }
    }

    public void connectWithGoogleRequest(String googleToken) {

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Connect with google request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.google_connection_dialog), false);
        progressDialog.show();

        authenticationInteractor.connectWithGoogle(getActivity(), googleToken, myTotApp.getRelationshipInvitationToken(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {

                AuthenticationModel authenticationModel = (AuthenticationModel) result;
                // The next screen is chosen from two flags. With an invitation, MainActivity opens
                // FAMILY_INVITATION and first start is true only for a new account. Without one,
                // an existing account opens MainActivity with AUTHENTICATE and first start false,
                // and a new account opens CreateChildActivity. Example: no invitation and
                // alreadyConnected true leads to MainActivity(AUTHENTICATE, false).
                if (authenticationModel != null) {

                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Connect with google successful");
                    // Preferences are stored before navigating so that the target screen finds the
                    // credentials.
                    myTotApp.setUserAccessPreferences(authenticationModel);
                    progressDialog.dismiss();

                    // If there is invitation to the group - send user to main screen.
                    if (myTotApp.getRelationshipInvitationToken() != null) {

                        // Send event to tracker.
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "invitation");
                        openMainActivity(MainActivity.MainActivityOnStartAction.FAMILY_INVITATION, !authenticationModel.getAlreadyConnected());

                    } else {

                        if (authenticationModel.getAlreadyConnected()) {
                            // Send event to tracker.
                            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "login with google");
                            openMainActivity(MainActivity.MainActivityOnStartAction.AUTHENTICATE, false);
                            
                        } else {
                            openCreateChildActivity();
                        }
                    }
                }
            }

            @Override
            public void onFailure(VolleyError authenticationError) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Connect with google fail");
                // On failure the user stays on this page with no message beyond the dismissed
                // dialog.
                progressDialog.dismiss();
            }
        });
    }

    private void openMainActivity(MainActivity.MainActivityOnStartAction action, boolean isFirstStart) {

        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        mainActivityIntent.putExtra("first_start_key", isFirstStart);
        mainActivityIntent.putExtra("main_activity_on_start_action_key", action);
        // Clearing the task removes the welcome screen, so back cannot return to it after sign-in.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
    }

    private void openCreateChildActivity() {

        Intent createChildIntent = new Intent(getActivity(), CreateChildActivity.class);
        createChildIntent.putExtra("first_start_key", true);
        createChildIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(createChildIntent);
    }

    private void openLoginActivity() {

        Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginActivityIntent);
    }

    /**
     * Takes no arguments; all of its state is set up in onCreateView.
     */
    public static AppScreenFragment newInstance() {return new AppScreenFragment();}
}
