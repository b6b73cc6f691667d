/*
 * Defines the callbacks the grid feed adapter raises for taps on media and rating items and for
 * each action in a moment's settings popup menu.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;

public interface GridFeedClickListener {

    void onMediaClick(MediaModel mediaModel);

    void onRateAppClick(int rateItemPos);

    void onDislikeAppClick(int rateItemPos);

    void onEditMomentCaptionClick(MomentDescriptionItem momentDescriptionItem);

    void onAddNoteToMomentClick(MomentModel momentModel);

    void onAddMediaFileToMomentClick(MomentModel momentModel);

    void onDeleteMomentClick(MomentDescriptionItem momentDescriptionItem);
}
