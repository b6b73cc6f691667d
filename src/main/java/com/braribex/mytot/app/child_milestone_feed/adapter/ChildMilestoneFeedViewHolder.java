/*
 * View holder shared by milestone feed rows. It finds the common views once, routes the settings
 * button to the adapter's popup menu, and fills in the avatar, name and milestone title in onBind.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.Profile;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.viewholders.FlexibleViewHolder;

public class ChildMilestoneFeedViewHolder extends FlexibleViewHolder {

    public ChildMilestoneFeedAdapter adapter;

    public CardView rootLayout;
    public CircularImageView childAvatar;
    public TextView childNameText;
    public Button settingsButton;
    public TextView childMilestoneNameText;

    public ChildMilestoneFeedViewHolder(View view, ChildMilestoneFeedAdapter adapter) {
        super(view, adapter);
        this.adapter = adapter;

        rootLayout = view.findViewById(R.id.root_layout);
        childAvatar = view.findViewById(R.id.child_profile_image);
        childNameText = view.findViewById(R.id.child_name);

        settingsButton = view.findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Looks up the row at click time through getAdapterPosition, so a recycled holder
                // acts on the item it currently shows. That item must be a ChildMilestoneFeedItem,
                // or the cast fails.
                adapter.showPopupMenu(v, (ChildMilestoneFeedItem) adapter.getItem(getAdapterPosition()));
            }
        });

        childMilestoneNameText = view.findViewById(R.id.child_milestone_name_text);
    }

    public void onBind(Profile childProfile, String childMilestoneName, boolean showSettingsButton) {
        adapter.getMediaInteractor().getAvatarImage(childProfile, childAvatar);
        childNameText.setText(childProfile.getName());
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the button is hidden.
        settingsButton.setVisibility(showSettingsButton ? View.VISIBLE : View.INVISIBLE);
        childMilestoneNameText.setText(childMilestoneName);
    }

}
