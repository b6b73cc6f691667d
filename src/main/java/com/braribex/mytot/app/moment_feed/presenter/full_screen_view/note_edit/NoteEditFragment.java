/*
 * Lets the user edit the text of an existing note and save it to the server. The child and note
 * arrive as fragment arguments, and the host activity must implement FullScreenMediaFeedListener.
 * A text watcher keeps the character counter and the isNoteChanged flag current. Each change of
 * the flag invalidates the options menu, so onPrepareOptionsMenu re-runs and decides whether the
 * apply button is enabled. Applying writes the text into the note model, sends it through
 * MediaInteractor, and on success reports the edited note to the activity and goes back.
 */
package com.braribex.mytot.app.moment_feed.presenter.full_screen_view.note_edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.presenter.full_screen_view.FullScreenMediaFeedListener;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.media.NoteModel;

/**
 * Shows a note editor with a counter, a close button and an apply button that saves through
 * MediaInteractor.
 */
public class NoteEditFragment extends Fragment {

    private View view;
    private ChildModel childModel;
    private NoteModel currentNoteModel;
    /**
     * True once the text has been turned non-empty by typing. It drives whether the apply action
     * is enabled.
     */
    private boolean isNoteChanged;

    private TextView noteCharacterCountText;
    private EditText noteTextView;
    private Toolbar toolbar;

    private MediaInteractor mediaInteractor;
    private FullScreenMediaFeedListener fullScreenMediaFeedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_edit_note, container, false);

        // The cast throws ClassCastException when the hosting activity does not implement
        // FullScreenMediaFeedListener.
        fullScreenMediaFeedListener = (FullScreenMediaFeedListener) getActivity();
        mediaInteractor = new MediaInteractor(getContext());

        // Both arguments must be present. A missing bundle makes getArguments() null and this call
        // fail, and a missing note makes initNoteTextView fail when it reads the note text.
        childModel = (ChildModel) getArguments().getSerializable("child_key");
        currentNoteModel = (NoteModel) getArguments().getSerializable("current_media_key");

        // The toolbar is set up before the text view because initToolbar requests the options
        // menu, which onPrepareOptionsMenu fills using the isNoteChanged state.
        initToolbar();
        initNoteTextView();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.edit_note_toolbar, menu);

        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem changeNoteButton = menu.findItem(R.id.action_apply);

        // The apply item only gets enabled and given its icon after a real edit has left the text
        // non-empty. Typing "a" into an empty note sets the flag, invalidates the menu and passes
        // both checks.
        if (isNoteChanged && !noteTextView.getText().toString().isEmpty()) {
            changeNoteButton.setEnabled(true);
            changeNoteButton.setIcon(R.drawable.ic_done_black_36dp);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The navigation icon, replaced with a close icon, leaves without saving. It falls through
        // to return false so the event is not marked as handled here.
        if (itemId == android.R.id.home) {
            returnToFullScreenMomentFeed();
        } else if (itemId == R.id.action_apply) {
            editNote();
            return true;
        }

        return false;
    }


    private void initToolbar() {

        toolbar = view.findViewById(R.id.toolbar_menu);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.edit_note_toolbar_title);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    private void initNoteTextView() {

        noteCharacterCountText = view.findViewById(R.id.note_character_count);

        noteTextView = view.findViewById(R.id.note_text);
        // The starting text is set before the watcher is added, so loading the note neither marks
        // it changed nor enables apply.
        noteTextView.setText(currentNoteModel.getNoteText());
        updateNoteCharacterCount(noteTextView.getText().length());

        noteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This guards against callbacks arriving after the fragment is detached, where
                // getResources() in the counter would throw.
                if (isAdded()) {
                    updateNoteCharacterCount(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty result counts as a change, even text identical to the original,
                // and clearing the field resets the flag.
                if (!s.toString().isEmpty()) {
                    setNoteChanged(true);
                } else {
                    setNoteChanged(false);
                }
            }
        });

        noteTextView.requestFocus();
        showKeyboard();
    }


    private void updateNoteCharacterCount(int charactersNumber) {
        // Produces "count/limit", for example 12 typed characters show as "12/" followed by the
        // configured note limit.
        noteCharacterCountText.setText(charactersNumber + "/" +
                getResources().getInteger(R.integer.note_characters_limit));
    }


    public void setNoteChanged(Boolean noteChanged) {
        // The menu is only invalidated when the value actually flips, not on every keystroke.
        if (isNoteChanged != noteChanged) {
            isNoteChanged = noteChanged;
            getActivity().invalidateOptionsMenu();
        }
    }


    private void editNote() {
        // The shared note model is changed in place before the request, so the same object is what
        // the success callback hands to the activity.
        currentNoteModel.setNoteText(noteTextView.getText().toString());
        editNoteRequest(currentNoteModel);
    }


    private void editNoteRequest(NoteModel currentNoteModel) {

        // The progress dialog is shown for the whole request and dismissed in both callbacks.
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(),
                getString(R.string.note_modification_progress_dialog), false);
        progressDialog.show();

        mediaInteractor.editNoteText(currentNoteModel, childModel.getMediaServerUrl(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.note_successfully_edited_text), Toast.LENGTH_LONG).show();
                // This passes the fragment field, the same object edited in editNote, so the
                // activity receives the note with its new text.
                fullScreenMediaFeedListener.onNoteEdit(NoteEditFragment.this.currentNoteModel);
                returnToFullScreenMomentFeed();
            }

            @Override
            public void onFailure(VolleyError error) {
                progressDialog.dismiss();
            }
        });
    }


    public void returnToFullScreenMomentFeed() {
        hideKeyboard();
        // The keyboard is hidden first because going back removes the focused view that its window
        // token comes from.
        getActivity().onBackPressed();
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This forces the soft keyboard open after the note field has requested focus in
        // initNoteTextView.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }
}
