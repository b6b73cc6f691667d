/*
 * Checks form input and reports each failure as an error on the matching TextInputLayout,
 * returning whether the value passed. Both checks clear the error on success, so a corrected field
 * does not keep a stale message. A username must be a non-empty email address, and a password must
 * be non-empty and long enough.
 */
package com.braribex.mytot.helper;

import android.content.Context;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.R;

public class UserProfileValidator {
    /**
     * The username must be a non-empty email address. Any failure puts its message on
     * usernameInputLayout, and success clears it.
     */
    public static boolean validateUsername(Context context, String username, TextInputLayout usernameInputLayout) {
        if (username == null || username.isEmpty()) {
            usernameInputLayout.setError(context.getString(R.string.input_username_empty_error));
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            usernameInputLayout.setError(context.getString(R.string.input_username_not_valid_error));
            return false;
        }
        usernameInputLayout.setError(null);
        return true;
    }

    /**
     * The empty check runs first so that empty input gets its own message. The length rule uses
     * the password_min_length resource: with a value of 6, "abcde" fails and "abcdef" passes.
     */
    public static boolean validatePassword(Context context, String password, TextInputLayout passwordInputLayout) {
        if (password == null || password.isEmpty()) {
            passwordInputLayout.setError(context.getString(R.string.input_password_empty_error));
            return false;
        } else if (password.length() < context.getResources().getInteger(R.integer.password_min_length)) {
            passwordInputLayout.setError(context.getString(R.string.input_password_not_valid_error));
            return false;
        }
        passwordInputLayout.setError(null);
        return true;
    }
}
