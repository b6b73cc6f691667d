/*
 * Shows a tutorial animation for the child challenge and offers a button that closes the screen. A
 * boolean extra in the launching intent says whether the challenge is already running. When it is
 * true, the start button is hidden, and the only way out is the toolbar back arrow, which also
 * calls onBackPressed.
 */
package com.braribex.mytot.app.moment_feed.child_challenge.challenge_tutorial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.local.storage.LocalMediaInteractor;

public class ChildChallengeTutorialActivity extends AppCompatActivity {
    private Tracker mTracker;
    private String trackerCategory = "Child challenge tutorial screen";
    private boolean isChildChallengeStarted;
    private LocalMediaInteractor localMediaInteractor;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_challenge_tutorial);
        MyTotApp myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();
        localMediaInteractor = new LocalMediaInteractor(this);
        // Defaults to false when the extra is missing, which keeps the start button visible.
        isChildChallengeStarted = getIntent().getBooleanExtra("is_child_challenge_started_key", false);
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        initTutorialGIF();
        initStartChallengeButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; this only sets a white back arrow as the navigation icon, and
        // returning true lets the menu be shown.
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

    private void initTutorialGIF() {
        ImageView tutorialGIF = findViewById(R.id.tutorial_gif);
        // Loading goes through the local media interactor created in onCreate, so that interactor
        // must exist before this runs.
        localMediaInteractor.setMediaFromDrawable(R.drawable.child_challenge_tutorial, tutorialGIF);
    }

    private void initStartChallengeButton() {
        Button startChallengeBtn = findViewById(R.id.start_challenge_btn);
        startChallengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the challenge only returns to the previous screen; no result is passed
                // back.
                onBackPressed();
            }
        });
        startChallengeBtn.setVisibility(isChildChallengeStarted ? View.GONE : View.VISIBLE);
    }
}
