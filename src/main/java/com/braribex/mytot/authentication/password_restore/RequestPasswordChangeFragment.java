/*
 * Asks for the username whose password should be reset. The field is prefilled from the
 * application's cached username when one exists, and any error clears as soon as the user edits
 * the field. The send button validates the username and, only if it is valid, hands it to
 * PasswordRestoreActivity.passwordResetRequest, so the fragment must be hosted by that activity.
 */
package com.braribex.mytot.authentication.password_restore;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.helper.UserProfileValidator;

public class RequestPasswordChangeFragment extends Fragment {

    private View view;
    private EditText usernameEditText;
    private TextInputLayout usernameTextInputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password_request_change,
                container, false);
        Button sendInstructionBtn = view.findViewById(R.id.send_instruction_btn);
        sendInstructionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordResetInstruction();
            }
        });

        usernameEditText = view.findViewById(R.id.input_email);
        usernameTextInputLayout = view.findViewById(R.id.email_layout_field);
        usernameEditText.addTextChangedListener(new TextValidator(usernameTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
            }
        });

        MyTotApp myTotApp = (MyTotApp) getActivity().getApplication();
        String cachedUsername = myTotApp.getCachedUsername();
        // Without a cached username the field stays empty.
        if (cachedUsername != null)
            usernameEditText.setText(cachedUsername);

        return view;
    }

    private void sendPasswordResetInstruction() {
        String username = usernameEditText.getText().toString();

        // Nothing is sent when the username fails validation; the validator receives this field's
        // layout along with the text.
        if (UserProfileValidator.validateUsername(getActivity(), username, usernameTextInputLayout))
            ((PasswordRestoreActivity) getActivity()).passwordResetRequest(username);
    }
}
