/*
 * Hosts the camera and preview fragments for adding a photo to one child challenge. The challenge
 * is read from the intent; the camera screen is shown on first creation and replaced by the
 * preview with a back-stack entry. On upload the form goes to MediaInteractor with the challenge
 * id and media server site while a progress dialog is shown. Success sets RESULT_OK and finishes;
 * failure shows a toast and leaves the preview open so the user can retry.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.MediaUploadListener;
import com.braribex.mytot.model.ChildChallengeModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ChildChallengeMediaUploadActivity extends AppCompatActivity{

    private MyTotApp myTotApp;
    private Tracker mTracker;

    private MediaInteractor mediaInteractor;

    private ProgressBar progressBar;

    private ChildChallengeModel childChallengeModel;

    private String trackerCategory = "Child challenge media upload screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_challenge_media_upload);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        mediaInteractor = new MediaInteractor<ChildChallengeMediaUploadActivity>(this);

        progressBar = findViewById(R.id.progress_bar);

        // A missing extra leaves the model null; the key must match the one used by whoever starts
        // this activity.
        childChallengeModel = (ChildChallengeModel) getIntent().getSerializableExtra("current_child_challenge_key");


        // After recreation the fragment manager restores the current fragment itself, so adding
        // the camera again would put a second one in the container.
        if (savedInstanceState == null) {
            openCameraScreen();
        }
    }

    public void openCameraScreen(){
        // The camera is the root screen with no back-stack entry, so back from it closes the
        // activity.
        changeFragment(new ChildChallengeCameraFragment(), false);
    }

    public void openMediaPreviewScreen(){
        changeFragment(new ChildChallengeMediaPreviewFragment(), true);
    }

    /**
     * Every screen replaces the single fragment_place container; the fragment's toString serves as
     * both tag and back-stack name.
     */
    public void changeFragment(Fragment targetFragment, Boolean addBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_place, targetFragment, targetFragment.toString());
        if (addBackStack) {
            fragmentTransaction.addToBackStack(targetFragment.toString());
        }
        // commit is asynchronous, so the new fragment is attached on a later pass of the main
        // thread.
        fragmentTransaction.commit();
    }

    public void uploadChildChallengeMediaRequest(RequestParams requestParams) {
        // The analytics event is sent before the request, so it counts attempts, not successful
        // uploads.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload child challenge media request");

        final AppProgressDialog mUploadProgressDialog = new AppProgressDialog(this, getString(R.string.upload_child_challenge_media_progress_dialog), false);

        mUploadProgressDialog.show();

        mediaInteractor.uploadChildChallengeMediaFile(childChallengeModel.getId(), childChallengeModel.getMediaServerSite(), requestParams, new MediaUploadListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mUploadProgressDialog.dismiss();
                returnToChallengeScreenWithNewMedia();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mUploadProgressDialog.dismiss();
                // Every failure gets the timeout message, whatever the status code or error.
                Toast.makeText(ChildChallengeMediaUploadActivity.this, getString(R.string.request_timeout_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void returnToChallengeScreenWithNewMedia() {
        // No data intent is attached; the caller only learns that an upload succeeded.
        setResult(RESULT_OK);
        finish();
    }
}
