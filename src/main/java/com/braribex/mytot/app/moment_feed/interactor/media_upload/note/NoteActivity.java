/*
 * Hosts the two steps of creating a text note. NoteFragment collects the text, then
 * openNoteUploadSettings stores it here and swaps in the settings fragment, whose createNote call
 * supplies a time and a privacy level. createNote builds a NoteModel for the child from the intent
 * and uploads it to that child's media server. On success the task is cleared and the main screen
 * restarts with a start action chosen by the upload reason. On failure the settings fragment's
 * apply button is reset. The note text is kept across recreation through the saved-instance
 * bundle.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.helper.MediaUploadReason;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildMilestoneModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import org.joda.time.DateTime;

public class NoteActivity extends AppCompatActivity {
    private Tracker mTracker;
    private String trackerCategory = "Create note screen";
    private MediaInteractor mediaInteractor;
    private Toolbar toolbar;
    private MyTotApp myTotApp;
    private ChildModel currentChild;
    private ChildMilestoneModel childMilestoneModel;
    private MediaUploadReason mediaUploadReason;
    /**
     * Id of an existing moment to attach the note to, or -1 when the intent carries none.
     */
    private int currentMomentID;

    public static final String NOTE_TEXT_BUNDLE_KEY = "note_text_bundle_key";

    /**
     * Set by openNoteUploadSettings and read by createNote; saved and restored with the instance
     * state so it survives recreation.
     */
    private String noteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();
        mediaInteractor = new MediaInteractor(this);
        currentChild = (ChildModel) getIntent().getSerializableExtra("child_key");
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        mediaUploadReason = (MediaUploadReason) getIntent().getSerializableExtra("media_upload_reason_key");
        childMilestoneModel = (ChildMilestoneModel) getIntent().getSerializableExtra("child_milestone_key");
        currentMomentID = getIntent().getIntExtra("current_moment_id_key", -1);
        // On recreation the fragment manager restores the current fragment itself, so the first
        // fragment is added only on a fresh start. It is added without the back stack, so pressing
        // back from it leaves the activity.
        if (savedInstanceState == null) {
            toolbarTitle.setText(R.string.create_note_toolbar_title);
            changeFragment(new NoteFragment(), false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(NOTE_TEXT_BUNDLE_KEY, noteText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        noteText = savedInstanceState.getString(NOTE_TEXT_BUNDLE_KEY);
    }

    public void changeFragment(Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment's toString is used both as the transaction tag and as the back stack name.
        fragmentTransaction.replace(R.id.fragment_place, fragment, fragment.toString());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();
    }

    /**
     * Hides the keyboard before showing the settings step; the settings fragment goes on the back
     * stack, so back returns to the text step.
     */
    public void openNoteUploadSettings(String noteText) {
        hideKeyboard();
        this.noteText = noteText;
        changeFragment(new NoteUploadSettingsFragment(), true);
    }

    public void createNote(DateTime momentTime, PrivacyAccess privacyAccess) {
        Integer momentID = null;
        // -1 maps to a null moment id; any other value, for example 42, is passed as is.
        if (currentMomentID != -1) {
            momentID = currentMomentID;
        }
        // Privacy is sent as the enum constant's name.
        NoteModel note = new NoteModel(momentID, noteText, momentTime, currentChild.getId(), privacyAccess.name());
        uploadNoteRequest(note);
    }

    private void uploadNoteRequest(final NoteModel note) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload note request");
        final AppProgressDialog progressDialog = new AppProgressDialog(NoteActivity.this, getString(R.string.note_creation_progress_dialog), false);
        progressDialog.show();
        mediaInteractor.uploadNote(note, currentChild.getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload note successful");
                Toast.makeText(NoteActivity.this, getString(R.string.note_successfully_created_text), Toast.LENGTH_LONG).show();
                Intent mainActivityIntent = new Intent(NoteActivity.this, MainActivity.class);
                // Clearing the task removes this activity and the screens beneath it, so the main
                // screen starts fresh with the chosen action.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // MOMENT_FEED also passes the child; CHILD_MILESTONE passes only the action; any
                // other reason adds no extras.
                switch (mediaUploadReason) {
                    case MOMENT_FEED:
                        mainActivityIntent.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_MOMENT_FEED);
                        mainActivityIntent.putExtra("child_key", currentChild);
                        break;
                    case CHILD_MILESTONE:
                        mainActivityIntent.putExtra("main_activity_on_start_action_key", MainActivity.MainActivityOnStartAction.OPEN_CHILD_MILESTONE_FEED);
                        break;
                }
                startActivity(mainActivityIntent);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "upload note fail");
                // After this, the fragment in the container is cast to the settings fragment and
                // its apply button is reset, which assumes the settings step is the one currently
                // shown.
                progressDialog.dismiss();
                ((NoteUploadSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_place)).resetApplyBtn();
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ChildMilestoneModel getChildMilestoneModel() {
        return childMilestoneModel;
    }

    /**
     * Ends the screen with the data-changed result code and no result data.
     */
    public void returnToMainScreen() {
        saveCurrentMoment();
        setResult(Constants.MOMENT_FEED_DATA_CHANGED);
        finish();
    }

    public void saveCurrentMoment() {

    }

    @Override
    public void onBackPressed() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "on back press");
        // Back pops the settings step if it is on the back stack, otherwise finishes the activity;
        // the keyboard is hidden in either case.
        super.onBackPressed();
        hideKeyboard();
    }

    public void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The tracker and category are exposed so the fragments log their events under this screen's
     * category.
     */
    public Tracker getTracker() {
        return mTracker;
    }

    public String getTrackerCategory() {
        return trackerCategory;
    }
}
