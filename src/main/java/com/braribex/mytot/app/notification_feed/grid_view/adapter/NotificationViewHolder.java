/*
 * Holds the shared views of a notification feed row and fills them in onBind from values that the
 * row item passes in. onBind takes a NotificationFeedAdapter rather than a plain FlexibleAdapter,
 * because it needs the adapter's media interactor to load the avatar and its formatter for the
 * date. The isOld flag only chooses the row background.
 */
package com.braribex.mytot.app.notification_feed.grid_view.adapter;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.utils.Profile;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.joda.time.DateTime;

public class NotificationViewHolder extends FlexibleViewHolder {
    public LinearLayout rootLayout;
    public CircularImageView notificationCreatorAvatar;
    public TextView notificationCreatorName;
    public TextView notificationText;
    public TextView notificationSecondaryText;
    public TextView notificationDate;

    public NotificationViewHolder(View view, FlexibleAdapter adapter) {
        // Uses the two-argument FlexibleViewHolder constructor, so these rows are not sticky
        // headers.
        super(view, adapter);

        rootLayout = view.findViewById(R.id.root_layout);

        notificationCreatorAvatar = view.findViewById(R.id.notification_creator_profile_image);
        notificationCreatorName = view.findViewById(R.id.notification_creator_name);
        notificationText = view.findViewById(R.id.notification_text);
        notificationSecondaryText = view.findViewById(R.id.notification_secondary_text);
        notificationDate = view.findViewById(R.id.notification_date);
    }

    /**
     * creatorProfile must not be null, because its name is read directly. A null secondText or
     * lowestText hides the matching view.
     */
    public void onBind(NotificationFeedAdapter adapter, boolean isOld, Profile creatorProfile,
                          String creatorNameSuffix, String secondText, String lowestText, DateTime createdDatetime) {
        // Both branches set a background because holders are recycled. A holder last bound to an
        // old item must be reset when it is bound to a new one.
        if(isOld) {
            rootLayout.setBackgroundResource(R.drawable.border_old_notification_item);
        }
        else {
            rootLayout.setBackgroundResource(R.drawable.border_new_notification_item);
        }

        adapter.getMediaInteractor().getAvatarImage(creatorProfile, notificationCreatorAvatar);

        // A null or empty name takes the else branch, which also drops the suffix.
        String creatorName = creatorProfile.getName();
        if(creatorName != null && !creatorName.isEmpty()) {
            String notificationCreatorNameStr = creatorName;
            if(creatorNameSuffix != null) {
                notificationCreatorNameStr += " " + creatorNameSuffix;
            }
            SpannableStringBuilder notificationCreatorNameBuilder = new SpannableStringBuilder(notificationCreatorNameStr);
            // Only the name part is bold. For example, name "Parent" with suffix "wrote" gives
            // "Parent wrote", bold over characters 0 to 6. The exclusive ends keep text inserted
            // at the span edges from turning bold.
            notificationCreatorNameBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, creatorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationCreatorName.setText(notificationCreatorNameBuilder);
        }
        else {
            // The text is set even with no name, so a recycled holder never keeps the previous
            // row's name.
            notificationCreatorName.setText(" ");
        }

        // Visibility is set in both branches so recycled rows do not keep a previous state. An
        // empty string still shows the view, just blank.
        if(secondText != null) {
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(secondText);
        }
        else {
            notificationText.setVisibility(View.GONE);
        }

        // The lowest line follows the same rule as the text above: null hides it, anything else
        // shows it.
        if(lowestText != null) {
            notificationSecondaryText.setVisibility(View.VISIBLE);
            notificationSecondaryText.setText(lowestText);
        }
        else {
            notificationSecondaryText.setVisibility(View.GONE);
        }

        // The creation time is printed with the adapter's shared formatter, whose pattern comes
        // from a string resource.
        notificationDate.setText(adapter.getNotificationDateTimeFormatter().print(createdDatetime));
    }
}
