package com.braribex.mytot.app.notification_feed.grid_view.adapter;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;

/**
 * Base of the notification feed rows: a row under a new/old header that carries the id of its
 * notification.
 */
public abstract class NotificationFeedItem<VH extends RecyclerView.ViewHolder, H extends IHeader>
        extends AbstractSectionableItem<VH, H> {

    protected int id;

    /**
     * @param header the section header the row belongs to
     * @param id     the notification id; must not be null
     */
    public NotificationFeedItem(H header, Integer id) {
        super(header);
        this.id = id;
    }

    /**
     * The id of the notification shown in this row.
     */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "id=" + id;
    }
}
