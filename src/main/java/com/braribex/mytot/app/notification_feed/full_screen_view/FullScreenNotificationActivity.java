/*
 * Base screen for full-screen notifications. onCreate inflates the layout the subclass gives,
 * builds the tracker and the interactors, and sets up the toolbar with an up button and no title.
 * It also reads the media server URL from the cached user. Subclasses call super.onCreate first
 * and then use the protected helpers to load images through that server, send the user's reaction
 * or move to other screens. Leaving the screen always goes through onBackPressed. When this
 * activity is the root of its task, that method first starts MainActivity on the notification feed
 * in a fresh task. Every analytics event is sent under trackerCategory.
 */
package com.braribex.mytot.app.notification_feed.full_screen_view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.helper.AppNotificationTextConverter;
import com.braribex.mytot.helper.AppStoreLinkGenerator;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.NotificationInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public abstract class FullScreenNotificationActivity extends AppCompatActivity {

    protected Tracker mTracker;
    protected MediaInteractor mediaInteractor;
    private NotificationInteractor notificationInteractor;
    protected AppNotificationTextConverter appNotificationTextConverter;

    /**
     * Every event this class and its subclasses send uses this category. The field is protected
     * and not final, so a subclass can replace it.
     */
    protected String trackerCategory = "Notification fullscreen";

    private Toolbar toolbar;

    /**
     * This stays null when no user is cached at onCreate, and the image helpers then pass null as
     * the server.
     */
    private String userMediaServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        mTracker = ((MyTotApp) getApplication()).getDefaultTracker();
        notificationInteractor = new NotificationInteractor(this);
        mediaInteractor = new MediaInteractor(this);
        appNotificationTextConverter = new AppNotificationTextConverter(this);

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        UserModel userModel = ((MyTotApp) getApplication()).getUserCacheData();
        if (userModel != null) {
            userMediaServer = userModel.getMediaServerUrl();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the method only swaps the up arrow for a close icon. Returning true
        // lets the toolbar show it.
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // A tap on the toolbar's navigation icon arrives with this id, so the close icon
            // behaves like the back key.
            case android.R.id.home:
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "On back press");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // As task root, finishing would leave no screen behind. So MainActivity is launched on the
        // notification feed before super.onBackPressed closes this one.
        if (isTaskRoot()) {
            openNotificationFeed();
        }
        super.onBackPressed();
    }

    protected void updateUserNotificationReaction(int notificationId, Boolean reaction) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update user notification reaction request");
        notificationInteractor.updateUserNotificationReaction(notificationId, reaction, new ResultObjectListener() {
            @Override
            public void onSuccess(Object response) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update user notification reaction success");
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Update user notification reaction fail");
            }
        });
        // The screen closes as soon as the request is queued. The callbacks above only log
        // analytics, so the result never reaches the user.
        onBackPressed();
    }

    protected void getNotificationSystemImage(String mediaUrl, ImageView imageView) {
        mediaInteractor.getNotificationSystemImage(userMediaServer, mediaUrl, imageView);
    }

    protected void getNotificationCustomImage(String mediaUrl, ImageView imageView) {
        mediaInteractor.getNotificationCustomImage(userMediaServer, mediaUrl, imageView);
    }

    protected void openChildChooser() {
        Intent intent = new Intent(this, MainActivity.class);
        // As task root, MainActivity is asked to authenticate first, and this screen finishes with
        // no exit animation. Otherwise MainActivity is started with no extra on top of the current
        // task, and this screen stays below it.
        if (isTaskRoot()) {
            intent.putExtra(
                    "main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.AUTHENTICATE);
            overridePendingTransition(0, 0);
            finish();
        }
        startActivity(intent);
    }

    protected void openNotificationFeed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(
                "main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_NOTIFICATION_FEED);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so MainActivity
        // becomes its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void openAppStorePage() {
        // The native store link is tried first. If no app on the device handles it, the common
        // link is opened instead. If that also has no handler, the exception is thrown to the
        // caller.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    AppStoreLinkGenerator.generateNativeLink(getApplicationContext())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    AppStoreLinkGenerator.generateCommonLink(getApplicationContext())));
        }
    }

    /**
     * This is called at the very start of onCreate, before any view lookup, so the returned layout
     * must contain toolbar_menu.
     */
    protected abstract int getLayoutId();
}
