/*
 * Fills a toolbar area with one child's avatar, name and current age. Only when the viewer is an
 * admin, it also shows photo, video and note counts and a fill-progress bar. The constructor finds
 * every view under rootView once and then calls update. Later calls to update with a changed model
 * refresh the same views in place. The progress bar's colour comes from comparing the percent with
 * two integer resource thresholds.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.ChildAgeConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildModel;

import org.joda.time.DateTime;

public class GridMediaFeedChildToolbarView {

    private Context context;
    private MediaInteractor mediaInteractor;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView ageText;
    private LinearLayout mediaInfoPanel;
    private TextView photoCountText;
    private TextView videoCountText;
    private TextView noteCountText;
    private ProgressBar fillingProgressBar;
    private TextView fillingProgressText;

    public GridMediaFeedChildToolbarView(Context context, View rootView, ChildModel childModel) {
        this.context = context;
        // Each toolbar instance makes its own MediaInteractor to load the avatar.
        this.mediaInteractor = new MediaInteractor(context);

        avatarImage = rootView.findViewById(R.id.child_avatar);
        nameText = rootView.findViewById(R.id.name);
        ageText = rootView.findViewById(R.id.age);
        mediaInfoPanel = rootView.findViewById(R.id.media_info_panel);
        photoCountText = rootView.findViewById(R.id.photo_count_text);
        videoCountText = rootView.findViewById(R.id.video_count_text);
        noteCountText = rootView.findViewById(R.id.note_count_text);
        fillingProgressBar = rootView.findViewById(R.id.filling_progress_bar);
        fillingProgressText = rootView.findViewById(R.id.filling_progress_text);

        update(childModel);
    }

    public void update(ChildModel childModel) {
        mediaInteractor.getAvatarImage(childModel, avatarImage);
        nameText.setText(childModel.getName());
        // The age is measured against the moment update runs, so it does not change by itself as
        // time passes. It only changes when update is called again.
        ageText.setText(ChildAgeConverter.dateToProfileChildAge(context, childModel.getBirthday(), new DateTime()));
        updateMediaInfo(childModel);
    }

    private void updateMediaInfo(ChildModel childModel) {
        // For a non-admin the whole panel is hidden. The counts and bar are not reset, so they
        // keep whatever an earlier admin update wrote.
        if (childModel.getAdmin()) {
            mediaInfoPanel.setVisibility(View.VISIBLE);
            photoCountText.setText(Integer.toString(childModel.getPhotoCount()));
            videoCountText.setText(Integer.toString(childModel.getVideoCount()));
            noteCountText.setText(Integer.toString(childModel.getNoteCount()));
            updateProgressBar(childModel.getMediaFillProgressPercent());
        } else {
            mediaInfoPanel.setVisibility(View.GONE);
        }
    }

    private void updateProgressBar(Integer mediaFillProgressPercent) {
        // A missing percent is shown as 0: the text reads "0%", the bar is empty and the colour
        // stays at the low value.
        if (mediaFillProgressPercent == null)
            mediaFillProgressPercent = 0;

        int progressLevelResId = R.color.feed_progress_bar_low_value;
        Drawable progressDrawable = fillingProgressBar.getProgressDrawable();

        // Both checks are strict. For example, with a high threshold of 70 and a medium one of 30,
        // a value of 70 is coloured medium, 71 is high, and 30 stays low.
        if (mediaFillProgressPercent.intValue() > context.getResources()
                .getInteger(R.integer.feed_toolbar_high_progress_value)) {
            progressLevelResId = R.color.feed_progress_bar_high_value;
        } else if (mediaFillProgressPercent.intValue() > context.getResources()
                .getInteger(R.integer.feed_toolbar_medium_progress_value)) {
            progressLevelResId = R.color.feed_progress_bar_medium_value;
        }

        fillingProgressText.setText(mediaFillProgressPercent.intValue() + "%");
        fillingProgressBar.setProgress(mediaFillProgressPercent.intValue());

        // This assumes the bar's progress drawable is a LayerDrawable with a layer whose id is
        // android.R.id.progress. Otherwise the cast or the colour filter call below throws.
        LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
        Drawable progressLayer = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        // SRC_IN tints only the filled progress layer, so the bar's track keeps its own colour.
        progressLayer.setColorFilter(
                ContextCompat.getColor(context, progressLevelResId), PorterDuff.Mode.SRC_IN);
    }
}
