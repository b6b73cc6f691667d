/*
 * Hosts the settings screens in one activity that swaps fragments into a single container. The
 * first fragment comes from an optional intent extra and falls back to the preference list. The
 * nested list opens the profile, password and notification screens with changeFragment on the back
 * stack, so back returns to the list. Fragments reach the shared toolbar through getToolbar to
 * change its icon and title. Back, from the Up arrow or the success dialog, first hides the
 * keyboard and then pops the shown screen.
 */
package com.braribex.mytot.app.app_menu.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Names a screen to open directly, passed as a serializable extra under
     * "settings_fragment_key"; USER_PROFILE is its only constant.
     */
    public enum SettingsFragment {
        USER_PROFILE
    }

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbarTitle = findViewById(R.id.toolbar_title);

        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, so a new one is not put over it.
        if (savedInstanceState == null) {
            // A missing extra yields null, which falls through to the preference list below.
            SettingsFragment settingsFragment = (SettingsFragment) getIntent().getSerializableExtra("settings_fragment_key");
            Fragment fragment;
            if (settingsFragment != null) {
                switch (settingsFragment) {
                    case USER_PROFILE:
                        fragment = new UserProfileSettingsFragment();
                        break;
                    // With USER_PROFILE the only constant, this branch is reached only if more
                    // constants are added; the list stays the fallback.
                    default:
                        fragment = new SettingsListFragment();
                }
            } else {
                fragment = new SettingsListFragment();
            }

            // The first screen is kept off the back stack, so pressing back on it finishes the
            // activity.
            changeFragment(fragment, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_toolbar, menu);

        // Runs each time the menu is built, setting the back arrow and title that the profile
        // fragment swaps for its own close icon and title.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbarTitle.setText(R.string.settings_toolbar_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so the keyboard is hidden and the back
            // stack pops just as with the system back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

    /**
     * The profile screen asks for the storage permission through this activity, so the answer is
     * passed on to the shown fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_place);
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces whatever sits in R.id.fragment_place; the tag and the back stack entry name both
     * come from fragment.toString(). Passing true lets back return to the previous screen. A null
     * Boolean would throw when it is unboxed. commit runs later, not at once, and throws if called
     * after the activity has saved its state.
     */
    public void changeFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, fragment, fragment.toString());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.toString());
        }
        transaction.commit();
    }

    /**
     * Shows a success dialog that cannot be dismissed by touching outside it; OK calls
     * onBackPressed, which pops the current screen or, if none is stacked, finishes the activity.
     */
    public void showChangeSuccessDialog(int titleResId, int messageResId) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        builder.setIcon(R.drawable.ic_circle_success_green_36dp);

        builder.setPositiveButton(getString(R.string.dialog_ok_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard using the focused view's window token; with nothing focused there is
        // no token to use and the step is skipped.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    /**
     * Holds the toolbar set in onCreate, so fragments must call it only after the activity is
     * created.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /****************************************
     *         Settings List Fragment
     ***************************************/

    public static class SettingsListFragment extends PreferenceFragment {

        /**
         * Taken from the application in onCreate and used by every click handler below.
         */
        private Tracker mTracker;
        private String trackerCategory = "Settings";

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mTracker = ((MyTotApp) getActivity().getApplication()).getDefaultTracker();

            // The keys looked up below must exist in this resource; findPreference returns null
            // for a missing key and the next call would throw.
            addPreferencesFromResource(R.xml.settings_main_list);

            Preference userProfilePref = findPreference("userProfile");
            // Each handler logs an analytics event and then opens its screen on the back stack;
            // returning true marks the click as handled.
            userProfilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "open user profile");
                    ((SettingsActivity) getActivity()).changeFragment(new UserProfileSettingsFragment(), true);
                    return true;
                }
            });

            Preference accountPasswordPref = findPreference("accountPassword");
            accountPasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "open account password");
                    ((SettingsActivity) getActivity()).changeFragment(new ChangePasswordFragment(), true);
                    return true;
                }
            });

            Preference notificationsPref = findPreference("notifications");
            notificationsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "open notifications");
                    ((SettingsActivity) getActivity()).changeFragment(new NotificationSettingsFragment(), true);
                    return true;
                }
            });
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // The preference list view is found by the platform id android.R.id.list inside the
            // inflated layout, and its default padding is removed.
            if (view != null) {
                ListView listView = view.findViewById(android.R.id.list);
                listView.setPadding(0, 0, 0, 0);
            }

            return view;
        }
    }
}
