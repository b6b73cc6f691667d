/*
 * Shows one challenge photo full screen, loaded from the media server URL given in the intent. A
 * toolbar and a panel with the photo's date and a delete button sit over it. Tapping the photo
 * hides or shows both together. Deleting goes through a confirm dialog and a server request. Only
 * on success does the screen set RESULT_MEDIA_DELETED and close, and the challenge main screen
 * uses that result to reload. A failed request hides the spinner and leaves the screen open with
 * no result set.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_media;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.StatusBar;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeMediaModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class ChildChallengeFullScreenMediaActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private String trackerCategory = "Child challenge full screen media screen";
    private Tracker mTracker;

    private RelativeLayout snapshotControlPanel;

    private TextView snapshotDateText;

    private ImageView snapshotDeleteBtn;

    private MediaInteractor mediaInteractor;

    private ChildChallengeMediaModel childChallengeMediaModel;

    /**
     * Base URL of the media server, used both to load the photo and to delete it.
     */
    private String mediaServerUrl;

    /**
     * Whether the toolbar and control panel are shown. It becomes true once the panel is set up
     * and is flipped by each photo tap.
     */
    private boolean isUIVisible;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_challenge_full_screen_media);
        StatusBar.changeStatusBarColor(this, R.color.black_status_bar);

        MyTotApp myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        mediaInteractor = new MediaInteractor<>(this);

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Both extras are needed: the media model supplies the date, the delete state and what to
        // load, and the URL says where to load and delete it.
        childChallengeMediaModel = (ChildChallengeMediaModel) getIntent().getSerializableExtra("current_child_challenge_media_key");
        mediaServerUrl = getIntent().getStringExtra("media_server_key");

        // initControlPanel sets isUIVisible to true, and the tap listener in initSnapshot then
        // flips it.
        initProgressBar();
        initControlPanel();
        initSnapshot();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; only the back arrow icon is set on the toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
    }

    private void initControlPanel() {
        snapshotControlPanel = findViewById(R.id.snapshot_control_panel);
        snapshotDateText = findViewById(R.id.snapshot_date);
        // The creation date is formatted with the feed's date pattern string.
        snapshotDateText.setText(childChallengeMediaModel.getCreationDate().toString(getString(R.string.feed_media_date_format)));

        snapshotDeleteBtn = findViewById(R.id.snapshot_delete_btn);
        snapshotDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMediaDialog();
            }
        });

        // Processed media can't be deleted here: the button stays INVISIBLE and keeps its place in
        // the panel.
        snapshotDeleteBtn.setVisibility(childChallengeMediaModel.getProcessed() ?
                View.INVISIBLE : View.VISIBLE);

        isUIVisible = true;
    }

    private void initSnapshot() {
        PhotoView snapshot = findViewById(R.id.snapshot);
        snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the current state, so taps alternate between hiding and showing
                // the toolbar and panel.
                changeUIVisibility(!isUIVisible);
            }
        });

        // The interactor loads the image straight into the PhotoView, which also handles pinch
        // zoom.
        mediaInteractor.getChildChallengeMedia(mediaServerUrl, childChallengeMediaModel, snapshot);
    }

    public void changeUIVisibility(boolean isVisible) {
        if (isVisible) {
            showUI();
        } else {
            hideUI();
        }

        // The flag is set after the views change, so it matches what was last applied.
        isUIVisible = isVisible;
    }

    private void hideUI() {
        // GONE also frees the space the toolbar and panel took in the layout.
        toolbar.setVisibility(View.GONE);
        snapshotControlPanel.setVisibility(View.GONE);
    }

    private void showUI() {
        toolbar.setVisibility(View.VISIBLE);
        snapshotControlPanel.setVisibility(View.VISIBLE);
    }

    public void showDeleteMediaDialog() {
        AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(this);

        alertDialogBuilder.setTitle(getString(R.string.child_challenge_delete_media_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.child_challenge_delete_media_dialog_message));
        alertDialogBuilder.setIcon(R.drawable.ic_delete_grey_36dp);

        alertDialogBuilder.setPositiveButton(R.string.child_challenge_delete_media_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSnapshotRequest();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.child_challenge_delete_media_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling does nothing more; the dialog closes on its own when a button is
                // pressed.
                return;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside taps don't dismiss it, so a delete needs an explicit choice of button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void deleteSnapshotRequest() {
        // The spinner stays until one of the two callbacks hides it.
        showLoading();

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child challenge media request");
        mediaInteractor.deleteChildChallengeMedia(mediaServerUrl, childChallengeMediaModel, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child challenge media successful");
                hideLoading();
                Toast.makeText(ChildChallengeFullScreenMediaActivity.this, getString(R.string.media_deleted_text), Toast.LENGTH_LONG).show();
                // result code checked by the challenge main screen to reload the challenge
                setResult(Constants.RESULT_MEDIA_DELETED);
                finish();
            }

            @Override
            public void onFailure(VolleyError error) {
                // The screen stays open with no result set, so the main screen does not refetch,
                // and the user can try again.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Delete child challenge media fail");
                hideLoading();
            }
        });
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
