package com.braribex.mytot.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.AppMenuFragment;
import com.braribex.mytot.app.app_menu.app_information.AppInformationActivity;
import com.braribex.mytot.app.app_menu.privacy_policy.PrivacyPolicyActivity;
import com.braribex.mytot.app.app_menu.settings.SettingsActivity;
import com.braribex.mytot.app.app_menu.storage.StorageActivity;
import com.braribex.mytot.app.app_menu.upload_queue.UploadQueueActivity;
import com.braribex.mytot.app.child_chooser.ChildChooserFragment;
import com.braribex.mytot.app.child_milestone_feed.ChildMilestoneFeedFragment;
import com.braribex.mytot.app.moment_feed.child_challenge.challenge_activity.ChildChallengeMainActivity;
import com.braribex.mytot.app.moment_feed.presenter.grid_view.GridMediaFeedFragment;
import com.braribex.mytot.app.notification_feed.full_screen_view.RateAppActivity;
import com.braribex.mytot.app.notification_feed.grid_view.NotificationFeedFragment;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.interactor.local.database.MyTotDbHelper;
import com.braribex.mytot.interactor.web.RelationshipInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity {

    private MyTotApp myTotApp;

    private Tracker mTracker;

    private String trackerCategory = "Main screen";

    private RelationshipInteractor relationshipInteractor;

    private BottomBar bottomBar;

    private ProgressBar progressBar;

    private MyTotDbHelper myTotDbHelper;

    private SQLiteDatabase writableDatabase;

    /**
     * Available actions when initialize MainActivity
     *
     */
    public enum MainActivityOnStartAction {
        FAMILY_INVITATION,
        AUTHENTICATE,
        OPEN_MOMENT_FEED,
        OPEN_CHILD_MILESTONE_FEED,
        OPEN_CHILD_FINISHED_MILESTONE_FEED,
        OPEN_NOTIFICATION_FEED
    }

    // Android methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize Google analytics tracker
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        // Must run after myTotApp and mTracker are set, since the listeners and the badge update
        // use them, and before initScreen, which selects tabs and changes bottom bar visibility.
        initBottomBar();

        initInteractors();

        progressBar = findViewById(R.id.progress_bar);

        myTotDbHelper = new MyTotDbHelper(this);

        // Opened once per activity and handed out through getCurrentWritableDatabase, so fragments
        // share this connection.
        writableDatabase = myTotDbHelper.getWritableDatabase();

        // Check if screen is not going to be restored
        if (savedInstanceState == null) {

            String invitationToken = myTotApp.getRelationshipInvitationToken();

            if (invitationToken != null) {
                acceptRelationshipInvitation(invitationToken);
            } else {
                initScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handle if screen is restored.
     *
     * @param savedInstanceState current state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Open Welcome screen if user cache data is missing
        if (myTotApp.getUserCacheData() == null) {
            openWelcomeScreen();
        }
    }

    // Main methods

    /**
     * Initialize relationship interactor.
     *
     */
    private void initInteractors() {
        relationshipInteractor = new RelationshipInteractor();
    }

    /**
     * Open initial screen depends on application status.
     *
     */
    private void initScreen() {

        // Get action that initialize MainActivity
        MainActivityOnStartAction onStartAction =
                    (MainActivityOnStartAction) getIntent().
                        getSerializableExtra("main_activity_on_start_action_key");

        // Null when the activity is started without this extra; the child chooser is opened then.
        if (onStartAction != null) {

            switch (onStartAction) {

                case OPEN_MOMENT_FEED: {
                    //Send analytics tracker
                    AnalyticsHelper.sendEventToTracker(mTracker,
                            trackerCategory,
                            "Start with moment feed");


                    // Passed on as is, so a missing extra gives the feed a null child argument.
                    ChildModel child = (ChildModel) getIntent().getSerializableExtra("child_key");
                    // Not added to the back stack; onBackPressed sends the user to the child
                    // chooser instead.
                    openMomentFeed(child, false);
                    break;
                }

                // Selecting the tab fires the tab select listener, which replaces the fragment
                // with a NotificationFeedFragment and sends its own tracker event.
                case OPEN_NOTIFICATION_FEED: {
                    //Send analytics tracker
                    AnalyticsHelper.sendEventToTracker(mTracker,
                            trackerCategory,
                            "Start with notification feed");

                    //Open notification feed screen
                    bottomBar.selectTabWithId(R.id.tab_notifications);
                    break;
                }

                case OPEN_CHILD_MILESTONE_FEED:
                case OPEN_CHILD_FINISHED_MILESTONE_FEED:
                    openChildMilestoneFeed();
                    break;

                // FAMILY_INVITATION and AUTHENTICATE also end up on the child chooser.
                default:
                    openInitialFragment();
                    break;
            }

        } else {
            openInitialFragment();
        }

        // Hide progress bar and show bottom bar
        hideLoading();
    }

    /**
     * Init listeners for bottom menu.
     *
     */
    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottomBar);
        // The false argument stops the listener from firing for the initially selected tab, so it
        // does not replace the fragment that initScreen chooses.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {

                Fragment fragment;
                switch (tabId) {

                    case R.id.tab_feed: {
                        //Send analytics tracker
                        AnalyticsHelper.sendEventToTracker(mTracker,
                                trackerCategory,
                                "Open child chooser screen");

                        fragment = new ChildChooserFragment();
                        break;
                    }
                    case R.id.tab_notifications: {
                        //Send analytics tracker
                        AnalyticsHelper.sendEventToTracker(mTracker,
                                trackerCategory,
                                "Open notification screen");

                        fragment = new NotificationFeedFragment();
                        break;
                    }
                    case R.id.tab_app_menu: {
                        //Send analytics tracker
                        AnalyticsHelper.sendEventToTracker(mTracker,
                                trackerCategory,
                                "Open menu screen");

                        fragment = new AppMenuFragment();
                        break;
                    }

                    // Opened without a child argument, unlike openMomentFeed.
                    default: {
                        fragment = new GridMediaFeedFragment();
                        break;
                    }
                }

                onBottomBarTabClicked(fragment);
            }
        }, false);


        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {

                // Only the feed tab reacts to reselection, resetting to the child chooser from a
                // moment feed; other tabs ignore it.
                if (tabId == R.id.tab_feed) {
                    //Send analytics tracker
                    AnalyticsHelper.sendEventToTracker(mTracker,
                            trackerCategory,
                            "Reopen child chooser screen");

                    onBottomBarTabClicked(new ChildChooserFragment());
                }
            }
        });

        // Set initial badge count for notifications tab
        updateNotificationBadge();
    }

    /**
     * Show bottom bar (menu with children screen and etc.).
     *
     */
    public void showBottomBar() {
        // Guarded because fragments may call this while the bar is not yet set.
        if (bottomBar != null) {
            bottomBar.getShySettings().showBar();
        }
    }

    /**
     * Hide bottom bar (menu with children screen and etc.).
     *
     */
    public void hideBottomBar() {
        if (bottomBar != null) {
            bottomBar.getShySettings().hideBar();
        }
    }

    /**
     * Needs bottomBar to be set. A count above zero shows that number on the notifications tab;
     * zero or less removes the badge.
     */
    public void updateNotificationBadge() {

        BottomBarTab notificationsTab = bottomBar.getTabWithId(R.id.tab_notifications);

        if (myTotApp.getNewNotificationsCount() > 0) {

            notificationsTab.setBadgeCount(myTotApp.getNewNotificationsCount());
        } else {

            notificationsTab.removeBadge();
        }
    }

    /**
     * Handle selected screen in bottom menu.
     *
     * @param fragment desired fragment
     */
    private void onBottomBarTabClicked(Fragment fragment) {

        // Remove all items from backstack of FragmentManager, otherwise it
        // will be stacked.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        changeFragment(fragment, false);
    }

    /**
     * Open initial fragment when MainActivity instances created.
     *
     */
    private void openInitialFragment() {
        // Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open initial screen");

        changeFragment(new ChildChooserFragment(), false);
    }

    /**
     * Accept relationship invitation by token, then open initial fragment.
     *
     */
    private void acceptRelationshipInvitation(String invitationToken) {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Accept relationship invitation");


        relationshipInteractor.acceptRelationshipInvitation(this, invitationToken, new ResultObjectListener() {
            @Override
            public void onSuccess(Object object) {
                //Send analytics tracker
                AnalyticsHelper.sendEventToTracker(mTracker,
                        trackerCategory,
                        "Accept relationship invitation successful");


                // Shown only on success; a failure is tracked but not reported to the user.
                Toast.makeText(MainActivity.this,
                        String.format(getString(R.string.successful_accept_invitation_message)),
                        Toast.LENGTH_LONG).show();

                // Both outcomes open the child chooser, so a failed invitation does not block the
                // main screen.
                openInitialFragment();
            }

            @Override
            public void onFailure(VolleyError error) {
                //Send analytics tracker
                AnalyticsHelper.sendEventToTracker(mTracker,
                        trackerCategory,
                        "Accept relationship invitation fail");

                openInitialFragment();
            }
        });

        // Cleared as soon as the request is sent, not in the callbacks, so a later fresh start of
        // this screen never sends the same invitation again, whatever the outcome.
        myTotApp.setRelationshipInvitationToken(null);
    }

    /**
     * Start transition to desired fragment.
     *
     * @param fragment      desired fragment
     * @param addToBackStack is needed to add call to BackStack
     */
    private void changeFragment(Fragment fragment, boolean addToBackStack) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, fragment);

        if (addToBackStack) {
            // The fragment's toString is used as the entry name; entries are never looked up by
            // name here, only popped all at once.
            transaction.addToBackStack(fragment.toString());
        }
        // The invitation callbacks can arrive after the activity state is saved; a plain commit
        // would throw an IllegalStateException there, so losing this transaction is accepted
        // instead.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Open MomentFeed fragment and set to BackStack.
     *
     * @param child desired child for MomentFeed
     */
    public void openMomentFeed(ChildModel child) {
        // Added to the back stack, so back pops to the previous fragment, usually the child
        // chooser.
        openMomentFeed(child, true);
    }

    /**
     * Open MomentFeed fragment.
     *
     * @param child desired child for MomentFeed
     * @param addToBackStack is needed to add call to BackStack
     */
    public void openMomentFeed(ChildModel child, boolean addToBackStack) {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open child feed");

        Fragment momentFeedFragment = new GridMediaFeedFragment();

        Bundle momentFragmentArgs = new Bundle();
        momentFragmentArgs.putSerializable("child_key", child);
        momentFeedFragment.setArguments(momentFragmentArgs);

        changeFragment(momentFeedFragment, addToBackStack);
    }

    /**
     * Open ChildChallengeMainActivity screen.
     *
     * @param child desired child
     */
    public void openChildChallengeScreen(ChildModel child) {
        // Opens the challenges list rather than the result screen.
        openChildChallengeScreen(child, false);
    }

    /**
     * Open ChildChallengeMainActivity screen.
     *
     * @param child desired child
     * @param openResultScreen is needed to check result screen must be open or challenges screen
     */
    public void openChildChallengeScreen(ChildModel child, boolean openResultScreen) {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open child challenge");

        Intent intent = new Intent(this, ChildChallengeMainActivity.class);
        intent.putExtra("child_key", child);
        intent.putExtra("child_challenge_result_screen_key", openResultScreen);

        startActivity(intent);
    }

    /**
     * Open UploadQueueActivity screen.
     *
     */
    public void openUploadQueueScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open upload queue");

        Intent intent = new Intent(this, UploadQueueActivity.class);
        startActivity(intent);
    }

    /**
     * Open SettingsActivity screen.
     *
     */
    public void openSettingsScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open settings");

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Open StorageActivity screen.
     *
     */
    public void openStorageScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open storage");

        Intent intent = new Intent(this, StorageActivity.class);
        startActivity(intent);
    }

    /**
     * Open support screen.
     */
    public void openSupportScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Support request");

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.support_email_action)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_title));

        startActivity(Intent.createChooser(emailIntent, getString(R.string.support_email_chooser)));
    }

    /**
     * Open PrivacyPolicyActivity screen.
     *
     */
    public void openPrivacyPolicyScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open privacy policy");

        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Open AppInformationActivity screen.
     *
     */
    public void openAppInformationScreen() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Open app info");

        Intent intent = new Intent(this, AppInformationActivity.class);
        startActivity(intent);
    }

    /**
     * Open RateAppActivity screen.
     *
     */
    public void openRateAppScreen() {

        Intent intent = new Intent(this, RateAppActivity.class);
        startActivity(intent);
    }

    /**
     * Open WelcomeScreen.
     *
     */
    private void openWelcomeScreen() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Clears the task, so back from the welcome screen can't return to this activity or its
        // fragments.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Open ChildMilestoneFeed fragment, on the back stack when another screen lies beneath it.
     */
    public void openChildMilestoneFeed() {
        changeFragment(new ChildMilestoneFeedFragment(),
                getSupportFragmentManager().findFragmentById(R.id.fragment_place) != null);
    }

    /**
     * User log out from application.
     *
     */
    public void logout() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "Log out");

        // Leaves the screen only through the task-clearing welcome screen.
        openWelcomeScreen();
    }

    // Utils

    /**
     * Show progressbar (spinner) in center of screen and hides bottom menu.
     *
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the bar's layout space while loading, unlike GONE used for the progress
        // bar.
        bottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Hide progressbar (spinner) in center of screen and shows bottom menu.
     *
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public MyTotDbHelper getCurrentDbHelper() {
        return myTotDbHelper;
    }

    public SQLiteDatabase getCurrentWritableDatabase() {
        return writableDatabase;
    }

    /**
     * Override method to behave back button properly.
     *
     */
    @Override
    public void onBackPressed() {
        //Send analytics tracker
        AnalyticsHelper.sendEventToTracker(mTracker,
                trackerCategory,
                "On back press");

        // Show bottom bar if was hidden
        showBottomBar();

        // The bottom bar is shown first so it stays visible whichever fragment the back press
        // leaves on screen.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_place);

        // A moment feed opened without a back stack entry (from the start intent or the default
        // tab) would otherwise finish the activity on back; it returns to the child chooser
        // instead.
        if (currentFragment instanceof GridMediaFeedFragment
                && currentFragment.isVisible()
                && fragmentManager.getBackStackEntryCount() == 0) {

            changeFragment(new ChildChooserFragment(), false);
        } else {

            super.onBackPressed();
        }
    }
}
