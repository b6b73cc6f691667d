/*
 * Feed adapter that holds the milestone rows and the shared helpers their view holders reach
 * through its getters: a media interactor, a date converter and the click listener. Row view
 * holders call showPopupMenu from their settings button. It picks a menu by the row's moment type
 * and forwards the chosen action to the listener. The listener object passed in must implement
 * ChildMilestoneFeedClickListener, because the constructor casts it.
 */
package com.braribex.mytot.app.child_milestone_feed.adapter;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.MomentDateConverter;
import com.braribex.mytot.interactor.web.MediaInteractor;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class ChildMilestoneFeedAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private MediaInteractor mediaInteractor;
    private ChildMilestoneFeedClickListener childMilestoneFeedClickListener;
    private MomentDateConverter momentDateConverter;

    /**
     * Both helpers are built once from the context here, so every row shares the same instances.
     * Passing a listeners object that does not implement ChildMilestoneFeedClickListener throws
     * ClassCastException at the cast.
     */
    public ChildMilestoneFeedAdapter(List<AbstractFlexibleItem> items, Object listeners, Context context) {
        super(items, listeners, true);
        this.context = context;
        this.mediaInteractor = new MediaInteractor(context);
        this.childMilestoneFeedClickListener = (ChildMilestoneFeedClickListener) listeners;
        this.momentDateConverter = new MomentDateConverter(context);
    }

    public Context getContext() {
        return context;
    }

    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    public ChildMilestoneFeedClickListener getChildMilestoneFeedClickListener() {
        return childMilestoneFeedClickListener;
    }

    public MomentDateConverter getMomentDateConverter() {
        return momentDateConverter;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    /**
     * Builds a new PopupMenu anchored on the tapped view on each call, and nothing is kept between
     * calls.
     */
    public void showPopupMenu(View view, ChildMilestoneFeedItem childMilestoneFeedItem) {
        PopupMenu popup = new PopupMenu(context, view);

        // Notes get their own menu; every other moment type uses the file menu
        int menuResource = R.menu.child_milestone_file_settings;
        switch (childMilestoneFeedItem.childMilestoneModel.getMilestoneMomentType()) {
            case NOTE: {
                menuResource = R.menu.child_milestone_note_settings;
                break;
            }
        }

        popup.getMenuInflater().inflate(menuResource, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu id maps to one listener call. edit_note hands over only the model,
                // while add_media and delete pass the whole feed item.
                switch (item.getItemId()) {
                    case R.id.add_media: {
                        childMilestoneFeedClickListener.onAddMediaClick(childMilestoneFeedItem);
                        return true;
                    }
                    case R.id.edit_note: {
                        childMilestoneFeedClickListener.onEditNoteClick(childMilestoneFeedItem.getChildMilestoneModel());
                        return true;
                    }
                    case R.id.delete: {
                        childMilestoneFeedClickListener.onDeleteMilestoneClick(childMilestoneFeedItem);
                        return true;
                    }
                    // Unknown ids still return true, so the click is reported as handled.
                    default:
                        return true;
                }
            }
        });
        popup.show();
    }

}
