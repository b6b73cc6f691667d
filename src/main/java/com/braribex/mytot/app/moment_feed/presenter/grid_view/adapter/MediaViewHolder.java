/*
 * Shared view-holder logic for media cells in the grid feed: it finds the comment icon, comment
 * count and privacy icon in the cell layout and fills them from a media model. Subclasses call
 * initMediaInfo while binding, which updates the comment panel and then the privacy icon. Clicks
 * go to the adapter's click listener.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.custom_view.dialog.privacy_chooser.MediaPrivacyItem;
import com.braribex.mytot.model.media.MediaModel;

import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class MediaViewHolder extends FlexibleViewHolder {

    public ImageView commentIcon;
    public TextView commentText;
    public ImageView privacyIcon;

    public GridMediaFeedAdapter adapter;

    public MediaViewHolder(View view, GridMediaFeedAdapter adapter) {
        super(view, adapter);

        this.adapter = adapter;

        this.commentIcon = view.findViewById(R.id.comment_icon);
        this.commentText = view.findViewById(R.id.comment_text);
        this.privacyIcon = view.findViewById(R.id.privacy_icon);
    }

    protected void initMediaInfo(MediaModel mediaModel) {
        updateCommentPanel(mediaModel);
        updatePrivacyIcon(mediaModel);
    }

    private void updateCommentPanel(MediaModel mediaModel) {
        int commentsCount = mediaModel.getCommentsCount();
        // A positive count gets the main-color icon; zero or any lower value gets the grey one,
        // and the number is shown as is, so 0 gives the grey icon and the text "0".
        if (commentsCount > 0) {
            commentIcon.setImageResource(R.drawable.ic_comments_main_color_24dp);
        } else {
            commentIcon.setImageResource(R.drawable.ic_comments_grey_24dp);
        }
        commentText.setText(String.valueOf(commentsCount));
    }

    public void updatePrivacyIcon(MediaModel mediaModel) {
        if (adapter.isFeedInAdminMode()) {
            privacyIcon.setVisibility(View.VISIBLE);
            // The adapter's map turns the model's privacy access value into the item whose icon is
            // drawn.
            MediaPrivacyItem mediaPrivacyItem = adapter.getMediaPrivacyItemHashMap().get(mediaModel.getPrivacyAccess());
            privacyIcon.setImageResource(mediaPrivacyItem.getIconId());
        } else {
            // GONE rather than INVISIBLE, so outside admin mode the icon takes no space in the
            // layout.
            privacyIcon.setVisibility(View.GONE);
        }
    }

    protected void onMediaClick(MediaModel mediaModel) {
        adapter.getGridFeedClickListener().onMediaClick(mediaModel);
    }

}
