/*
 * Builds the app menu screen inside MainActivity: it inflates the layout, sets up the toolbar,
 * then wires each menu row either to a screen the host activity opens or to an activity this
 * fragment starts for a result. The profile panel and the badge of pending relation requests are
 * filled from data cached on the application object. They are refreshed when the settings or
 * relationships screen returns through onActivityResult. Logout first asks for confirmation in a
 * dialog, then hands off to the host activity.
 */
package com.braribex.mytot.app.app_menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.relationships.management.RelationshipsActivity;
import com.braribex.mytot.app.app_menu.settings.SettingsActivity;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import java.util.List;

public class AppMenuFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult, which onActivityResult switches on to tell
     * the returning screen apart.
     */
    private static final int START_SETTINGS_ACTIVITY_FOR_RESULT = 2;
    private static final int START_RELATIONS_MANAGEMENT_ACTIVITY_FOR_RESULT = 6;

    /**
     * Root view inflated in onCreateView; every init method looks its views up in it, so none of
     * them can run before inflation.
     */
    private View view;
    /**
     * The host cast once; the click handlers delegate navigation and logout to it, and the cast
     * fails with ClassCastException if the fragment sits in any other activity.
     */
    private MainActivity activity;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private MyTotApp myTotApp;

    private ImageView userAvatarImage;
    private TextView userNameText;
    private TextView userEmailText;
    private TextView relationRequestCountText;

    private MediaInteractor mediaInteractor;

    // GA
    private Tracker mTracker;
    /**
     * Category sent with every analytics event raised from this screen.
     */
    private String trackerCategory = "App menu screen";


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_app_menu, container, false);

        mediaInteractor = new MediaInteractor(getActivity());
        // activity and myTotApp must be set before initMenuButtons runs, because the click
        // handlers and the first profile and badge updates read them.
        activity = (MainActivity) getActivity();
        myTotApp = (MyTotApp) getActivity().getApplication();

        // GA
        mTracker = myTotApp.getDefaultTracker();

        // toolbar
        toolbar = view.findViewById(R.id.toolbar_menu);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The built-in title and up arrow are turned off; the screen's own title text view, set
        // just below, shows the title instead.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.app_menu_toolbar_title);

        initMenuButtons();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A settings result refreshes the profile only on RESULT_OK, while a relationships result
        // recomputes the request badge whatever result code comes back.
        switch (requestCode) {
            case START_SETTINGS_ACTIVITY_FOR_RESULT:
                if (resultCode == Activity.RESULT_OK)
                    updateUserProfile();
                break;

            case START_RELATIONS_MANAGEMENT_ACTIVITY_FOR_RESULT:
                updateRelationRequestCount();
                break;
        }
    }




    /**
     * Each panel method looks up its text views before calling its update method, so the profile
     * and badge show cached data as soon as the view is built.
     */
    private void initMenuButtons() {
        initProfilePanel();
        initRelationshipsManagementPanel();
        initUploadQueueBtn();
        initSettingsBtn();
        initStorageBtn();
        initSupportBtn();
        initPrivacyPolicyBtn();
        initAppInformationBtn();
        initLogoutBtn();
    }

    private void initProfilePanel() {

        // profile settings
        Button openProfileSettingsForResult = view.findViewById(R.id.profile_settings_btn);
        openProfileSettingsForResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserProfileSettings();
            }
        });

        // These three views must be assigned before updateUserProfile, which writes into them.
        userAvatarImage = view.findViewById(R.id.profile_image);
        userNameText = view.findViewById(R.id.name);
        userEmailText = view.findViewById(R.id.email);
        updateUserProfile();
    }

    private void initRelationshipsManagementPanel() {
        RelativeLayout openRelationShipsManagement = view.findViewById(R.id.menu_relationships_management);
        openRelationShipsManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRelationshipsManagement();
            }
        });
        // Assigned before updateRelationRequestCount, which shows or hides this badge.
        relationRequestCountText = view.findViewById(R.id.relation_request_count);
        updateRelationRequestCount();
    }

    /**
     * Most menu rows only delegate to an open-screen method on the host activity, so the
     * navigation for them lives there and not in this fragment.
     */
    private void initUploadQueueBtn() {
        LinearLayout openUploadQueue = view.findViewById(R.id.menu_upload_queue);
        openUploadQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openUploadQueueScreen();
            }
        });
    }


    private void initSettingsBtn() {
        LinearLayout openSettings = view.findViewById(R.id.menu_settings);
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openSettingsScreen();
            }
        });
    }

    private void initStorageBtn() {
        LinearLayout openStorage = view.findViewById(R.id.menu_storage);
        openStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openStorageScreen();
            }
        });
    }

    private void initSupportBtn() {
        LinearLayout openSupport = view.findViewById(R.id.menu_support);
        openSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openSupportScreen();
            }
        });
    }

    private void initPrivacyPolicyBtn() {
        LinearLayout openPrivacyPolicyScreen = view.findViewById(R.id.menu_privacy_policy);
        openPrivacyPolicyScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openPrivacyPolicyScreen();
            }
        });
    }

    private void initAppInformationBtn() {
        LinearLayout openAppInformation = view.findViewById(R.id.menu_app_info);
        openAppInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openAppInformationScreen();
            }
        });
    }

    private void initLogoutBtn() {
        LinearLayout logout = view.findViewById(R.id.menu_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
    }



    /**
     * The analytics event is sent each time the dialog appears, not only when logout is confirmed;
     * the positive button logs out through the host and the negative one just closes the dialog.
     */
    private void showLogoutDialog() {
        //GA
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Show logout dialog");

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity);
        dialog.setMessage(R.string.logout_dialog_message);
        dialog.setPositiveButton(getString(R.string.logout_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.logout();
            }
        });
        dialog.setNegativeButton(getString(R.string.logout_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        // A tap outside the dialog no longer closes it, so it ends through one of the two buttons
        // or through the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Reads the cached user and does nothing if there is none, leaving the views as they were.
     * With a full name such as "Ann Lee", the name line shows it and the email line shows the
     * username; with an empty full name the username moves to the name line and the email line is
     * hidden.
     */
    public void updateUserProfile() {
        UserModel userModel = myTotApp.getUserCacheData();

        if (userModel != null) {
            mediaInteractor.getAvatarImage(userModel, userAvatarImage);

            if (!userModel.getFullName().isEmpty()) {
                userNameText.setText(userModel.getFullName());
                userEmailText.setVisibility(View.VISIBLE);
                userEmailText.setText(userModel.getUsername());
            } else {
                userNameText.setText(userModel.getUsername());
                userEmailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts cached relatives flagged as requests, treating a null list as zero. For example,
     * three relatives of which two are requests give a visible badge reading "2"; no requests hide
     * the badge.
     */
    public void updateRelationRequestCount() {
        List<RelativeUserModel> relativeUserModels = myTotApp.getRelativeUserModelList();

        int relationRequestCount = 0;
        if (relativeUserModels != null) {
            for (RelativeUserModel relativeUserModel : relativeUserModels) {
                if (relativeUserModel.isRequest())
                    relationRequestCount++;
            }
        }

        if (relationRequestCount == 0) {
            relationRequestCountText.setVisibility(View.GONE);
        } else {
            relationRequestCountText.setVisibility(View.VISIBLE);
            relationRequestCountText.setText(String.valueOf(relationRequestCount));
        }
    }



    private void openRelationshipsManagement() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Open relationship screen");

        Intent intent = new Intent(getActivity(), RelationshipsActivity.class);
        // Started for a result so that closing the relationships screen lands in onActivityResult
        // and refreshes the badge.
        startActivityForResult(intent, START_RELATIONS_MANAGEMENT_ACTIVITY_FOR_RESULT);
    }

    private void openUserProfileSettings() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user profile");

        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // The extra tells SettingsActivity to open its user profile settings; the result comes
        // back under START_SETTINGS_ACTIVITY_FOR_RESULT and, if OK, reloads the profile panel.
        intent.putExtra("settings_fragment_key", SettingsActivity.SettingsFragment.USER_PROFILE);
        startActivityForResult(intent, START_SETTINGS_ACTIVITY_FOR_RESULT);
    }
}
