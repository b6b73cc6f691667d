/*
 * Lets the user choose how picked gallery media is grouped and who may see it, then starts the
 * upload through the hosting GalleryActivity. Two caption options switch between a caption input
 * panel and a by-date helper panel, and the privacy group's checked button is mapped to a
 * PrivacyAccess. On create, the caption option first creates a moment on the server through
 * MomentInteractor and uploads into the returned id, while any other choice uploads with a null
 * moment id. Every listener reads fields set in onCreateView, so the init calls run only after the
 * layout, galleryActivity and mTracker are in place.
 */
package com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.upload_settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.custom_view.dialog.AppProgressDialog;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MomentPrivacyRadioGroup;
import com.braribex.mytot.interactor.web.MomentInteractor;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.utils.MomentType;
import com.braribex.mytot.model.utils.PrivacyAccess;
import com.braribex.mytot.services.analytics.AnalyticsHelper;

public class GalleryUploadSettingsFragment extends Fragment {

    /**
     * Root of the inflated layout; each init method finds its views through it.
     */
    private View view;
    private Tracker mTracker;
    private GalleryActivity galleryActivity;
    private MyTotApp myTotApp;
    private MomentInteractor momentInteractor;

    //SCREEN COMPONENTS
    private String trackerCategory = "Gallery upload settings";
    private Toolbar toolbar;
    private RadioGroup momentCaptionRadioGroup, momentPrivacyRadioGroup;
    private RelativeLayout inputMomentCaptionPanel, momentByDateHelperPanel;
    private EditText momentCaptionInputText;
    private Button createMomentButton;
    private TextView captionCharacterCountText;
    /**
     * Latched on the first create tap and cleared when moment creation fails, so the button acts
     * once per fragment instance unless a creation fails.
     */
    private boolean isCreateMomentBtnClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery_upload_settings, container, false);

        // The host must be a GalleryActivity, because keyboard hiding, the current child and the
        // upload all go through it; any other activity fails this cast.
        this.galleryActivity = (GalleryActivity) getActivity();
        this.myTotApp = (MyTotApp) galleryActivity.getApplication();
        this.mTracker = myTotApp.getDefaultTracker();
        this.momentInteractor = new MomentInteractor(galleryActivity);

        toolbar = view.findViewById(R.id.toolbar_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before leaving so it is not left open over the previous
                // screen.
                galleryActivity.hideKeyboard(v);
                getActivity().onBackPressed();
            }
        });

        // initCreateMomentBtn runs before initMomentPrivacyButtons because the privacy listener
        // touches createMomentButton; the create listener reads the privacy group only on click,
        // so it can be set afterwards.
        initMomentCaptionPanel();
        initMomentCaptionButtons();
        initCreateMomentBtn();
        initMomentPrivacyButtons();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's own toolbar is hidden here, since this screen shows its own toolbar with
        // a back arrow.
        super.onActivityCreated(savedInstanceState);
        ((GalleryActivity) getActivity()).hideToolbar();
    }

    //INIT SCREEN COMPONENTS
    private void initMomentCaptionPanel() {
        inputMomentCaptionPanel = view.findViewById(R.id.input_moment_caption_panel);
        captionCharacterCountText = view.findViewById(R.id.moment_caption_character_count);
        momentCaptionInputText = view.findViewById(R.id.moment_caption_edit_text);
        // While a finger is down in the caption field, the parent is told not to intercept, so the
        // field can scroll its own text instead of the enclosing layout stealing the gesture.
        momentCaptionInputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.moment_caption_edit_text) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer index bits so ACTION_UP matches for any
                    // pointer; on release the parent may intercept again.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the EditText's normal handling, such as
                // cursor placement and focus.
                return false;
            }
        });
        momentCaptionInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // updateCaptionCharacterCount calls getResources(), which throws when the fragment
                // is not attached, so counts are only updated while added.
                if (isAdded()) {
                    updateCaptionCharacterCount(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the count for text already in the field; for example, with a limit resource of 200
        // and 12 characters present, the label reads 12/200.
        updateCaptionCharacterCount(momentCaptionInputText.getText().length());

        momentByDateHelperPanel = view.findViewById(R.id.moment_by_date_helper_panel);

        // The caption panel is the starting state, so an analytics event for that option is sent
        // once on every view creation.
        enableInputCaptionPanel();
    }

    private void initMomentCaptionButtons() {
        momentCaptionRadioGroup = view.findViewById(R.id.moment_caption_radio_group);

        RadioButton momentWithCaptionBtn = view.findViewById(R.id.moment_with_caption_btn);
        momentWithCaptionBtn.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableInputCaptionPanel();
            }
        });
        RadioButton momentByDateBtn = view.findViewById(R.id.moment_by_date_btn);
        momentByDateBtn.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption panel is about to be hidden, so its keyboard is closed first.
                galleryActivity.hideKeyboard(v);
                enableMomentByDateHelper();
            }
        });
    }

    private void initCreateMomentBtn() {
        createMomentButton = view.findViewById(R.id.create_moment_btn);
        createMomentButton.setOnClickListener(new RadioButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores further taps while a create or upload is already under way.
                if (!isCreateMomentBtnClicked) {
                    // The checked privacy button id is turned into a PrivacyAccess before
                    // branching, so both paths upload with the same privacy.
                    PrivacyAccess momentPrivacy = MomentPrivacyRadioGroup.getMomentPrivacy(momentPrivacyRadioGroup.getCheckedRadioButtonId());
                    // The caption option creates a moment first and uploads into it; any other
                    // selection uploads straight away with no moment id.
                    if (isCreateNewMoment(momentCaptionRadioGroup.getCheckedRadioButtonId())) {
                        createMomentRequest(momentPrivacy);
                    } else {
                        uploadMedia(null, momentPrivacy);
                    }
                    // Set after the request starts; createMomentRequest returns before its server
                    // callback, so a later failure can still clear it, while the direct upload
                    // path never clears it.
                    isCreateMomentBtnClicked = true;
                }
            }
        });
    }

    private void initMomentPrivacyButtons() {
        momentPrivacyRadioGroup = view.findViewById(R.id.moment_privacy_radio_group);
        momentPrivacyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Change privacy");
                // Any privacy change makes the create button usable if it was disabled.
                if (!createMomentButton.isEnabled()) {
                    createMomentButton.setEnabled(true);
                }
            }
        });
    }

    //MAIN METHODS
    private void updateCaptionCharacterCount(int characterCount) {
        // Builds the label as current count, a slash, then the limit read from the
        // caption_characters_limit integer resource.
        captionCharacterCountText.setText(characterCount + "/" + getResources().getInteger(R.integer.caption_characters_limit));
    }

    private void enableInputCaptionPanel() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "by one moment");
        inputMomentCaptionPanel.setVisibility(View.VISIBLE);
        momentByDateHelperPanel.setVisibility(View.GONE);
    }

    private void enableMomentByDateHelper() {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "by date");
        inputMomentCaptionPanel.setVisibility(View.GONE);
        momentByDateHelperPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a FILE moment with the typed caption for the activity's current child, showing a
     * progress dialog until the server answers, then uploads the media into the new moment.
     */
    public void createMomentRequest(final PrivacyAccess privacyAccess) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create moment request");
        final AppProgressDialog progressDialog = new AppProgressDialog(getActivity(), getString(R.string.moment_creation_progress_dialog), false);
        progressDialog.show();

        momentInteractor.createMoment(MomentType.FILE, momentCaptionInputText.getText().toString(), galleryActivity.getCurrentChild().getId(), new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create moment successful");
                progressDialog.dismiss();
                MomentModel momentModel = (MomentModel) result;
                // The server result is cast to MomentModel and its id passed on; the create latch
                // stays set because the upload follows.
                uploadMedia(momentModel.getId(), privacyAccess);
            }

            @Override
            public void onFailure(VolleyError error) {
                AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Create moment fail");
                // After a failure the dialog closes and the create button acts again.
                progressDialog.dismiss();
                isCreateMomentBtnClicked = false;
            }
        });
    }

    /**
     * A null momentId is passed when no moment was created here, as on the by-date path; the
     * activity performs the actual upload.
     */
    public void uploadMedia(Integer momentId, PrivacyAccess privacyAccess) {
        AnalyticsHelper.sendEventToTracker(mTracker, trackerCategory, "Upload media click");
        galleryActivity.uploadMedia(momentId, privacyAccess);
    }

    /**
     * Offers to open the storage screen when space runs out; the positive button hands over to
     * galleryActivity.openStorageScreen.
     */
    public void showInsufficientStorageDialog() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(galleryActivity);
        materialAlertDialogBuilder.setTitle(R.string.insufficient_storage_dialog_title);
        materialAlertDialogBuilder.setMessage(R.string.insufficient_storage_dialog_message);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_circle_notification_yellow_36dp);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.insufficient_storage_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                galleryActivity.openStorageScreen();
            }
        });
        AlertDialog dialog = materialAlertDialogBuilder.create();
        // Touching outside just closes the dialog without opening the storage screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private boolean isCreateNewMoment(int checkedId) {
        // Only the caption button counts; any other id, including -1 when no button is checked,
        // leads to an upload without a new moment.
        return checkedId == R.id.moment_with_caption_btn;
    }
}
