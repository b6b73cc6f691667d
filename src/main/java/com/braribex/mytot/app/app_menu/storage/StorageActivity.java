package com.braribex.mytot.app.app_menu.storage;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.storage.storage_info.StorageInfoFragment;
import com.braribex.mytot.app.app_menu.storage.storage_invitation_log.StorageInvitationLogFragment;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.storage.StorageModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

/**
 * Shows the storage of the user: first the storage info with its offers, then on request the log
 * of the invitations that gave free storage. Both fragments read the storage model and the toolbar
 * from this activity.
 */
public class StorageActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;

    private MyTotApp myTotApp;
    private MediaInteractor mediaInteractor;
    private StorageModel storageModel;

    // GA
    private Tracker mTracker;
    private String trackerCategory = "Storage screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();
        mediaInteractor = new MediaInteractor(this);

        // The fragments set their own titles on this toolbar, so the action bar title stays on.
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progress_bar);

        // The last storage info seen serves restored fragments, and the screen when the server
        // cannot be reached.
        storageModel = myTotApp.restoreStorageModel();

        if (savedInstanceState == null) {
            getStorageInfoRequest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Load the storage info from the media server of the user. It is cached, then shown; on
     * failure the cached info is shown.
     */
    private void getStorageInfoRequest() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get storage info request");
        progressBar.setVisibility(View.VISIBLE);

        mediaInteractor.getStorageInfo(myTotApp.getUserCacheData().getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get storage info successful");
                if (result != null) {
                    storageModel = (StorageModel) result;
                    myTotApp.saveStorageModel(storageModel);
                }
                openStorageInfoFragment();
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Get storage info fail");
                openStorageInfoFragment();
            }
        });
    }

    private void openStorageInfoFragment() {
        // The answer may come after the screen was closed; a transaction then would throw.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        changeFragment(new StorageInfoFragment(), false);
    }

    /**
     * Show the log of the invitations that gave free storage. Back returns to the storage info.
     */
    public void openStorageInvitationLogFragment() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open invitation log");
        changeFragment(new StorageInvitationLogFragment(), true);
    }

    /**
     * The fragment's toString() is used as both its tag and its back-stack name.
     */
    private void changeFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_place, fragment, fragment.toString());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public StorageModel getStorageModel() {
        return storageModel;
    }

    public MyTotApp getMyTotApp() {
        return myTotApp;
    }
}
