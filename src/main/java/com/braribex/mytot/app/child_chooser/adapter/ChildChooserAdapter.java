/*
 * Drives the child chooser list. It holds header and child items, creates one MediaInteractor that
 * every row uses to load avatars, and keeps the listener that rows report clicks to. Rows call
 * showPopupMenu from their settings button, and the popup's edit and delete choices go back to
 * that same listener with the row's ChildModel.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.ChildModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class ChildChooserAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    private Context context;
    private ChildChooserClickListener childChooserClickListener;
    private MediaInteractor mediaInteractor;
    private Animation filterItemClickAnimation;

    /**
     * The listener is passed to FlexibleAdapter and is also cast to ChildChooserClickListener, so
     * an object that does not implement that interface fails here with a ClassCastException. The
     * true argument turns on the library's stable ids.
     */
    public ChildChooserAdapter(@Nullable List<AbstractFlexibleItem> items, @NonNull Object listener, Context context) {
        super(items, listener, true);
        this.context = context;
        this.childChooserClickListener = (ChildChooserClickListener) listener;
        mediaInteractor = new MediaInteractor<>(context);
        filterItemClickAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.management_item_click);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    public Context getContext() {
        return context;
    }

    public ChildChooserClickListener getChildChooserClickListener() {
        return childChooserClickListener;
    }

    public MediaInteractor getMediaInteractor() {
        return mediaInteractor;
    }

    /**
     * The menu is anchored to the right of the clicked view, and each call builds and shows a new
     * popup instead of reusing one.
     */
    public void showPopupMenu(View view, final ChildModel childModel) {
        PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
        popupMenu.getMenuInflater().inflate(R.menu.child_chooser_settings, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        childChooserClickListener.onEditChildProfileClick(childModel);
                        return true;
                    case R.id.delete:
                        childChooserClickListener.onDeleteChildProfileClick(childModel);
                        return true;
                }
                // Item ids other than edit and delete are still reported as handled.
                return true;
            }
        });
        popupMenu.show();
    }

}
