/*
 * Base for grid feed items that sit under a section header and can report the numeric id of the
 * media they show.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;

public abstract class MediaItem<VH extends RecyclerView.ViewHolder, H extends IHeader> extends AbstractSectionableItem<VH, H> {

    public MediaItem(H header) {
        super(header);
    }

    public abstract int getMediaId();

}
