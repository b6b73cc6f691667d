/*
 * Shows a child's challenge. On a fresh start it fetches the challenge for the child passed in the
 * intent; on recreation it reads the copy kept in a cache file. It then builds two tabs that swap
 * a progress page and a result page in one container. Every loaded model goes through
 * initChildChallenge, which stores it, rebuilds the tabs and, when there is no saved state, opens
 * a page, or the tutorial if the challenge has no media list yet. The tutorial, upload and
 * full-screen media screens are opened for a result, and a finished upload or a deleted media file
 * triggers a new fetch. onStop writes the current model to the cache, which a failed fetch also
 * falls back to.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_media.ChildChallengeFullScreenMediaActivity;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_progress.ChildChallengeProgressFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.challenge_result.ChildChallengeResultFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_camera.ChildChallengeMediaUploadActivity;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_tutorial.ChildChallengeTutorialActivity;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.interactor.local.cache.CacheFileManagement;
import com.braribex.mytot.interactor.web.ChildChallengeInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeMediaModel;
import com.braribex.mytot.model.ChildChallengeModel;
import com.braribex.mytot.model.ChildModel;

public class ChildChallengeMainActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private Tracker mTracker;
    private String trackerCategory = "Child challenge screen";

    private ChildChallengeInteractor childChallengeInteractor;
    private MediaInteractor mediaInteractor;

    /**
     * Null until a fetch or cache read returns a challenge; saveChildChallenge and the tutorial
     * result check skip their work while it is null.
     */
    private ChildChallengeModel childChallengeModel;
    private ChildModel childModel;

    private ProgressBar progressBar;

    private TabLayout tabLayout;

    private MyTotApp myTotApp;

    /**
     * Read once from the intent. On each load with a media list and no saved state, it makes
     * initChildChallenge select the result tab instead of opening the progress page.
     */
    private boolean startWithResultScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_challenge);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        childChallengeInteractor = new ChildChallengeInteractor<>(this);
        mediaInteractor = new MediaInteractor<>(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        progressBar = findViewById(R.id.progress_bar);

        // The child is required: both the fetch and the cache file name use its id.
        childModel = (ChildModel) getIntent().getSerializableExtra("child_key");
        startWithResultScreen = getIntent().getBooleanExtra("child_challenge_result_screen_key", false);

        // initChildChallenge with a non-null model or restoreChildChallenge hides the spinner.
        showLoading();

        // On recreation the fragment manager brings back the page that was shown, so the cached
        // model is used instead of a new request, and no page is opened again.
        if (savedInstanceState == null) {
            getChildChallengeRequest(childModel);
        } else {
            restoreChildChallenge(savedInstanceState);
        }
    }

    /**
     * Brings back the challenge that saveChildChallenge kept, with its tabs and, on recreation, the
     * restored fragment. With nothing kept the spinner ends and no tabs are built.
     */
    public void restoreChildChallenge(final Bundle savedInstanceState) {
        // The cache file name is built from the child's id, so each child keeps its own challenge
        // copy.
        initChildChallenge((ChildChallengeModel) CacheFileManagement.readObjectFromFile(this,
                getString(R.string.child_challenge_cache_filename, childModel.getId())), savedInstanceState);
        hideLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the tutorial counts. When the challenge has no media list,
        // initChildChallenge opened the tutorial instead of a page, so the progress page is shown
        // once the tutorial is left. When the help button opened it over a page already shown,
        // nothing changes.
        if (requestCode == Constants.CHILD_CHALLENGE_TUTORIAL_NAVIGATION_CODE) {
            if (childChallengeModel != null && childChallengeModel.getChildChallengeMediaModels() == null) {
                openChallengeProgressScreen(false);
            }
        }

        // A finished upload, or a deletion reported by the full-screen media screen, leaves the
        // media list out of date. A new fetch rebuilds the tabs with the new media count and
        // reopens the page.
        if ((resultCode == RESULT_OK && requestCode == Constants.CHILD_CHALLENGE_UPLOAD_NAVIGATION_CODE) ||
                (resultCode == Constants.RESULT_MEDIA_DELETED && requestCode == Constants.CHILD_CHALLENGE_DELETE_MEDIA_NAVIGATION_CODE)) {
            if (childModel != null) {
                getChildChallengeRequest(childModel);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.child_challenge_activity_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.child_challenge_activity_toolbar_title);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_help:
                openChallengeTutorialScreen(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs each time the screen is left, so the cache holds the latest loaded challenge for a
        // later recreation or a failed fetch.
        saveChildChallenge();
    }

    /**
     * Keeps the child's challenge in a cache file, for restoreChildChallenge. Before the server
     * answered there is none, and the one kept earlier stays.
     */
    public void saveChildChallenge() {
        if (childModel != null && childChallengeModel != null) {
            CacheFileManagement.writeObjectToFile(this,
                    getString(R.string.child_challenge_cache_filename, childModel.getId()), childChallengeModel);
        }
    }

    /**
     * Both outcomes end in initChildChallenge with no saved state: success uses the server's
     * model, and failure uses the cached copy.
     */
    public void getChildChallengeRequest(final ChildModel childModel) {
        childChallengeInteractor.getChildChallengeByChild(childModel.getId(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                initChildChallenge((ChildChallengeModel) object, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                // With no answer from the server, the last copy kept by saveChildChallenge is
                // shown. The null bundle means a page or the tutorial is still opened, as on a
                // fresh start.
                restoreChildChallenge(null);
            }
        });
    }

    /**
     * Call only after childChallengeModel is set and non-null, because the media tab label reads
     * it.
     */
    public void initTabLayout() {
        tabLayout = findViewById(R.id.tab_layout);
        // This runs after every successful fetch, so the old tabs and their listener are cleared
        // before the two are added again.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
        // The tab of the page shown, such as a result page restored on recreation, is the one marked.
        boolean resultShown = getFragmentManager().findFragmentById(R.id.fragment_place) instanceof ChildChallengeResultFragment;

        // The media tab shows the number of media IDs. For example, a list of 3 IDs gives a label
        // with 3, and a null list gives 0.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.child_challenge_media_tab_name, childChallengeModel.getMediaIDs() != null ?
                childChallengeModel.getMediaIDs().size() : 0)), !resultShown);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.child_challenge_result_tab_name), resultShown);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is added after both tabs exist, so marking a tab while adding it opens no
        // page. Only later selections, by the user or by initChildChallenge, swap the fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        openChallengeProgressScreen(false);
                        break;
                    case 1:
                        openChallengeResultScreen(false);
                        break;
                    // Only two tabs exist, so any other position falls back to the progress page.
                    default:
                        openChallengeProgressScreen(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Takes a challenge from the server or the cache. A null model is stored as is and leaves the
     * screen without tabs, so later calls treat the challenge as not loaded.
     */
    public void initChildChallenge(final ChildChallengeModel childChallengeModel, final Bundle savedInstanceState) {
        this.childChallengeModel = childChallengeModel;

        if (this.childChallengeModel != null) {
            initTabLayout();
            hideLoading();

            // With saved state the restored fragment stays in place; otherwise a page is chosen
            // here.
            if (savedInstanceState == null) {
                // A media list, even an empty one, marks the challenge as started. With no list,
                // the tutorial opens first, and onActivityResult shows the progress page after it.
                if (this.childChallengeModel.getChildChallengeMediaModels() != null) {
                    if (!startWithResultScreen) {
                        openChallengeProgressScreen(false);
                    } else {
                        // Selecting tab 1 goes through the tab listener, which opens the result
                        // page and keeps the tab strip in step with the page shown.
                        tabLayout.getTabAt(1).select();
                    }

                } else {
                    openChallengeTutorialScreen(false);
                }
            }
        }
    }

    /*** NAVIGATION TO CHILD CHALLENGE FRAGMENTS ***/

    public void openChallengeResultScreen(Boolean addToBackStack) {
        changeFragment(new ChildChallengeResultFragment(), addToBackStack);
    }

    public void openChallengeProgressScreen(Boolean addToBackStack) {
        changeFragment(new ChildChallengeProgressFragment(), addToBackStack);
    }

    /**
     * Replaces whatever page is in the container and tags it with the fragment's toString. Without
     * the back stack, Back leaves the activity instead of returning to the earlier page.
     */
    public void changeFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_place, fragment, fragment.toString());

        if (addToBackStack) {
            transaction.addToBackStack(fragment.toString());
        }

        // The server's answer may come after the screen was left or turned.
        transaction.commitAllowingStateLoss();
    }

    /*** NAVIGATION TO OTHER CHALLENGE ACTIVITIES ***/
    public void openFullScreenMedia(ChildChallengeMediaModel childChallengeMediaModel) {
        Intent fullScreenMediaActivity = new Intent(this, ChildChallengeFullScreenMediaActivity.class);
        fullScreenMediaActivity.putExtra("current_child_challenge_media_key", childChallengeMediaModel);
        // The media server site goes along so the full-screen screen can load and delete the file.
        // The delete request code is what onActivityResult matches to refetch.
        fullScreenMediaActivity.putExtra("media_server_key", childChallengeModel.getMediaServerSite());

        startActivityForResult(fullScreenMediaActivity, Constants.CHILD_CHALLENGE_DELETE_MEDIA_NAVIGATION_CODE);
    }

    public void openChallengeTutorialScreen(boolean isChildChallengeStarted) {
        Intent childChallengeTutorialScreen = new Intent(this, ChildChallengeTutorialActivity.class);
        // True when opened from the help button, false when the tutorial is shown before the first
        // page of an unstarted challenge.
        childChallengeTutorialScreen.putExtra("is_child_challenge_started_key", isChildChallengeStarted);
        startActivityForResult(childChallengeTutorialScreen, Constants.CHILD_CHALLENGE_TUTORIAL_NAVIGATION_CODE);
    }

    public void openChallengeCameraScreen() {
        Intent childChallengeMediaUploadScreen = new Intent(this, ChildChallengeMediaUploadActivity.class);
        // Only the id and media server site are copied into the new model, so the media lists are
        // not put into the intent.
        ChildChallengeModel childChallengeModelWithoutMedia = new ChildChallengeModel(childChallengeModel.getId(), childChallengeModel.getMediaServerSite());
        childChallengeMediaUploadScreen.putExtra("current_child_challenge_key", childChallengeModelWithoutMedia);
        startActivityForResult(childChallengeMediaUploadScreen, Constants.CHILD_CHALLENGE_UPLOAD_NAVIGATION_CODE);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // INVISIBLE keeps the bar's space in the layout, so nothing shifts when it toggles.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /*** SETTERS AND GETTERS ***/

    public ChildChallengeModel getChildChallengeModel() {
        return childChallengeModel;
    }

    /**
     * Returns the interactor created once in onCreate.
     */
    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    public ChildChallengeInteractor getChildChallengeInteractor() {
        return childChallengeInteractor;
    }
}
