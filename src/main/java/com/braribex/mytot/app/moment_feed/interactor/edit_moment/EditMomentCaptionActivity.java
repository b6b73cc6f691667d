/*
 * Screen for changing the caption of one moment. It reads the moment from the launching intent,
 * fills the edit field with the current caption, and enables the apply action only after the user
 * leaves non-empty text. Apply sends the new caption through the moment interactor. On success the
 * moment's caption is updated locally and the moment goes back to the caller with the data-changed
 * result code; on failure only the progress dialog closes and the screen stays open.
 */
package com.braribex.mytot.app.moment_feed.interactor.edit_moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.helper.Constants;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class EditMomentCaptionActivity extends AppCompatActivity {
    private Tracker mTracker;
    private String trackerCategory = "Edit moment caption screen";
    private MomentInteractor momentInteractor;
    private EditText captionEditText;
    /**
     * True when the field holds non-empty text after the initial fill; decides whether the apply
     * action is enabled.
     */
    private boolean isCaptionChanged;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private MyTotApp myTotApp;
    private ChildModel child;
    private MomentModel curMoment;
    private int momentFeedItemPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_moment_caption);
        myTotApp = (MyTotApp) getApplication();
        mTracker = myTotApp.getDefaultTracker();
        momentInteractor = new MomentInteractor(this);
        toolbar = findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.edit_caption_toolbar_title);
        child = (ChildModel) getIntent().getSerializableExtra("child_key");
        // Must be present, because initCaptionEditText reads its caption right away.
        curMoment = (MomentModel) getIntent().getSerializableExtra("current_moment_key");
        initCaptionEditText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_moment_caption_toolbar, menu);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_30dp);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem actionApply = menu.findItem(R.id.action_apply);
        // The apply item is only ever enabled here, never disabled. invalidateOptionsMenu rebuilds
        // the menu from its resource, so the item falls back to its inflated state whenever the
        // text is empty or unchanged.
        if (isCaptionChanged && !captionEditText.getText().toString().isEmpty()) {
            actionApply.setEnabled(true);
            actionApply.setIcon(R.drawable.ic_done_black_36dp);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply:
                editCaptionRequest();
                return false;
            case android.R.id.home:
                onBackPressed();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initCaptionEditText() {
        captionEditText = findViewById(R.id.caption_text);
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    setCaptionChanged(true);
                } else {
                    setCaptionChanged(false);
                }
            }
        });
        // Setting the text fires the watcher, which marks the caption as changed whenever it is
        // non-empty. The next line clears that flag, so the preloaded caption alone never enables
        // apply: a caption of "First steps" sets the flag to true, and it is then reset to false.
        captionEditText.setText(curMoment.getCaption());
        isCaptionChanged = false;
        captionEditText.requestFocus();
        showKeyboard(captionEditText);
    }

    /**
     * Invalidates the menu only when the flag actually flips, so typing many characters causes one
     * rebuild rather than one per keystroke. Any non-empty edit counts as a change, even one that
     * restores the original text.
     */
    private void setCaptionChanged(Boolean isChanged) {
        if (isCaptionChanged != isChanged) {
            isCaptionChanged = isChanged;
            invalidateOptionsMenu();
        }
    }

    public void editCaptionRequest() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit moment caption request");
        final AppProgressDialog progressDialog = new AppProgressDialog(EditMomentCaptionActivity.this, getString(R.string.moment_modification_progress_dialog), false);
        progressDialog.show();
        // The text is captured once before the request, so the same value is both sent and, on
        // success, stored on the moment.
        final String newCaption = captionEditText.getText().toString();
        momentInteractor.editCaption(curMoment.getId(), newCaption, new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit moment caption successful");
                progressDialog.dismiss();
                Toast.makeText(EditMomentCaptionActivity.this, getString(R.string.moment_successfully_edited_text), Toast.LENGTH_SHORT).show();
                // Updating the local model lets returnToMainScreen hand back the new caption
                // without reloading the moment.
                curMoment.setCaption(newCaption);
                returnToMainScreen();
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Edit moment caption fail");
                // Only the dialog is closed; the edited text stays in the field.
                progressDialog.dismiss();
            }
        });
    }

    public void returnToMainScreen() {
        Intent returnIntent = new Intent();
        // The edited moment goes back under the same key it arrived with.
        returnIntent.putExtra("current_moment_key", curMoment);
        setResult(Constants.MOMENT_FEED_DATA_CHANGED, returnIntent);
        finish();
    }

    public void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with forced show, using the view's window token; because this
        // is a toggle, calling it while the keyboard is already up hides it.
        keyboard.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }
}
