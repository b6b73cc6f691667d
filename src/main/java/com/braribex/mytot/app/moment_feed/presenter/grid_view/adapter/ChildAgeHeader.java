/*
 * Defines the header item that groups moment-feed rows by child age in a FlexibleAdapter list. The
 * adapter inflates its layout, builds a HeaderViewHolder from it and binds the age text. Header
 * identity, for equals, hashCode and adapter diffing, depends only on the id, so the age text can
 * change without the header being seen as a new item.
 */
package com.braribex.mytot.app.moment_feed.presenter.grid_view.adapter;

import android.view.View;
import android.widget.TextView;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.Objects;

public class ChildAgeHeader extends AbstractHeaderItem<ChildAgeHeader.HeaderViewHolder> {

    /**
     * The id decides equality. Two headers with the same id are equal even when their age text
     * differs.
     */
    private int id;
    private String childAge;

    public ChildAgeHeader(int id, String childAge) {
        this.id = id;
        this.childAge = childAge;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChildAge() {
        return childAge;
    }

    public void setChildAge(String childAge) {
        this.childAge = childAge;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                               HeaderViewHolder holder,
                               int position,
                               List payloads) {
        // The position and payloads are ignored, and each bind simply sets the stored age text.
        holder.childAgeText.setText(getChildAge());
    }

    @Override
    public boolean equals(Object object) {

        if (object instanceof ChildAgeHeader) {
            ChildAgeHeader inItem = (ChildAgeHeader) object;
            // Only the id is compared, which lets the adapter match a rebuilt header with its
            // earlier instance.
            return this.id == inItem.id;
        }
        return false;
    }

    /**
     * Follows equals, so the adapter's stable id of a header stays the same when the feed is
     * rebuilt. The class keeps it apart from the description of the moment whose id it shares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ChildAgeHeader.class, id);
    }

    @Override
    public String toString() {
        return "ChildAgeHeader[id=" + id + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_moment_feed_age_header;
    }

    static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView childAgeText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag tells FlexibleAdapter this holder belongs to a sticky header.
            super(view, adapter, true);
            this.childAgeText = view.findViewById(R.id.child_age);
        }
    }
}
