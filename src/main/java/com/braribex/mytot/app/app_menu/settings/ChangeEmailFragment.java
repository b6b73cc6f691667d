/*
 * Lets the signed-in user replace the e-mail kept as the username. The field is prefilled from the
 * app's cached user, and any edit sets a change flag that enables the toolbar's apply item.
 * Tapping apply validates the text before sending it through UserInteractor. The host must be a
 * SettingsActivity, which supplies the toolbar and the success dialog. On a successful reply the
 * returned access token and username replace the stored ones and the user cache is rewritten; on
 * failure only the progress dialog is closed.
 */
package com.braribex.mytot.app.app_menu.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.TextValidator;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.UserProfileValidator;
import com.braribex.mytot.interactor.web.UserInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class ChangeEmailFragment extends Fragment{

    private MyTotApp myTotApp;
    private View view;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Cached user object taken from the app; its username is both the initial field text and the
     * value overwritten after a successful change, before the object is written back to the cache.
     */
    private UserModel user;
    /**
     * Records whether the field has been edited since it was prefilled; onPrepareOptionsMenu reads
     * it to decide on apply, and it is changed through setEmailChanged so the menu gets rebuilt.
     */
    private Boolean isEmailChanged;
    private EditText emailEditText;
    private TextInputLayout emailTextInputLayout;
    private Tracker mTracker;
    private String trackerCategory = "Email change settings";
    private UserInteractor userInteractor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_change_email, container, false);

        myTotApp = (MyTotApp) getActivity().getApplication();
        mTracker = myTotApp.getDefaultTracker();

        userInteractor = new UserInteractor();
        user = myTotApp.getUserCacheData();

        LinearLayout rootLayout = view.findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view);
                // Returning false leaves the touch unconsumed, so the layout's children still
                // receive it after the keyboard is hidden.
                return false;
            }
        });

        initEmailField();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a SettingsActivity. The toolbar and title are fetched before
        // setHasOptionsMenu because the menu callbacks that follow use both.
        toolbar = ((SettingsActivity) getActivity()).getToolbar();
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_user_profile_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        toolbarTitle.setText(R.string.change_email_toolbar_title);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_apply);
        // This only turns apply on: once the field has been edited the item is enabled and given
        // the done icon. Nothing here disables it again, even if the text is changed back.
        if (!item.isEnabled() && isEmailChanged) {
            item.setIcon(R.drawable.ic_done_black_36dp);
            item.setEnabled(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_apply: {
                changeEmail();
                return true;
            }
            default:
                return false;
        }
    }

    private void initEmailField() {
        emailEditText = view.findViewById(R.id.input_email);
        emailTextInputLayout = view.findViewById(R.id.email_layout_field);
        // Any text change clears the layout's error, so a message from a failed validation
        // disappears as soon as the user edits, and marks the e-mail as changed.
        emailEditText.addTextChangedListener(new TextValidator(emailTextInputLayout) {
            @Override
            public void validate(TextInputLayout textInputLayout) {
                textInputLayout.setError(null);
                setEmailChanged(true);
            }
        });

        emailEditText.setText(user.getUsername());

        // Reset after setText so the prefilled username starts as unchanged, whatever the listener
        // recorded while it was filled in; apply then waits for a real edit.
        isEmailChanged = false;
    }

    private void changeEmail() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change email click");

        String email = emailEditText.getText().toString();

        // The validator is given the layout so it can show its own error; the request is sent only
        // when it returns true, otherwise nothing is sent.
        if (UserProfileValidator.validateUsername(getActivity(), email, emailTextInputLayout)) {
            changeEmailRequest(email);
        }
    }

    public void setEmailChanged(Boolean isEmailChanged) {
        // The menu is rebuilt only when the value actually differs, since the text listener calls
        // this with true on every edit.
        if (this.isEmailChanged != isEmailChanged) {
            this.isEmailChanged = isEmailChanged;
            getActivity().invalidateOptionsMenu();
        }
    }

    public void changeEmailRequest(String email) {
        // Kept in a final local so both callbacks can close it; each callback dismisses it before
        // its other work.
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(),
                getString(R.string.email_modification_progress_dialog), false);
        progressDialog.show();

        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change email request");

        userInteractor.changeEmail(getActivity(), email, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change email successful");

                progressDialog.dismiss();

                AuthenticationModel authenticationModel = (AuthenticationModel) result;
                // A null result leaves the token, cache and activity result untouched, and no
                // success dialog appears.
                if (authenticationModel != null) {
                    myTotApp.updateTokenAccessPreferences(authenticationModel.getAccessToken());

                    // The username is taken from the server's reply rather than from the typed
                    // text; the updated object is then written back to the app cache.
                    user.setUsername(authenticationModel.getUsername());
                    myTotApp.updateUserCacheData(user);
                    // The menu's profile panel shows the e-mail, so it refreshes on this result.
                    getActivity().setResult(Activity.RESULT_OK);

                    ((SettingsActivity) getActivity()).showChangeSuccessDialog(
                            R.string.email_changed_dialog_title, R.string.email_changed_dialog_text);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Failure only records the event and closes the dialog; no error is shown here and
                // the field keeps the typed text.
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change email fail");

                progressDialog.dismiss();
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The window token comes from the touched view; flag 0 requests hiding with no extra
            // conditions.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
