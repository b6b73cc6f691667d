/*
 * Lets the user edit their first name, last name and avatar, and opens a separate screen to change
 * the email. Fields are filled from the app's cached user. Typing or a finished crop sets edit
 * flags that enable the toolbar apply action. An avatar change needs the storage permission, then
 * goes from a gallery pick to an oval crop through onActivityResult. Apply sends either a
 * names-only request or a combined upload with the image. On success it stores the returned user
 * in the cache, sets RESULT_OK and goes back.
 */
package com.braribex.mytot.app.app_menu.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.AppCropImageView;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.permission.PermissionCodes;
import com.braribex.mytot.helper.permission.PermissionManagement;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.AvatarUploadListener;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import cz.msebera.android.httpclient.Header;

public class UserProfileSettingsFragment extends Fragment {

    private MyTotApp myTotApp;
    private View view;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ScrollView scrollLayout;
    private CircularImageView userProfileImage;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;

    private Tracker mTracker;
    private String trackerCategory = "User profile settings";

    private MediaInteractor mediaInteractor;
    private UserInteractor userInteractor;

    private UserModel user;

    private PermissionManagement permissionManagement;

    /**
     * Boxed flags, null until onCreateView sets them; onPrepareOptionsMenu unboxes them. Once
     * true, each stays true for this view.
     */
    private Boolean isAvatarEdited, isProfileEdited;
    /**
     * Local file path of the cropped image, set only after a successful crop and read by
     * applyChanges when isAvatarEdited is true.
     */
    private String newUserAvatarPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_edit_user_profile, container, false);
        scrollLayout = view.findViewById(R.id.scroll_layout);

        myTotApp = (MyTotApp) getActivity().getApplication();
        mTracker = myTotApp.getDefaultTracker();

        mediaInteractor = new MediaInteractor<>(getActivity());
        userInteractor = new UserInteractor();
        permissionManagement = new PermissionManagement(getActivity());

        // The cached user fills every field here and in onResume, and supplies the media server
        // URL for uploads.
        user = myTotApp.getUserCacheData();

        LinearLayout rootLayout = view.findViewById(R.id.root_layout);
        // Touching the empty part of the layout hides the keyboard; returning false lets the touch
        // go on to other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view);
                return false;
            }
        });

        initProfileImage();
        initFirstNameField();
        initLastNameField();
        initEmailField();

        // Must follow the init calls, because their setText calls fire the text watchers, which
        // set isProfileEdited to true before any user edit.
        isAvatarEdited = false;
        isProfileEdited = false;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here, before the menu is built, because onCreateOptionsMenu changes these views; the
        // cast requires the host to be SettingsActivity.
        toolbar = ((SettingsActivity) getActivity()).getToolbar();
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (emailEditText != null) {
            // Shows the username from the user field again each time the screen resumes, for
            // example on return from the email screen.
            emailEditText.setText(user.getUsername());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_user_profile_toolbar, menu);

        // Replaces the back arrow that the activity set while this screen shows.
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        toolbarTitle.setText(R.string.edit_user_profile_toolbar_title);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_apply);
        // Enables apply when a name or the avatar has changed, and keeps it so each time the menu
        // is prepared again. The setters call invalidateOptionsMenu so this check runs again.
        if (isProfileEdited || isAvatarEdited) {
            // The done icon is set only in the enabled branch, so while disabled the item keeps
            // the icon from the menu resource.
            item.setIcon(R.drawable.ic_done_black_36dp);
            item.setEnabled(true);
        } else {
            item.setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply:
                applyChanges();
                return true;
        }

        // Other items, including the Up arrow, are left to the activity.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is passed on to the oval crop before it is used.
        if (requestCode == Constants.PICK_PROFILE_IMAGE_CODE && resultCode == Activity.RESULT_OK) {
            // The URI of the picked image is handed to the oval crop screen, whose result comes
            // back under the library's crop request code.
            CropImage.ActivityBuilder activityBuilder = AppCropImageView.getCropOvalImageActivity(data.getData());
            startActivityForResult(activityBuilder.getIntent(getActivity()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // Clears the avatar that getAvatarImage loaded before showing the cropped file in
                // the same view.
                mediaInteractor.clearImageView(userProfileImage);
                userProfileImage.setImageURI(resultUri);
                newUserAvatarPath = resultUri.getPath();
                setAvatarEdited();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initProfileImage() {
        userProfileImage = view.findViewById(R.id.profile_image);

        mediaInteractor.getAvatarImage(user, userProfileImage);

        // The image and the "change photo" text start the same permission check and pick flow.
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWriteExternalPermission();
            }
        });

        TextView changePhotoText = view.findViewById(R.id.change_photo_text);
        changePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWriteExternalPermission();
            }
        });
    }

    private void initFirstNameField() {
        firstNameEditText = view.findViewById(R.id.input_first_name);
        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, including the initial setText, sets the flag; onCreateView resets it
                // after setup.
                setProfileEdited();
            }
        });

        firstNameEditText.setText(user.getFirstName());
    }

    private void initLastNameField() {
        lastNameEditText = view.findViewById(R.id.input_last_name);
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setProfileEdited();
            }
        });

        lastNameEditText.setText(user.getLastName());
    }

    private void initEmailField() {
        emailEditText = view.findViewById(R.id.input_email);
        // Tapping the email field opens the change-email screen on the back stack.
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit email click");
                ((SettingsActivity) getActivity()).changeFragment(new ChangeEmailFragment(), true);
            }
        });

        emailEditText.setText(user.getUsername());
    }

    /**
     * Both names are always sent, changed or not. If only a name changed, editUserRequest runs. If
     * the avatar changed, with or without a name edit, editUserProfileRequest sends the names
     * together with newUserAvatarPath.
     */
    private void applyChanges() {
        AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.user_profile_modification_progress_dialog), false);
        progressDialog.show();

        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();

        UserModel userModel = new UserModel(firstName, lastName);

        if (isAvatarEdited) {
            editUserProfileRequest(user.getMediaServerUrl(), newUserAvatarPath, userModel, progressDialog);
        } else {
            editUserRequest(userModel, progressDialog);
        }
    }

    private void checkWriteExternalPermission() {
        // With the permission already granted the gallery opens at once; otherwise the request is
        // made, and its answer reaches onRequestPermissionsResult through the activity.
        if (permissionManagement.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            changeProfilePhoto();
        } else {
            permissionManagement.requestWriteExternalPermission(scrollLayout);
        }
    }

    private void changeProfilePhoto() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change avatar click");

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, Constants.PICK_PROFILE_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage permission request is handled here. grantResults can be empty when
        // the request was interrupted.
        if (requestCode == PermissionCodes.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length != 0) {
                // Only one permission is asked for, so the first result decides; on denial nothing
                // else happens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeProfilePhoto();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**************************************
     *             Api Requests
     **************************************/

    public void editUserRequest(UserModel requestUserModel, AppProgressDialog progressDialog) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user info request");

        // On success the response is cast to UserModel and handed to updateUserData along with the
        // still-open progress dialog.
        userInteractor.editUser(getActivity(), requestUserModel, new ResultObjectListener() {
            @Override
            public void onSuccess(Object response) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user info successful");
                updateUserData((UserModel) response, progressDialog);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user info fail");
                // Failure only closes the dialog; the fields and edit flags stay as they are, so
                // apply can be tapped again.
                progressDialog.dismiss();
            }
        });
    }

    public void editUserProfileRequest(String mediaServerUrl, String imagePath, UserModel userModel, AppProgressDialog progressDialog) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user profile request");

        // Uploads the image and the names to the user's media server URL; success is handled the
        // same way as the names-only request.
        mediaInteractor.editUserProfile(userModel, mediaServerUrl, imagePath, new AvatarUploadListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Object responseObject) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user profile successful");
                updateUserData((UserModel) responseObject, progressDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit user profile fail");
                progressDialog.dismiss();
            }
        });
    }

    private void updateUserData(UserModel userModel, AppProgressDialog progressDialog) {
        // A null response skips the cache update, but the screen still closes and reports
        // RESULT_OK.
        if (userModel != null) {
            myTotApp.updateUserCacheData(userModel);
        }
        progressDialog.dismiss();
        // The result goes to the activity; back then pops this screen, or finishes the activity
        // when the profile was opened directly and is not on the back stack.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    /**
     * The keyboard is hidden using the window token of the view passed in.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setAvatarEdited() {
        isAvatarEdited = true;
        // Rebuilding the menu reruns onPrepareOptionsMenu, which enables the apply action now that
        // a flag is true.
        getActivity().invalidateOptionsMenu();
    }

    public void setProfileEdited() {
        isProfileEdited = true;
        getActivity().invalidateOptionsMenu();
    }
}
