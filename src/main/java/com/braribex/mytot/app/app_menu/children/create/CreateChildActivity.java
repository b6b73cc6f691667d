/*
 * Runs the create-child flow. SetChildInfoFragment is shown first, and createChild turns the
 * entered details into a ChildModel and posts it to the server. Once the server returns the child,
 * any avatar chosen so far is uploaded, then UploadFirstMediaFragment is shown. The state shared
 * across steps is child, null until creation succeeds, and childAvatarUrl, which may be set before
 * or after creation. There is also isOnboardingProcess, read from the intent, forwarded to the
 * next screens and used to decide what back does. Each request shows a progress dialog that is
 * dismissed on every outcome.
 */
package com.braribex.mytot.app.app_menu.children.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.relationships.creation.JoinFamilyActivity;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.AvatarUploadListener;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import cz.msebera.android.httpclient.Header;

import org.joda.time.LocalDate;

public class CreateChildActivity extends AppCompatActivity {

    private ChildInteractor childInteractor;
    private MediaInteractor mediaInteractor;
    private MyTotApp myTotApp;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Null until the server confirms creation, then replaced by the server's model after creation
     * and again after a successful avatar upload; setChildAvatar and openPhoneGallery check it
     * before acting.
     */
    private ChildModel child;
    /**
     * Read from the "first_start_key" extra, false when absent; passed on to JoinFamilyActivity,
     * GalleryActivity and MainActivity, and decides whether back on the info screen opens
     * MainActivity.
     */
    private boolean isOnboardingProcess;
    /**
     * Null means no avatar upload follows creation.
     */
    private String childAvatarUrl;

    // GA
    private Tracker mTracker;
    private String trackerCategory = "Create child screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_child);

        childInteractor = new ChildInteractor();
        mediaInteractor = new MediaInteractor(this);
        myTotApp = (MyTotApp) getApplication();

        // GA
        mTracker = myTotApp.getDefaultTracker();

        Intent intent = getIntent();
        isOnboardingProcess = intent.getBooleanExtra("first_start_key", false);

        // Only on the first creation; after a recreation the fragment manager restores the shown
        // fragment, and adding it again would place a second copy.
        if (savedInstanceState == null)
            changeFragment(new SetChildInfoFragment(), false);
    }




    public void createChild(String avatarUrl, String name, String gender,
                            LocalDate birthday, String familyRelation) {
        child = new ChildModel(name, gender, birthday, familyRelation);
        // Stored before the request so the success callback can upload the avatar for the newly
        // created child.
        childAvatarUrl = avatarUrl;
        createChildRequest(child);
    }

    public void setChildAvatar(String avatarUrl) {
        childAvatarUrl = avatarUrl;
        // Once the server has created the child, the avatar is uploaded for it. Before that it is
        // kept for the upload that follows the creation.
        if (child != null && child.getId() != null) {
            // No creation dialog is open at this point, so a new one is shown; the upload
            // callbacks dismiss it.
            AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.create_child_progress_dialog), false);
            progressDialog.show();
            uploadChildAvatarRequest(child, childAvatarUrl, progressDialog);
        }
    }

    /**
     * The keyboard is hidden first so it does not stay open over the next fragment. With
     * addToBackStack true, back returns to the previous fragment. The fragment's
     * toString() is used as both tag and back-stack name.
     */
    public void changeFragment(Fragment fragment, Boolean addToBackStack) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_place, fragment, fragment.toString());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();
    }

    /**
     * Not added to the back stack, so back cannot return to the info form; onBackPressed sends the
     * user to MainActivity from this screen instead.
     */
    public void openFirstMediaUploadScreen() {
        changeFragment(new UploadFirstMediaFragment(), false);
    }

    public void openCreateRelationshipActivity() {
        Intent intent = new Intent(this, JoinFamilyActivity.class);
        intent.putExtra("first_start_key", isOnboardingProcess);
        startActivity(intent);
    }

    public void openPhoneGallery() {
        // Nothing happens until the child exists. The clear-task flags make the gallery the only
        // activity in the task, so back never returns here.
        if (child != null) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("child_key", child);
            intent.putExtra("first_start_key", isOnboardingProcess);
            intent.putExtra("media_upload_reason_key", MediaUploadReason.MOMENT_FEED);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("first_start_key", isOnboardingProcess);
        // Clears the task so MainActivity replaces this whole flow rather than sitting above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }




    /**
     * The fragments ask for the storage permission through this activity, so its answer is handed
     * on to the fragment shown, which opens the photo picker once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        //GA
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "on back press");

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        // MainActivity opens when the first-media screen is visible, or when the info screen is
        // visible during onboarding. For example, outside onboarding on the info screen the
        // default back handling runs instead.
        if (currentFragment.isVisible()
                && ((currentFragment instanceof SetChildInfoFragment && isOnboardingProcess)
                || (currentFragment instanceof UploadFirstMediaFragment)))
            openMainActivity();
        else
            super.onBackPressed();
    }




    public void createChildRequest(ChildModel childModel) {
        //GA
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "create child request");

        // The same dialog is handed to uploadChildAvatarRequest, so one dialog covers both the
        // creation and the avatar upload.
        final AppProgressDialog progressDialog = new AppProgressDialog(this, getString(R.string.create_child_progress_dialog), false);
        progressDialog.show();

        childInteractor.createNewChild(this, childModel, new ResultObjectListener() {
            @Override
            public void onSuccess(Object response) {
                ChildModel createdChild = (ChildModel) response;
                if (createdChild != null) {
                    //GA
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "create child successful");

                    child = createdChild;
                    // Added to the app cache so other screens see the new child without reloading.
                    myTotApp.addChildToCacheData(createdChild);

                    // An avatar chosen before creation is uploaded now, and that upload moves on
                    // to the media screen; without one the flow moves on straight away.
                    if (childAvatarUrl != null) {
                        uploadChildAvatarRequest(child, childAvatarUrl, progressDialog);
                    } else {
                        progressDialog.dismiss();
                        openFirstMediaUploadScreen();
                    }
                } else {
                    // An answer without a child leaves the user on the info screen, as a failure.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                //GA
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "create child fail");
                // Only the dialog closes; child stays null after a first failed attempt, so the
                // user stays on the form and another attempt creates the child again.
                progressDialog.dismiss();
            }
        });
    }

    public void uploadChildAvatarRequest(ChildModel editedChild, String avatarUrl,
                                         final AppProgressDialog progressDialog) {
        //GA
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload child avatar");

        // The upload goes to the media server URL held by the child model, so it needs a child
        // already returned by the server.
        mediaInteractor.editChildProfile(editedChild, editedChild.getMediaServerUrl(), avatarUrl,
                new AvatarUploadListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, Object response) {
                        ChildModel newChild = (ChildModel) response;
                        // A null response keeps the previous child and cache entry, but the flow
                        // still moves on to the media screen.
                        if (newChild != null) {
                            //GA
                            AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload child avatar successful");
                            child = newChild;
                            myTotApp.updateChildCacheData(newChild);
                        }
                        progressDialog.dismiss();
                        openFirstMediaUploadScreen();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error) {
                        //GA
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload child avatar fail");
                        // The created child stays in child and in the cache, so a later
                        // setChildAvatar call can retry the upload for it.
                        progressDialog.dismiss();
                    }
                });
    }
}
