/*
 * Wraps the account-level web calls. Each method resolves its endpoint on the release base URL
 * from string resources and builds a UserModel, RelativeUserModel or AuthenticationModel body. It
 * passes that body with the expected response class to the inherited jsonRequest.
 * updateRateAppState is the exception: it uses simpleRequest and carries its value inside the URL.
 * Results reach the caller only through the listener.
 */
package com.braribex.mytot.interactor.web;

import android.content.Context;
import android.util.Base64;

import com.braribex.mytot.BuildConfig;
import com.braribex.mytot.R;
import com.braribex.mytot.helper.PhoneDataIdentifier;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.ProfileInformationModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.UserModel;

public class UserInteractor extends Interactor {

    public void getUser(Context context, ResultObjectListener listener) {
        // Sends a null body and expects the reply as a UserModel.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.get_user_url)), null, UserModel.class, listener);
    }

    public void getProfileInformation(Context context, String invitationToken, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.get_profile_information_url));
        // Sends language, country, the app's version code and the app instance id.
        // getProfileData sends the same four values, so keep the two in step.
        RelativeUserModel relativeUserModel = new RelativeUserModel(PhoneDataIdentifier.getLanguage(), PhoneDataIdentifier.getCountry(context), BuildConfig.VERSION_CODE,
                PhoneDataIdentifier.getAppInstanceID(context));
        // The token is optional: when it is null the setter is skipped and the field is left at
        // its default.
        if (invitationToken != null) {
            relativeUserModel.setInvitationToken(invitationToken);
        }
        // The body is a RelativeUserModel, but the reply is parsed as a ProfileInformationModel.
        jsonRequest(context, url, relativeUserModel, ProfileInformationModel.class, listener);
    }

    public void getProfileData(Context context, ResultObjectListener listener) {
        // Wraps the same device data in a UserModel rather than a RelativeUserModel, carries no
        // invitation token, and expects the same ProfileInformationModel reply.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.get_profile_data_url)), new UserModel(PhoneDataIdentifier.getLanguage(), PhoneDataIdentifier.getCountry(context), BuildConfig.VERSION_CODE,
                PhoneDataIdentifier.getAppInstanceID(context)), ProfileInformationModel.class, listener);
    }

    public void editUser(Context context, UserModel userModel, ResultObjectListener listener) {
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.edit_user_url)), userModel, UserModel.class, listener);
    }

    public void changeEmail(Context context, String email, ResultObjectListener listener) {
        // Only the email is set on the body model.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.change_email_url)), new AuthenticationModel(email), AuthenticationModel.class, listener);
    }

    public void changePassword(Context context, String oldPassword, String newPassword, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.change_password_url));
        AuthenticationModel authenticationModel = new AuthenticationModel();
        // Both passwords are Base64-encoded with NO_WRAP, so no line breaks are added; for example
        // "abc" becomes "YWJj". Both passwords must be non-null because getBytes is called
        // directly.
        authenticationModel.setPassword(Base64.encodeToString(oldPassword.getBytes(), Base64.NO_WRAP));
        authenticationModel.setNewPassword(Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP));
        jsonRequest(context, url, authenticationModel, AuthenticationModel.class, listener);
    }

    public void updateNotificationToken(Context context, String token, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.update_notification_token_url));
        AuthenticationModel authenticationModel = new AuthenticationModel();
        // The body carries only the notification token.
        authenticationModel.setNotificationToken(token);
        jsonRequest(context, url, authenticationModel, AuthenticationModel.class, listener);
    }

    public void updateRateAppState(Context context, Boolean rateAppState, ResultObjectListener listener) {
        // The state is substituted into the URL resource as a format argument instead of being
        // sent as a body; a null state is passed on as a null argument.
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.update_app_rate_state_url, rateAppState != null ? rateAppState.toString() : null));
        simpleRequest(context, url, listener);
    }
}
