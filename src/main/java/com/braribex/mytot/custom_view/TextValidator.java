package com.braribex.mytot.custom_view;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text watcher that hands the field's layout to validate() after every change of the text.
 */
public abstract class TextValidator implements TextWatcher {

    private final TextInputLayout textInputLayout;

    public TextValidator(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    /**
     * Called after each change of the watched text.
     */
    public abstract void validate(TextInputLayout textInputLayout);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate(textInputLayout);
    }
}
