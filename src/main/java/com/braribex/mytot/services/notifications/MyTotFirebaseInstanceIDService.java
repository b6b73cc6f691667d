/*
 * Forwards a refreshed Firebase messaging token to the backend through UserInteractor, but only
 * while the stored login flag is set. When no user is signed in, the new token is dropped here.
 */
package com.braribex.mytot.services.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;

public class MyTotFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);

        // The flag defaults to false, so a missing preferences entry counts as logged out and
        // nothing is sent.
        if (sharedPreferences.getBoolean(getString(R.string.preferences_is_logged_in), false)) {
            saveNotificationToken(refreshedToken);
        }
    }

    private void saveNotificationToken(String token) {
        UserInteractor userInteractor = new UserInteractor();
        // Neither callback acts on the result, so this method returns before the update finishes
        // and reports nothing back.
        userInteractor.updateNotificationToken(getApplicationContext(), token, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

}
