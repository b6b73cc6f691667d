/*
 * Extends the shared feed view holder for finished milestones by adding a date line. onBind first
 * lets the base holder fill the profile, name and settings button, then sets the date text from
 * the moment.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter.finished_milestone_item;

import android.view.View;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedAdapter;
import com.braribex.mytot.app.child_milestone_feed.adapter.ChildMilestoneFeedViewHolder;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.utils.Profile;

public class FinishedChildMilestoneViewHolder extends ChildMilestoneFeedViewHolder {

    public TextView milestoneDateRangeText;

    public FinishedChildMilestoneViewHolder(View view, final ChildMilestoneFeedAdapter adapter) {
        super(view, adapter);

        milestoneDateRangeText = view.findViewById(R.id.milestone_date);
    }

    public void onBind(MomentModel moment,
                       Profile profile,
                       String milestoneName,
                       boolean showSettingsButton) {
        super.onBind(profile, milestoneName, showSettingsButton);
        // The adapter's moment date converter turns the whole moment into the displayed string.
        milestoneDateRangeText.setText(adapter.getMomentDateConverter().convertToString(moment));
    }
}
