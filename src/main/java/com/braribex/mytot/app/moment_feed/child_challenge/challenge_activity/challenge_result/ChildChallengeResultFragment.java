/*
 * Shows the result GIF of the child challenge held by the hosting ChildChallengeMainActivity and
 * lets the user share it. onCreateView reads the activity's model, and when it has a result URL,
 * initChallengeResultLayout shows the progress bar. It then uses a copy that LocalMediaInteractor
 * already holds for that URL, or downloads the bytes through the activity's media interactor,
 * saves them under the URL and displays them. Three view states (loading, result, no-result info)
 * are set by toggling the progress bar and the two layouts. Sharing reads the stored file for the
 * same URL and hands it to the system chooser.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_result;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.ChildChallengeMainActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeModel;

import java.io.File;

public class ChildChallengeResultFragment extends Fragment {

    /**
     * Root view is kept so later helpers and the asynchronous download callback can look up child
     * views after onCreateView has returned.
     */
    private View view;
    private MyTotApp myTotApp;
    private Tracker mTracker;

    private ChildChallengeMainActivity childChallengeMainActivity;

    private ChildChallengeModel childChallengeModel;
    private LocalMediaInteractor localMediaInteractor;

    private ImageView challengeResultView;
    private LinearLayout challengeResultLayout;
    private LinearLayout infoLayout;
    private Button shareChallengeBtn;
    private ProgressBar progressBar;

    private String trackerCategory = "Child challenge result screen";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_child_challenge_result, container, false);
        // The cast means this fragment only works inside ChildChallengeMainActivity; any other
        // host throws ClassCastException here.
        childChallengeMainActivity = (ChildChallengeMainActivity) getActivity();

        myTotApp = (MyTotApp) childChallengeMainActivity.getApplication();
        mTracker = myTotApp.getDefaultTracker();

        localMediaInteractor = new LocalMediaInteractor(childChallengeMainActivity);

        // The challenge comes from the host activity, not from fragment arguments, so the activity
        // must have its model set before this view is created.
        childChallengeModel = childChallengeMainActivity.getChildChallengeModel();

        challengeResultLayout = view.findViewById(R.id.challenge_result_layout);
        infoLayout = view.findViewById(R.id.info_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        // Without a model or a result URL there is nothing to load. The info layout is shown
        // instead, as after a failed download, and the share button is never bound.
        if (childChallengeModel != null && childChallengeModel.getResultUrl() != null){
            initChallengeResultLayout(childChallengeModel);
        } else {
            showNoResultInfo();
        }

        return view;
    }

    private void initChallengeResultLayout(final ChildChallengeModel childChallengeModel) {
        // Both layouts go INVISIBLE rather than GONE while loading, so they keep their space and
        // the screen does not jump when the result appears.
        showLoading();
        final String resultUrl = childChallengeModel.getResultUrl();
        // The result URL is the storage key both for this check and for the save after a download,
        // so a result downloaded once is read from local storage on later visits.
        if(localMediaInteractor.isChildChallengeResultExist(resultUrl)){
            setChallengeResultGIF(resultUrl);
        } else {
            // The download completes asynchronously, and only the listener below moves the screen
            // out of the loading state.
            childChallengeMainActivity.getMediaInteractor().getChildChallengeResult(childChallengeModel, new ResultObjectListener() {
                @Override
                public void onSuccess(Object object) {
                    if (object != null) {
                        // The bytes are saved first because setChallengeResultGIF only receives
                        // the URL and reads the GIF back from local storage by that key.
                        localMediaInteractor.saveChildChallengeResultGif((byte[])object, resultUrl);
                        setChallengeResultGIF(resultUrl);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // A failed download ends in the same info layout as a challenge with no result
                    // URL.
                    showNoResultInfo();
                }
            });
        }

        // The button is bound right away, before any download finishes; on tap it shares whatever
        // file is stored for resultUrl at that moment.
        shareChallengeBtn = view.findViewById(R.id.challenge_share_button);
        shareChallengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareChildChallenge(resultUrl);
            }
        });
    }

    private void setChallengeResultGIF(String resultUrl) {
        challengeResultView = view.findViewById(R.id.child_challenge_result);
        localMediaInteractor.setChildChallengeResultGIF(resultUrl, challengeResultView);
        showChallengeResultLayout();
    }

    private void shareChildChallenge(final String resultUrl) {
        // The dialog covers building the share URI and launching the chooser, and it is dismissed
        // right after startActivity returns.
        AppProgressDialog mShareProgressDialog = new AppProgressDialog(childChallengeMainActivity, getString(R.string.child_challenge_share_progress_dialog), false);
        mShareProgressDialog.show();
        File shareFile = localMediaInteractor.getChildChallengeResultFile(resultUrl);
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(childChallengeMainActivity, "com.codepath.fileprovider", shareFile);
        } else {
            photoUri = Uri.fromFile(shareFile);
        }
        if(photoUri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            // The generic image type lets any app that accepts images appear in the chooser.
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.child_challenge_share_title)));
        } else {
            Toast.makeText(childChallengeMainActivity, R.string.child_challenge_share_error, Toast.LENGTH_SHORT);
        }
        mShareProgressDialog.dismiss();

    }

    /**
     * Final state after a successful display: spinner removed, result shown, info hidden.
     */
    private void showChallengeResultLayout() {
        hideProgressBar();
        challengeResultLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    private void showNoResultInfo() {
        hideProgressBar();
        challengeResultLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        showProgressBar();
        challengeResultLayout.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }
}
