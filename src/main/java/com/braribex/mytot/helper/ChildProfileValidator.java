/*
 * Checks that a child's name is non-empty, then shows or clears an error on its input layout to
 * match.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.R;

public class ChildProfileValidator {
    public static boolean validateName(Context context, String name, TextInputLayout nameLayout) {
        if (name == null || name.isEmpty()) {
            nameLayout.setError(context.getString(R.string.input_name_empty_error));
            return false;
        }
        // Clears any error left by an earlier failed check.
        nameLayout.setError(null);
        return true;
    }
}
