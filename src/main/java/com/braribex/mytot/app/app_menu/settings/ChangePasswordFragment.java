/*
 * Collects the current password, a new one and its repeat, and sends the change through
 * UserInteractor when the toolbar's apply item is tapped. Three Boolean flags track whether each
 * field holds text; focus and text listeners update them through setters that rebuild the options
 * menu, and onPrepareOptionsMenu enables apply only when all three are set. While a new-password
 * field is focused and empty it shows an input hint at 15sp, otherwise its caption at 16sp. On
 * success the returned access token is stored and the SettingsActivity host shows a success
 * dialog.
 */
package com.braribex.mytot.app.app_menu.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.authentication.password_restore.PasswordRestoreActivity;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.UserProfileValidator;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class ChangePasswordFragment extends Fragment {

    private MyTotApp myTotApp;
    private View view;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Set true once the current-password field loses focus with text in it; typing alone does not
     * change it.
     */
    private Boolean isCurrentPassInputted;
    private EditText currentPassEditText;
    private TextInputLayout currentPassTextInputLayout;
    private Boolean isNewPassInputted;
    private EditText newPassEditText;
    private TextInputLayout newPassTextInputLayout;
    private Boolean isConfirmNewPassInputted;
    private EditText confirmNewPassEditText;
    private TextInputLayout confirmNewPassTextInputLayout;
    private Tracker mTracker;
    private String trackerCategory = "Password change settings";
    private UserInteractor userInteractor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_change_password, container, false);

        myTotApp = (MyTotApp) getActivity().getApplication();
        mTracker = myTotApp.getDefaultTracker();

        userInteractor = new UserInteractor();

        LinearLayout rootLayout = view.findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view);
                // Returning false lets the touch continue to the layout's children after the
                // keyboard is hidden.
                return false;
            }
        });

        // Each init sets its flag to false, and onPrepareOptionsMenu unboxes all three, so these
        // must run here, before onActivityCreated calls setHasOptionsMenu.
        initCurrentPasswordField();
        initNewPasswordField();
        initConfirmNewPasswordField();
        initForgotPasswordButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a SettingsActivity. The toolbar and title are fetched before
        // setHasOptionsMenu because onCreateOptionsMenu uses both.
        toolbar = ((SettingsActivity) getActivity()).getToolbar();
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_user_profile_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        toolbarTitle.setText(R.string.change_password_toolbar_title);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_apply);
        // Apply is enabled only when all three flags are true, and this check never disables it
        // again. Emptying a field after that point leaves apply active.
        if (!item.isEnabled() && isCurrentPassInputted && isNewPassInputted && isConfirmNewPassInputted) {
            item.setIcon(R.drawable.ic_done_black_36dp);
            item.setEnabled(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_apply: {
                changePassword();
                return true;
            }
            default:
                return false;
        }
    }

    private void initCurrentPasswordField() {
        currentPassEditText = view.findViewById(R.id.input_current_password);
        currentPassTextInputLayout = view.findViewById(R.id.current_password_layout_field);
        // Editing the current password only clears its error; whether the field has text is
        // recorded when focus leaves, in the listener below.
        currentPassEditText.addTextChangedListener(new TextValidator(currentPassTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
            }
        });
        currentPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    setCurrentPassInputted(currentPassEditText.getText().length() != 0);
                }
            }
        });

        isCurrentPassInputted = false;
    }

    private void initNewPasswordField() {
        newPassEditText = view.findViewById(R.id.input_new_password);
        newPassTextInputLayout = view.findViewById(R.id.new_password_layout_field);
        newPassEditText.addTextChangedListener(new TextValidator(newPassTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
                // Emptying the field while typing brings back the input hint, the same state the
                // focus listener sets for a focused, empty field.
                if (newPassEditText.getText().length() == 0) {
                    setInputPasswordHint(newPassEditText);
                }
            }
        });
        newPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Worked through: gaining focus on an empty field shows the 15sp hint. Losing
                // focus with the text abc, or gaining focus while abc is already there, both take
                // the else branch: they show the 16sp caption and set the flag to true. Losing
                // focus while empty shows the caption and sets the flag to false.
                if (hasFocus && newPassEditText.getText().length() == 0) {
                    setInputPasswordHint(newPassEditText);
                } else {
                    setPasswordFieldCap(newPassEditText, R.string.new_password_field_cap);
                    setNewPassInputted(newPassEditText.getText().length() != 0);
                }
            }
        });

        isNewPassInputted = false;
    }

    private void initConfirmNewPasswordField() {
        confirmNewPassEditText = view.findViewById(R.id.input_confirm_new_password);
        confirmNewPassTextInputLayout = view.findViewById(R.id.confirm_new_password_layout_field);
        confirmNewPassEditText.addTextChangedListener(new TextValidator(confirmNewPassTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
                if (confirmNewPassEditText.getText().length() == 0) {
                    setInputPasswordHint(confirmNewPassEditText);
                } else {
                    // Unlike the other two fields, the repeat field sets its flag as soon as it
                    // gets text. Emptying it shows the hint but leaves the flag as it was until
                    // focus changes.
                    setConfirmNewPassInputted(true);
                }
            }
        });
        confirmNewPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same focus rules as the new-password field, using the repeat field's own
                // caption.
                if (hasFocus && confirmNewPassEditText.getText().length() == 0) {
                    setInputPasswordHint(confirmNewPassEditText);
                } else {
                    setPasswordFieldCap(confirmNewPassEditText, R.string.confirm_new_password_field_cap);
                    setConfirmNewPassInputted(confirmNewPassEditText.getText().length() != 0);
                }
            }
        });

        isConfirmNewPassInputted = false;
    }

    /**
     * Hint state for a focused, empty field: the shared input-password hint at 15sp.
     */
    private void setInputPasswordHint(EditText passwordEditText) {
        passwordEditText.setHint(getString(R.string.input_password_hint));
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    /**
     * Caption state: the field's own label as hint at 16sp, used whenever the field is not both
     * focused and empty.
     */
    private void setPasswordFieldCap(EditText passwordEditText, int stringResourceId) {
        passwordEditText.setHint(getString(stringResourceId));
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private void initForgotPasswordButton() {
        Button forgotPasswordButton = view.findViewById(R.id.forgot_password_btn);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the restore screen on top of this one; nothing here waits for a result
                // from it.
                Intent passwordRestoreIntent = new Intent(getActivity(), PasswordRestoreActivity.class);
                startActivity(passwordRestoreIntent);
            }
        });
    }

    private void changePassword() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change password click");

        String currentPassword = currentPassEditText.getText().toString();
        String newPassword = newPassEditText.getText().toString();
        String confirmNewPassword = confirmNewPassEditText.getText().toString();

        // The && short-circuits, so when the current password fails its check the new one is not
        // validated and only the first error is shown. The repeat is never validated on its own,
        // only compared with the new password.
        if (UserProfileValidator.validatePassword(getActivity(), currentPassword, currentPassTextInputLayout) &&
                UserProfileValidator.validatePassword(getActivity(), newPassword, newPassTextInputLayout)) {
            // Exact, case-sensitive comparison: new abc123 against repeat abc124 sends nothing and
            // puts the mismatch error on both new-password layouts.
            if (newPassword.equals(confirmNewPassword)) {
                changePasswordRequest(currentPassword, newPassword);
            } else {
                newPassTextInputLayout.setError(getString(R.string.new_passwords_do_not_match_error));
                confirmNewPassTextInputLayout.setError(getString(R.string.new_passwords_do_not_match_error));
            }
        }
    }

    public void setCurrentPassInputted(Boolean isCurrentPass) {
        // Each of the three setters rebuilds the menu only on a real change, so repeated focus
        // changes with the same result do not re-prepare it.
        if (this.isCurrentPassInputted != isCurrentPass) {
            this.isCurrentPassInputted = isCurrentPass;
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setNewPassInputted(Boolean isNewPass) {
        if (this.isNewPassInputted != isNewPass) {
            this.isNewPassInputted = isNewPass;
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setConfirmNewPassInputted(Boolean isConfirmNewPass) {
        if (this.isConfirmNewPassInputted != isConfirmNewPass) {
            this.isConfirmNewPassInputted = isConfirmNewPass;
            getActivity().invalidateOptionsMenu();
        }
    }

    public void changePasswordRequest(String currentPassword, String newPassword) {
        // Kept final so both callbacks can close it; each callback dismisses it before its other
        // work.
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(),
                getString(R.string.password_modification_progress_dialog), false);
        progressDialog.show();

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change password request");

        userInteractor.changePassword(getActivity(), currentPassword, newPassword, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change password successful");

                progressDialog.dismiss();

                AuthenticationModel authenticationModel = (AuthenticationModel) result;
                // Only the new access token is stored; no cached user data or activity result is
                // touched. A null result skips the success dialog.
                if (authenticationModel != null) {
                    myTotApp.updateTokenAccessPreferences(authenticationModel.getAccessToken());

                    ((SettingsActivity) getActivity()).showChangeSuccessDialog(
                            R.string.password_changed_dialog_title, R.string.password_changed_dialog_text);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Failure only logs the event and closes the dialog; the typed passwords stay in
                // their fields.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change password fail");

                progressDialog.dismiss();
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
