/*
 * First step of note creation: an edit field whose watcher keeps a live character count against
 * the configured limit and enables the Next action once text is present. Next passes the text to
 * NoteActivity, which moves on to the upload settings step. The toolbar, tracker and keyboard
 * helper all come from the host activity, so the fragment must be attached to a NoteActivity.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.note;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.braribex.mytot.R;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class NoteFragment extends Fragment {
    private View view;
    private TextView noteCharacterCountText;
    private Toolbar toolbar;
    private NoteActivity noteActivity;
    private EditText noteTextView;
    /**
     * True while the field is non-empty; controls whether Next is enabled.
     */
    private boolean isNoteCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_note, container, false);
        noteActivity = (NoteActivity) getActivity();
        initNoteTextView();
        isNoteCreated = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is fetched before setHasOptionsMenu, so it is already set when
        // onCreateOptionsMenu changes the navigation icon.
        toolbar = ((NoteActivity) getActivity()).getToolbar();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.note_toolbar, menu);
        this.toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionNext = menu.findItem(R.id.action_next);
        // Next is only enabled here; invalidating the menu rebuilds it from its resource, so once
        // the text is cleared the item returns to its inflated state.
        if (isNoteCreated) {
            actionNext.setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next:
                openNoteUploadSettings();
                return true;
            case android.R.id.home:
                // Back is forwarded to the activity so its event logging and keyboard hiding run.
                noteActivity.onBackPressed();
                return false;
            default:
                return false;
        }
    }

    private void initNoteTextView() {
        noteCharacterCountText = view.findViewById(R.id.note_character_count);
        noteTextView = view.findViewById(R.id.note_text);
        noteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // getResources needs the fragment to be attached, so counts are skipped while it
                // is not added.
                if (isAdded()) {
                    updateNoteCharacterCount(charSequence.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    setNoteCreated(true);
                } else {
                    setNoteCreated(false);
                }
            }
        });
        isNoteCreated = false;
        // The count is shown once up front, since the watcher only fires on later edits.
        updateNoteCharacterCount(noteTextView.getText().length());
        noteTextView.requestFocus();
        noteActivity.showKeyboard(view);
    }

    private void updateNoteCharacterCount(int noteCharacterCount) {
        // Shows the current length, a slash and the limit from resources; for example, 12 typed
        // characters shows 12 followed by the limit.
        noteCharacterCountText.setText(noteCharacterCount + "/" + getResources().getInteger(R.integer.note_characters_limit));
    }

    public void setNoteCreated(Boolean isNoteCreated) {
        // The menu is rebuilt only when the empty state flips.
        if (this.isNoteCreated != isNoteCreated) {
            this.isNoteCreated = isNoteCreated;
            noteActivity.invalidateOptionsMenu();
        }
    }

    public void openNoteUploadSettings() {
        AnalyticsHelper.sendEventToTracker(noteActivity.getTracker(), noteActivity.getTrackerCategory(), "Edit note action");
        String noteText = noteTextView.getText().toString();
        // Empty text only logs the event and stays on this step.
        if (!noteText.isEmpty()) {
            noteActivity.openNoteUploadSettings(noteText);
        }
    }
}
