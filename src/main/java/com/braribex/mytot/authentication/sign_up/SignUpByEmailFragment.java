/*
 * Collects an email and password for email sign-up and passes them to SignUpActivity only when
 * both pass UserProfileValidator. Each field clears its error as soon as its text changes. The
 * password field also swaps its hint and text size depending on whether it has focus and whether
 * it is empty. Touching the root layout hides the soft keyboard. The fragment must be hosted by
 * SignUpActivity, because it casts its activity to that type to reach the action bar and to send
 * the request.
 */
package com.braribex.mytot.authentication.sign_up;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.helper.UserProfileValidator;

public class SignUpByEmailFragment extends Fragment {

    private View view;

    private EditText usernameEditText;
    private EditText passwordEditText;

    private TextInputLayout usernameTextInputLayout;
    private TextInputLayout passwordTextInputLayout;

    // Life cycle.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get fragment view.
        view = inflater.inflate(R.layout.fragment_sign_up_by_email, container, false);

        // Init toolbar for fragment
        ActionBar actionBar = ((SignUpActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Keyboard listener.
        LinearLayout rootLayout = view.findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout still handles it
                // normally after the keyboard is hidden.
                return false;
            }
        });

        initEmailField();
        initPasswordField();
        initSignUpByEmailBtn();

        return view;
    }

    // Init method
    private void initEmailField() {

        usernameEditText = view.findViewById(R.id.input_email);
        usernameTextInputLayout = view.findViewById(R.id.email_layout_field);

        // Whenever TextValidator calls validate, this override wipes any error left by a previous
        // submit, so a stale message disappears once the user edits the email.
        usernameEditText.addTextChangedListener(new TextValidator(usernameTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
            }
        });
    }

    private void initPasswordField() {

        passwordEditText = view.findViewById(R.id.input_password);
        passwordTextInputLayout = view.findViewById(R.id.password_layout_field);

        passwordEditText.addTextChangedListener(new TextValidator(passwordTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {

                textInputLayout.setError(null);

                // When the password is erased, the long hint comes back at 14sp, the same state
                // the focus listener sets for a focused empty field.
                if (passwordEditText.getText().length() == 0) {
                    passwordEditText.setHint(getString(R.string.input_password_hint));
                    passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused, empty field gets the explanatory hint at 14sp; every other case gets
                // the short caption at 18sp. Example: focusing an empty field gives 14sp. Typing
                // "a" changes nothing, because validate only acts on length 0, so the text stays
                // at 14sp until focus leaves and the size becomes 18sp.
                if (hasFocus && passwordEditText.getText().length() == 0) {

                    passwordEditText.setHint(getString(R.string.input_password_hint));
                    passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

                } else {

                    passwordEditText.setHint(getString(R.string.password_field_cap));
                    passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                }
            }
        });
    }

    private void initSignUpByEmailBtn() {

        Button signUpByEmailBtn = view.findViewById(R.id.sign_up_by_email_btn);
        signUpByEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpByEmail();
            }
        });
    }

    // Custom methods
    public void signUpByEmail() {

        String email = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Both validators run before the result is checked, so the email and password errors can
        // show at the same time instead of stopping at the first failure.
        boolean emailIsOk = UserProfileValidator.validateUsername(getActivity(), email, usernameTextInputLayout);
        boolean passwordIsOk = UserProfileValidator.validatePassword(getActivity(), password, passwordTextInputLayout);

        // Only when both fields are valid is the request handed to the host activity; otherwise
        // the validators' errors stay on the fields.
        if (emailIsOk && passwordIsOk) {
            ((SignUpActivity) getActivity()).signUpByEmailRequest(email, password);
        }
    }

    // Tool methods
    private void hideKeyboard(View view) {
        // Requires the fragment to be attached, because getActivity() is dereferenced directly.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
