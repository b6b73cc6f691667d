package com.braribex.mytot.interactor.web;

import android.content.Context;
import android.util.Base64;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Interactor for logging in, signing up, connecting with Google and requesting a password reset.
 * Every call posts an AuthenticationModel and gets one back.
 */
public class AuthenticationInteractor extends Interactor {

    /**
     * Log in with an e-mail and a password
     * @param context the context of the request
     * @param username the e-mail of the user
     * @param password the password, sent Base64-encoded like the other password requests
     * @param listener the listener to notify when we have the response from the server
     */
    public void logInByEmail(Context context, String username, String password, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.log_in_by_email_url));
        AuthenticationModel authenticationModel = new AuthenticationModel(username);
        authenticationModel.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        authenticationModel.setNotificationToken(getNotificationToken());
        jsonRequest(context, url, authenticationModel, AuthenticationModel.class, listener);
    }

    /**
     * Create an account with an e-mail and a password
     * @param context the context of the request
     * @param email the e-mail of the new user, used as username
     * @param password the password, sent Base64-encoded like the other password requests
     * @param invitationToken the token of a pending relationship invitation, or null
     * @param listener the listener to notify when we have the response from the server
     */
    public void signUpByEmail(Context context, String email, String password, String invitationToken, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.sign_up_by_email_url));
        AuthenticationModel authenticationModel = new AuthenticationModel(email);
        authenticationModel.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        authenticationModel.setInvitationToken(invitationToken);
        authenticationModel.setNotificationToken(getNotificationToken());
        jsonRequest(context, url, authenticationModel, AuthenticationModel.class, listener);
    }

    /**
     * Log in or sign up with a Google ID token
     * @param context the context of the request
     * @param googleIdToken the ID token given by Google sign-in
     * @param invitationToken the token of a pending relationship invitation, or null
     * @param listener the listener to notify when we have the response from the server
     */
    public void connectWithGoogle(Context context, String googleIdToken, String invitationToken, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.connect_with_google_url));
        AuthenticationModel authenticationModel = new AuthenticationModel();
        authenticationModel.setGoogleIdToken(googleIdToken);
        authenticationModel.setInvitationToken(invitationToken);
        authenticationModel.setNotificationToken(getNotificationToken());
        jsonRequest(context, url, authenticationModel, AuthenticationModel.class, listener);
    }

    /**
     * Ask the server to e-mail a temporary password
     * @param context the context of the request
     * @param username the e-mail of the user
     * @param listener the listener to notify when we have the response from the server
     */
    public void requestPasswordReset(Context context, String username, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.request_password_reset_url));
        jsonRequest(context, url, new AuthenticationModel(username), AuthenticationModel.class, listener);
    }

    /**
     * The push token of this installation, so the server can reach the device once logged in.
     * Null while Firebase has not issued one yet.
     */
    private String getNotificationToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
