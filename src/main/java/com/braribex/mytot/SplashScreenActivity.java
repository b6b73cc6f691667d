/*
 * Entry screen that dismisses all shown notifications, reads a pending dynamic link and then sends
 * the user on. The text after the link's last slash is kept as the relationship invitation token
 * in MyTotApp. Both the success and failure callbacks go on to initUser, so the splash always
 * moves on. A cached username leads to the main screen after a profile refresh, whether or not it
 * succeeds; without one the welcome screen opens.
 */
package com.braribex.mytot;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ProfileInformationModel;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // A failure to cancel notifications is only printed, so start-up still reaches the link
        // check.
        try {
            manager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkInvitationLink();
    }

    private void checkInvitationLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            String deepLinkString = String.valueOf(pendingDynamicLinkData.getLink());
                            // Takes the text after the last slash: "a/b/xyz" gives "xyz"; with no
                            // slash, lastIndexOf is -1 and the whole string is kept.
                            String invitationToken = deepLinkString.substring(deepLinkString.lastIndexOf('/') + 1);
                            ((MyTotApp) getApplication()).setRelationshipInvitationToken(invitationToken);
                        }

                        initUser();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        initUser();
                    }
                });
    }

    public void initUser() {
        final MyTotApp myTotApp = (MyTotApp)getApplication();

        // A cached username is the only sign of a signed-in user here; the access-token preference
        // is not checked.
        if (myTotApp.getCachedUsername() != null) {
            new UserInteractor().getProfileData(this, new ResultObjectListener() {

                @Override
                public void onSuccess(Object result) {
                    ProfileInformationModel profileInformationModel = (ProfileInformationModel) result;
                    myTotApp.updateUserCacheData(profileInformationModel.getUser());
                    myTotApp.setNewNotificationsCount(profileInformationModel.getNewNotificationsCount());
                    openMainScreen();
                }

                @Override
                public void onFailure(VolleyError error) {
                    // A failed refresh still opens the main screen, which then works from the
                    // cached user.
                    openMainScreen();
                }
            });
        } else {
            openWelcomeScreen();
        }
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // Zero animations make the switch from the splash immediate, and finish removes the splash
        // from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private void openWelcomeScreen() {
        startActivity(new Intent(this, WelcomeActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
