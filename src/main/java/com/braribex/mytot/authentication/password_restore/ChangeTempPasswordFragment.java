/*
 * Lets a user who signed in with a temporary password choose a new one. onCreateView inflates the
 * form, hides the action bar's home display and sets up both password fields and the button. It
 * also reads the current password from the arguments under "temporary_password_key". Each field
 * shows an input hint at 15sp while it is focused and empty, and its label at 16sp otherwise. On
 * submit the new password is validated, compared with its confirmation and handed to
 * PasswordRestoreActivity.passwordChangeRequest, so the fragment must be hosted by that activity.
 */
package com.braribex.mytot.authentication.password_restore;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.helper.UserProfileValidator;

public class ChangeTempPasswordFragment extends Fragment {

    private View view;
    private EditText newPassEditText;
    private EditText confirmNewPassEditText;
    private TextInputLayout newPassTextInputLayout;
    private TextInputLayout confirmNewPassTextInputLayout;
    /**
     * Temporary password taken from the arguments; it stays null when no arguments were set, and
     * it is sent as the current password in the change request.
     */
    private String currentPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password_change_temp,
                container, false);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowHomeEnabled(false);

        initNewPasswordField();

        initConfirmNewPasswordField();

        initChangePasswordButton();

        Bundle bundle = getArguments();
        if (bundle != null)
            currentPassword = bundle.getString("temporary_password_key");

        // Needed for the fragment's onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fragment menu callbacks run after the activity's own onCreateOptionsMenu, so clearing
        // the navigation icon here removes the close icon the activity has just set.
        inflater.inflate(R.menu.edit_user_profile_toolbar, menu);
        ((PasswordRestoreActivity) getActivity()).getToolbar().setNavigationIcon(null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initNewPasswordField() {
        newPassEditText = view.findViewById(R.id.input_new_password);
        newPassTextInputLayout = view.findViewById(R.id.new_password_layout_field);
        newPassEditText.addTextChangedListener(new TextValidator(newPassTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                // Clearing on every edit drops a mismatch or validation error as soon as the user
                // types; when the field becomes empty again, the input hint returns.
                textInputLayout.setError(null);
                if (newPassEditText.getText().length() == 0)
                    setInputPasswordHint(newPassEditText);
            }
        });
        newPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: focusing an empty field shows the input hint at 15sp; leaving the
                // field, or focusing it with text already present, restores the field label at
                // 16sp.
                if (hasFocus && newPassEditText.getText().length() == 0)
                    setInputPasswordHint(newPassEditText);
                else
                    setPasswordFieldCap(newPassEditText, R.string.new_password_field_cap);
            }
        });
    }

    private void initConfirmNewPasswordField() {
        confirmNewPassEditText = view.findViewById(R.id.input_confirm_new_password);
        confirmNewPassTextInputLayout = view.findViewById(R.id.confirm_new_password_layout_field);
        confirmNewPassEditText.addTextChangedListener(new TextValidator(confirmNewPassTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
                if (confirmNewPassEditText.getText().length() == 0)
                    setInputPasswordHint(confirmNewPassEditText);
            }
        });
        confirmNewPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same hint and label switching as the new-password field, using the confirmation
                // label.
                if (hasFocus && confirmNewPassEditText.getText().length() == 0)
                    setInputPasswordHint(confirmNewPassEditText);
                else
                    setPasswordFieldCap(confirmNewPassEditText, R.string.confirm_new_password_field_cap);
            }
        });
    }

    private void initChangePasswordButton() {
        Button changePasswordBtn = view.findViewById(R.id.change_password_btn);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void setInputPasswordHint(EditText editText) {
        editText.setHint(getString(R.string.input_password_hint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    private void setPasswordFieldCap(EditText editText, int cap) {
        editText.setHint(getString(cap));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private void changePassword() {
        String newPassword = newPassEditText.getText().toString();
        String confirmNewPassword = confirmNewPassEditText.getText().toString();
        // Only the new password goes through the validator. The confirmation is just compared with
        // it, and on a mismatch both layouts show the same error and no request is sent.
        if (UserProfileValidator.validatePassword(getActivity(), newPassword, newPassTextInputLayout)) {
            if (newPassword.equals(confirmNewPassword)) {
                ((PasswordRestoreActivity) getActivity()).passwordChangeRequest(currentPassword, newPassword);
            } else {
                newPassTextInputLayout.setError(getString(R.string.new_passwords_do_not_match_error));
                confirmNewPassTextInputLayout.setError(getString(R.string.new_passwords_do_not_match_error));
            }
        }
    }
}
