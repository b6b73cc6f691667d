/*
 * Builds the screen where a note's date, time and privacy are chosen before the note is created.
 * onCreateView inflates the layout and wires each control. The date and time fields open picker
 * dialogs seeded from the stored LocalDate and LocalTime, and the update methods keep each field's
 * text and stored value in step. On apply, the two field texts are joined, parsed back into a
 * DateTime and passed with the chosen privacy to the hosting NoteActivity's createNote. The host
 * activity must be a NoteActivity, because it is cast directly.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.note;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MomentPrivacyRadioGroup;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class NoteUploadSettingsFragment extends Fragment {
    private NoteActivity noteActivity;

    private Toolbar toolbar;

    private View view;
    private EditText momentDateEditText;
    private EditText momentTimeEditText;

    private LocalDate momentCreationDate;
    private LocalTime momentCreationTime;

    private Button applyButton;
    private RadioGroup momentPrivacyRadioGroup;

    private Tracker mTracker;
    private String trackerCategory = "Phone gallery full screen";

    /**
     * Set by the first apply click and cleared only by resetApplyBtn, so createNote runs at most
     * once per reset.
     */
    private boolean isApplyBtnClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_note_upload_settings, container, false);
        // A host that is not a NoteActivity fails here with a ClassCastException.
        noteActivity = (NoteActivity) getActivity();

        initMomentCreationDateField();
        initMomentCreationTimeField();
        // initApplyBtn runs before initMomentPrivacyButtons, so applyButton is already assigned
        // when the privacy listener reads it.
        initApplyBtn();
        initMomentPrivacyButtons();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is fetched before setHasOptionsMenu, so it is non-null when
        // onCreateOptionsMenu sets its navigation icon.
        toolbar = ((NoteActivity) getActivity()).getToolbar();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's back arrow behaves like the system back button by delegating to
                // the activity.
                noteActivity.onBackPressed();
                return false;
        }

        return false;
    }

    private void initMomentCreationDateField() {
        momentDateEditText = view.findViewById(R.id.input_moment_date);

        DatePickerDialog.OnDateSetListener momentDatePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based and Joda months are 1-based, so month 0 (January)
                // becomes 1 here.
                updateMomentDateField(new LocalDate(year, month + 1, day));
            }
        };


        momentDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendEventToTracker(noteActivity.getTracker(), noteActivity.getTrackerCategory(), "Change note date");

                // The stored 1-based month is turned back into the picker's 0-based month, so the
                // dialog opens on the last chosen date.
                new DatePickerDialog(noteActivity, R.style.BirthdayDatePickerDialogTheme, momentDatePickerListener, momentCreationDate.getYear(), momentCreationDate.getMonthOfYear() - 1, momentCreationDate.getDayOfMonth()).show();
            }
        });

        // Seeding with today's date means momentCreationDate is never null when the picker dialog
        // reads it.
        updateMomentDateField(new LocalDate());
    }

    private void initMomentCreationTimeField() {
        momentTimeEditText = view.findViewById(R.id.input_moment_time);

        TimePickerDialog.OnTimeSetListener momentTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateMomentTimeField(new LocalTime(hourOfDay, minute));
            }
        };

        momentTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendEventToTracker(noteActivity.getTracker(), noteActivity.getTrackerCategory(), "Change note time");

                // The last argument makes the dialog use 12- or 24-hour mode to match the device
                // setting.
                new TimePickerDialog(noteActivity, momentTimePickerListener, momentCreationTime.getHourOfDay(), momentCreationTime.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        // Seeding with the current time keeps momentCreationTime non-null for the dialog.
        updateMomentTimeField(new LocalTime());
    }

    private void initApplyBtn() {
        applyButton = view.findViewById(R.id.apply_btn);
        applyButton.setText(getString(R.string.create_moment_text_btn));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first click creates a note. The flag is reset when the upload fails, so
                // later clicks do nothing unless it failed.
                if(!isApplyBtnClicked) {
                    // The time is read from the field texts at click time, so it reflects the
                    // latest picker choice.
                    noteActivity.createNote(getMomentCreationTime(), getMomentPrivacyAccess());
                }
                isApplyBtnClicked = true;
            }
        });
        applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the apply button create the note again, after its upload failed.
     */
    public void resetApplyBtn() {
        isApplyBtnClicked = false;
    }

    private void initMomentPrivacyButtons() {
        momentPrivacyRadioGroup = view.findViewById(R.id.moment_privacy_radio_group);
        momentPrivacyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                AnalyticsHelper.sendEventToTracker(noteActivity.getTracker(), noteActivity.getTrackerCategory(), "Change note privacy");
                // Any privacy change enables the apply button; otherwise its enabled state comes
                // from the layout.
                if (!applyButton.isEnabled())
                    applyButton.setEnabled(true);
            }
        });
    }

    //getters

    private PrivacyAccess getMomentPrivacyAccess() {return MomentPrivacyRadioGroup.getMomentPrivacy(momentPrivacyRadioGroup.getCheckedRadioButtonId());}

    /**
     * Parsing succeeds only if the datetime format equals the date format, a space, then the time
     * format; otherwise DateTime.parse throws IllegalArgumentException. The result can only be as
     * precise as the displayed text.
     */
    private DateTime getMomentCreationTime() {return DateTime.parse(momentDateEditText.getText().toString() + " " + momentTimeEditText.getText().toString(), DateTimeFormat.forPattern(getString(R.string.moment_note_datetime_format)));}

    //setters

    private void updateMomentDateField(LocalDate momentCreationDate)
    {
        // The text is written before the field is stored, and both always change together so the
        // display and the picker seed agree.
        momentDateEditText.setText(momentCreationDate.toString(getString(R.string.moment_note_date_format)));
        this.momentCreationDate = momentCreationDate;
    }

    private void updateMomentTimeField(LocalTime momentCreationTime)
    {
        // Same pairing as for the date: the formatted text and the stored LocalTime are updated in
        // one step.
        momentTimeEditText.setText(momentCreationTime.toString(getString(R.string.moment_note_time_format)));
        this.momentCreationTime = momentCreationTime;
    }
}
