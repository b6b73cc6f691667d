/*
 * Collects a new child's name, birthday, gender, the user's relationship and an optional cropped
 * avatar, then hands them to the hosting CreateChildActivity through createChild. onCreateView
 * inflates the layout and wires each part in turn. The name watcher and the date listener both
 * call updateCreateChildButton, so the button's activated look tracks whether both text fields are
 * filled. Tapping the avatar runs a permission check, then a gallery pick whose result goes to a
 * crop screen, and the cropped file's path is kept in childAvatarPath. The host activity must be a
 * CreateChildActivity, since the join and create buttons cast to it.
 */
package com.braribex.mytot.app.app_menu.children.create;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.AppCropImageView;
import com.braribex.mytot.custom_view.FixedHoloDatePickerDialog;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.permission.PermissionManagement;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.Gender;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import org.joda.time.LocalDate;

public class SetChildInfoFragment extends Fragment {

    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Button createChildBtn;

    private EditText childNameEditText;
    private EditText birthdayEditText;

    private RoundedImageView childProfileImage;

    /**
     * Set to today in initChildProfileFields and only used as the picker's default until a date is
     * chosen; createChild receives this value, not the text shown in birthdayEditText.
     */
    private LocalDate birthdayDate;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Path of the cropped avatar file; it stays null until a crop succeeds and is passed to
     * createChild as it stands.
     */
    private String childAvatarPath;
    private PermissionManagement permissionManagement;
    private View view;
    /**
     * Request code matched in onRequestPermissionsResult; a grant reported under this code goes
     * straight on to the photo picker.
     */
    private static final int REQUEST_EXT_STORAGE = 23;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final Bundle savedInstanceState) {

        // Kept in a field because the init methods, the focus listener and setNewChild look up
        // widgets and the window token through it after this method returns.
        view = inflater.inflate(R.layout.fragment_create_child_info, container, false);
        rootLayout = view.findViewById(R.id.root_layout);
        permissionManagement = new PermissionManagement(getActivity());

        // The init calls need view, and the image tap needs permissionManagement, so both are set
        // first; the field watchers call createChildBtn but only fire on user edits, so
        // initCreateChildButton running last still assigns it before first use.
        initToolbar();

        initJoinFamilyButton();

        initChildProfileImage();

        initChildProfileFields();

        initCreateChildButton();

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.edit_child_profile_toolbar, menu);
        // Swaps the up arrow enabled in initToolbar for a close icon; a tap on it still arrives as
        // android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home, shown as the close icon, is routed to the activity's back handling; any other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        toolbar = view.findViewById(R.id.toolbar_menu);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbarTitle =  view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.create_child_toolbar_title);
    }

    private void initJoinFamilyButton() {
        // find_btn leads to the host's relationship flow instead of creating a child here.
        final Button joinFamilyBtn = view.findViewById(R.id.find_btn);
        joinFamilyBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                ((CreateChildActivity)getActivity()).openCreateRelationshipActivity();
            }
        });
    }

    private void initChildProfileImage() {
        childProfileImage = view.findViewById(R.id.profile_image);
        childProfileImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                checkWriteExternalPermission();
            }
        });
    }

    private void initChildProfileFields() {
        childNameEditText = view.findViewById(R.id.input_name);
        // Losing focus hides the soft keyboard, using the fragment's root view for the window
        // token.
        childNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        childNameEditText.addTextChangedListener(new TextWatcher() {

            // Each edit re-evaluates both fields, so clearing the name dims the button again.
            public void afterTextChanged(Editable s) {
                updateCreateChildButton();
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) { }

        });

        birthdayEditText = view.findViewById(R.id.input_birthday);

        // Default picker position only: the birthday text stays empty, and so the button stays
        // dimmed, until the user picks a date.
        birthdayDate = new LocalDate();

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months run from 0 and Joda months from 1; picking March gives
                // monthOfYear 2, stored as month 3.
                birthdayDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                updateBirthdayField();
            }
        };

        // The Holo light dialog theme is applied through a wrapped context, built once and reused
        // for every dialog.
        final Context themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        birthdayEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tap opens a fresh dialog preset to the current birthdayDate, with the month
                // shifted back to 0-based.
                final DatePickerDialog dialog = new FixedHoloDatePickerDialog(
                        themedContext,
                        dateSetListener,
                        birthdayDate.getYear(),
                        birthdayDate.getMonthOfYear()-1,
                        birthdayDate.getDayOfMonth());
                dialog.show();
            }
        });
    }

    private void updateBirthdayField() {
        // Formats with the pattern from child_birthday_date_format; this text is what
        // updateCreateChildButton checks for emptiness.
        birthdayEditText.setText(birthdayDate.toString(
                getString(R.string.child_birthday_date_format)));
        updateCreateChildButton();
    }

    private void initCreateChildButton() {
        createChildBtn = view.findViewById(R.id.create_child_btn);
        createChildBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                setNewChild();
            }
        });
        // Starts dimmed because both fields are empty when the view is created.
        activateCreateChildButton(false);
    }

    private void activateCreateChildButton(final boolean enabled) {
        // setActivated changes only the visual state, not enabled, so clicks still reach
        // setNewChild, which repeats the emptiness checks and shows toasts.
        createChildBtn.setActivated(enabled);
    }

    private void updateCreateChildButton() {
        final String childName = childNameEditText.getText().toString();
        final String childBirthday = birthdayEditText.getText().toString();
        boolean childNameEnabled = false;
        boolean childBirthdayEnabled = false;
        // Any typed character counts as filled, including whitespace only.
        if (childName != null && !childName.isEmpty() ) {
            childNameEnabled = true;
        }
        if (childBirthday != null && !childBirthday.isEmpty()) {
            childBirthdayEnabled = true;
        }
        activateCreateChildButton(childNameEnabled && childBirthdayEnabled);
    }

    private void setNewChild() {
        final String childName = childNameEditText.getText().toString();
        final String childBirthday = birthdayEditText.getText().toString();
        // Name is checked before birthday, so only the first missing field is reported.
        if (childName.isEmpty() || childName == null) {
            Toast.makeText(getActivity(),
                    getString(R.string.input_child_name_empty_error),
                    Toast.LENGTH_SHORT).show();
        } else if (childBirthday.isEmpty() || childBirthday == null) {
            Toast.makeText(getActivity(),
                    getString(R.string.input_birthday_field_empty_error),
                    Toast.LENGTH_SHORT).show();
        } else {
            final RadioGroup radioGender = view.findViewById(R.id.radio_group_gender);
            // With nothing checked this id is -1, which the helpers below map to their default
            // values.
            final int genderId = radioGender.getCheckedRadioButtonId();
            final String gender = getChildGender(genderId);
            final RadioGroup radioRelationship = view.findViewById(R.id.radio_group_relationship);
            final int relationshipId = radioRelationship.getCheckedRadioButtonId();
            final String relationship = getUserRelationship(relationshipId);

            ((CreateChildActivity)getActivity()).createChild(
                    childAvatarPath,
                    childName,
                    gender,
                    birthdayDate,
                    relationship);
        }
    }

    private void checkWriteExternalPermission() {
        // With permission already held the picker opens at once; otherwise permissionManagement
        // requests it, and a grant reported under REQUEST_EXT_STORAGE continues in
        // onRequestPermissionsResult.
        if (permissionManagement.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            changeProfilePhoto();
        } else {
            permissionManagement.requestWriteExternalPermission(rootLayout);
        }
    }

    private void changeProfilePhoto() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // The picked image comes back in onActivityResult under PICK_PROFILE_IMAGE_CODE.
        startActivityForResult(pickPhoto , Constants.PICK_PROFILE_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXT_STORAGE: {
                // An interrupted request yields an empty grantResults array, so the length is
                // checked before reading index 0.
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

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri uri;

        // Two-step chain: a successful gallery pick launches the crop screen on the picked image,
        // and the crop result returns here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == Constants.PICK_PROFILE_IMAGE_CODE && resultCode == Activity.RESULT_OK) {
            CropImage.ActivityBuilder activityBuilder = AppCropImageView.getCropRectangleImageActivity(intent.getData());
            startActivityForResult(activityBuilder.getIntent(getActivity()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            // On success the cropped file is previewed and its path stored; a cancelled crop
            // leaves the previous avatar and path unchanged.
            if (resultCode == Activity.RESULT_OK) {
                uri = result.getUri();
                childProfileImage.setImageURI(uri);
                childAvatarPath = uri.getPath();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getChildGender(final int genderId) {
        // No selection or an unknown id falls back to MALE, the same value as the boy button.
        switch (genderId) {
            case R.id.radio_boy:
                return Gender.MALE.toString();
            case R.id.radio_girl:
                return Gender.FEMALE.toString();
            default:
                return Gender.MALE.toString();
        }
    }

    private String getUserRelationship(final int relationshipId) {
        // No selection or an unknown id falls back to MOM, the same value as the mom button.
        switch (relationshipId) {
            case R.id.radio_mom:
                return FamilyRelationType.MOM.toString();
            case R.id.radio_dad:
                return FamilyRelationType.DAD.toString();
            default:
                return FamilyRelationType.MOM.toString();
        }
    }

}
