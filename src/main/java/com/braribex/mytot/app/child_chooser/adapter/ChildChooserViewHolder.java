/*
 * Shared holder for own and other child rows. It looks up every view once, binds a ChildModel
 * through updateChildInfoPanel, and turns taps into calls on the adapter. A row tap goes to the
 * adapter's listener with the position, and the settings button opens the adapter's popup for the
 * item's model.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.model.ChildModel;

import eu.davidea.viewholders.FlexibleViewHolder;

import org.joda.time.DateTime;

public class ChildChooserViewHolder extends FlexibleViewHolder {

    public ImageView profileImage;

    public TextView nameText;
    public TextView birthdayText;
    public TextView ageText;

    public RelativeLayout mediaCountInfoPanel;
    public TextView photoCountText;
    public TextView videoCountText;
    public TextView noteCountText;

    public Button settingsButton;
    public ChildChooserAdapter adapter;

    public ChildChooserViewHolder(View view, final ChildChooserAdapter adapter) {
        super(view, adapter);
        this.adapter = adapter;

        profileImage = view.findViewById(R.id.profile_image);

        nameText = view.findViewById(R.id.name);
        birthdayText = view.findViewById(R.id.birthday);
        ageText = view.findViewById(R.id.age);

        mediaCountInfoPanel = view.findViewById(R.id.media_count_info_panel);
        photoCountText = view.findViewById(R.id.photo_count_text);
        videoCountText = view.findViewById(R.id.video_count_text);
        noteCountText = view.findViewById(R.id.note_count_text);

        settingsButton = view.findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button is only shown for own children
                OwnChildChooserItem item = (OwnChildChooserItem) adapter.getItem(getAdapterPosition());
                adapter.showPopupMenu(v, item.getChild());
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, so the listener gets no model and must resolve the
                // item from the position.
                adapter.getChildChooserClickListener().onChildClick(getAdapterPosition());
            }
        });
    }

    public void updateChildInfoPanel(ChildModel child, boolean isOwnChild) {
        nameText.setText(child.getName());
        // The birthday pattern comes from a string resource and is applied through the birthday's
        // toString(pattern).
        String birthdayDate = child.getBirthday().toString(adapter.getContext().getString(R.string.child_birthday_date_format));
        birthdayText.setText(birthdayDate);
        // Age is measured against the current time at each bind, so a row shown across a birthday
        // keeps its old age until it is rebound.
        String ageFullString = ChildAgeConverter.dateToProfileChildAge(adapter.getContext(), child.getBirthday(), new DateTime());
        ageText.setText(ageFullString);
        adapter.getMediaInteractor().getAvatarImage(child, profileImage);
        updateMediaCountPanel(child, isOwnChild);
        // INVISIBLE keeps the button's space in the layout. The settings click handler's cast to
        // OwnChildChooserItem depends on this hiding the button for other rows.
        settingsButton.setVisibility(isOwnChild ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateMediaCountPanel(ChildModel child, boolean isOwnChild) {
        int mediaCountPanelVisibility = isOwnChild ? View.VISIBLE : View.INVISIBLE;
        if (isOwnChild) {
            mediaCountInfoPanel.setVisibility(mediaCountPanelVisibility);
            photoCountText.setText(String.valueOf(child.getPhotoCount()));
            videoCountText.setText(String.valueOf(child.getVideoCount()));
            noteCountText.setText(String.valueOf(child.getNoteCount()));
        } else {
            mediaCountInfoPanel.setVisibility(mediaCountPanelVisibility);
        }
    }

}
