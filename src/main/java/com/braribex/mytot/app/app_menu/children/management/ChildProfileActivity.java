/*
 * Shows an existing child's profile, received as a serialized ChildModel under child_key, and lets
 * an admin of that child change the name, birthday and avatar. Edits set isProfileEdited or
 * isAvatarEdited, which invalidate the options menu so onPrepareOptionsMenu can enable the apply
 * item. Applying validates the name, then sends either a data-only edit through ChildInteractor or
 * an avatar upload plus data through MediaInteractor, depending on whether a new avatar was
 * cropped. Success returns RESULT_OK and closes the screen, while the close icon returns
 * RESULT_CANCELED. Analytics events are sent under trackerCategory for each request and its
 * outcome.
 */
package com.braribex.mytot.app.app_menu.children.management;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.AppCropImageView;
import com.braribex.mytot.custom_view.FixedHoloDatePickerDialog;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.helper.ChildProfileValidator;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.permission.PermissionManagement;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.AvatarUploadListener;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import cz.msebera.android.httpclient.Header;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ChildProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private RoundedImageView childProfileImage;

    private EditText nameEditText;
    private EditText birthdayEditText;

    private TextView ageText;

    private RelativeLayout rootLayout;

    private PermissionManagement permissionManagement;
    private static final int REQUEST_EXT_STORAGE = 23;

    private ChildInteractor childInteractor;
    private MediaInteractor mediaInteractor;

    /**
     * Unedited profile from the launching intent; its id, admin flag, birthday and media server
     * URL are read, and this screen does not modify it.
     */
    private ChildModel child;
    /**
     * Path of the cropped avatar file; applyChanges reads it only when isAvatarEdited is true.
     */
    private String newChildAvatarPath;

    private LocalDate birthdayDate;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private TextInputLayout nameTextInputLayout;

    /**
     * Boxed flags set false at the end of onCreate; onPrepareOptionsMenu reads them to decide
     * whether to enable apply.
     */
    private Boolean isProfileEdited;
    private Boolean isAvatarEdited;

    private MyTotApp myTotApp;
    private Tracker mTracker;
    /**
     * Category string for every analytics event sent from this screen.
     */
    private String trackerCategory = "Edit child screen";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_profile);

        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();

        childInteractor = new ChildInteractor();
        mediaInteractor = new MediaInteractor(this);

        rootLayout = findViewById(R.id.root_layout);
        permissionManagement = new PermissionManagement(this);

        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbarTitle =  findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.edit_child_profile_toolbar_title);

        // Must be read before the init calls below, which all dereference child.
        child = (ChildModel) getIntent().getSerializableExtra("child_key");

        initProfileImage();
        initNameField();
        initBirthdayField();
        // Runs after initBirthdayField because the age is computed from birthdayDate.
        initAgeField();

        // Reset after the fields are filled so that the screen opens as unedited.
        isProfileEdited = false;
        isAvatarEdited = false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_child_profile_toolbar, menu);
        // Replaces the up arrow with a close icon; taps on it still arrive as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_apply);
        // Enables apply and gives it the done icon once either flag is set; nothing here disables
        // it again.
        if (!menuItem.isEnabled() && ( isProfileEdited || isAvatarEdited ) ) {
            menuItem.setIcon(R.drawable.ic_done_black_36dp);
            menuItem.setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Close discards the edits and reports RESULT_CANCELED.
                revertChanges();
                return true;
            case R.id.action_apply:
                applyChanges();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri uri;

        // Two-step chain: a picked gallery image is sent to the crop screen, and the crop result
        // comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == Constants.PICK_PROFILE_IMAGE_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityBuilder activityBuilder = AppCropImageView.getCropRectangleImageActivity(intent.getData());
            startActivityForResult(activityBuilder.getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == RESULT_OK) {
                uri = result.getUri();
                // The media interactor clears the view first, then the cropped file is shown and
                // the avatar is marked edited so apply becomes available.
                mediaInteractor.clearImageView(childProfileImage);
                childProfileImage.setImageURI(uri);
                setAvatarEdited(true);
                newChildAvatarPath = uri.getPath();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                final Exception error = result.getError();
                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initProfileImage() {
        childProfileImage = findViewById(R.id.profile_image);
        // The current avatar is loaded by the media interactor from the child model.
        mediaInteractor.getAvatarImage(child, childProfileImage);

        childProfileImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                checkWriteExternalPermission();
            }
        });

        TextView changePhotoText = findViewById(R.id.change_photo_text);
        changePhotoText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                checkWriteExternalPermission();
            }
        });
        // Only admins see the change-photo link.
        if (child.getAdmin()) {
            changePhotoText.setVisibility(View.VISIBLE);
        } else {
            changePhotoText.setVisibility(View.GONE);
        }
    }

    private void initNameField() {
        nameEditText = findViewById(R.id.input_name);
        // The text is set before the watcher is added, so filling in the current name does not
        // mark the profile edited.
        nameEditText.setText(child.getName());
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.root_layout).getWindowToken(), 0);
                }
            }
        });

        nameTextInputLayout = findViewById(R.id.name_layout_field);
        nameEditText.addTextChangedListener(new TextValidator(nameTextInputLayout) {
            @Override
            public void validate(final TextInputLayout textInputLayout) {
                // Any edit marks the profile edited and clears an error left by a previous failed
                // name check.
                setProfileEdited(true);
                textInputLayout.setError(null);
            }
        });
        // Non-admins see the name but cannot change it; the birthday field is disabled the same
        // way.
        nameEditText.setEnabled(child.getAdmin());
    }

    private void initBirthdayField() {
        birthdayEditText = findViewById(R.id.input_birthday);
        // Shows the stored birthday and seeds birthdayDate, which both the picker and the age text
        // read.
        birthdayEditText.setText(child.getBirthday().toString(
                getString(R.string.child_birthday_date_format)));
        birthdayDate = child.getBirthday();
        updateBirthdayField();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are 0-based and Joda months 1-based: choosing December gives
                // monthOfYear 11, stored as 12.
                birthdayDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                updateBirthdayField();
                // Birthday text and age both refresh before the edit flag is set.
                updateAgeField();
                setProfileEdited(true);
            }
        };

        final Context themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

        birthdayEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tap opens a fresh dialog preset to birthdayDate, with the month shifted
                // back to 0-based.
                final DatePickerDialog dialog = new FixedHoloDatePickerDialog(
                        themedContext,
                        dateSetListener,
                        birthdayDate.getYear(),
                        birthdayDate.getMonthOfYear()-1,
                        birthdayDate.getDayOfMonth());
                dialog.show();
            }
        });
        birthdayEditText.setEnabled(child.getAdmin());
    }

    private void initAgeField() {
        ageText = findViewById(R.id.age);
        updateAgeField();
    }

    private void checkWriteExternalPermission() {
        // With permission held the picker opens now; otherwise it is requested, and a grant
        // reported under REQUEST_EXT_STORAGE continues in onRequestPermissionsResult.
        if (permissionManagement.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            changeProfilePhoto();
        } else {
            permissionManagement.requestWriteExternalPermission(rootLayout);
        }
    }

    private void changeProfilePhoto() {
        // Logged on each picker launch, including one that follows a permission grant.
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change avatar click");
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto , Constants.PICK_PROFILE_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXT_STORAGE: {
                // An empty grantResults array, as for an interrupted request, is checked before
                // reading index 0.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeProfilePhoto();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void setProfileEdited(final Boolean isProfileEdited) {
        // Invalidates the menu only when the value changes, so repeated keystrokes do not rebuild
        // it each time.
        if (this.isProfileEdited != isProfileEdited) {
            this.isProfileEdited = isProfileEdited;
            invalidateOptionsMenu();
        }
    }

    public void setAvatarEdited(final Boolean isAvatarEdited) {
        // Unlike setProfileEdited, this invalidates the menu on every call.
        this.isAvatarEdited = isAvatarEdited;
        invalidateOptionsMenu();
    }

    private void updateBirthdayField() {
        birthdayEditText.setText(birthdayDate.toString(
                getString(R.string.child_birthday_date_format)));
    }

    private void updateAgeField() {
        // The age text is derived from birthdayDate against the current time by ChildAgeConverter.
        ageText.setText(ChildAgeConverter.dateToProfileChildAge(this, birthdayDate, new DateTime()));
    }

    private void applyChanges() {
        final String name = nameEditText.getText().toString();
        // On a failed name check nothing is sent and the screen stays open.
        if (ChildProfileValidator.validateName(this, name, nameTextInputLayout)) {
            final AppProgressDialog progressDialog
                    = new AppProgressDialog(this,
                    getString(R.string.child_profile_modification_progress_dialog),
                    false);
            progressDialog.show();
            // The new model carries only the id and the edited name and birthday; the avatar path
            // travels separately.
            final ChildModel newChild = new ChildModel(child.getId(), name, birthdayDate);
            // A cropped avatar routes through the media upload, which also receives the edited
            // model; otherwise only the child data is sent.
            if (isAvatarEdited) {
                editChildProfileRequest(
                        child.getMediaServerUrl(),
                        newChildAvatarPath,
                        newChild,
                        progressDialog);
            } else {
                editChildRequest(newChild, progressDialog);
            }
        }
    }

    private void revertChanges() {
        // Reports RESULT_CANCELED before closing, so the caller can tell this apart from a saved
        // edit, which refreshChildrenActivity reports as RESULT_OK.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * Sends the edited data. On success the screen closes with RESULT_OK; on failure only the
     * progress dialog is dismissed, and the user stays on the screen with the edits intact.
     */
    public void editChildRequest(final ChildModel child, final AppProgressDialog progressDialog) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child info request");
        childInteractor.editChildData(
                this,
                child,
                new ResultObjectListener() {
                    @Override
                    public void onSuccess(final Object object) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child info successful");
                        progressDialog.dismiss();
                        refreshChildrenActivity();
                    }

                    @Override
                    public void onFailure(final VolleyError volleyError) {
                        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child info fail");
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Avatar path: uploads the cropped file to the child's media server URL along with the edited
     * model, and finishes the same way as editChildRequest.
     */
    public void editChildProfileRequest(final String mediaServerUrl,
                                  final String newChildAvatarPath,
                                  final ChildModel child,
                                  final AppProgressDialog progressDialog) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child avatar request");
        mediaInteractor.editChildProfile(child, mediaServerUrl, newChildAvatarPath, new AvatarUploadListener() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final Object responseBody) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child avatar successful");
                progressDialog.dismiss();
                refreshChildrenActivity();
            }
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit child avatar fail");
                progressDialog.dismiss();
            }
        });
    }

    private void refreshChildrenActivity() {
        // The result is set before onBackPressed so that it is in place when the activity
        // finishes.
        setResult(RESULT_OK);
        onBackPressed();
    }

}
