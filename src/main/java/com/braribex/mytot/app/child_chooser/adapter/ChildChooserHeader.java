/*
 * A section header item that shows one filter name in a text view and, being sticky, can stay
 * pinned while its section scrolls. Items group under it through ChildChooserItem's header. Its
 * equals compares only the name, so two headers with the same text count as the same section.
 */
package com.braribex.mytot.app.child_chooser.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ChildChooserHeader extends AbstractHeaderItem<ChildChooserHeader.HeaderViewHolder> {

    private String childFilterName;

    public ChildChooserHeader(@NonNull String childFilterName) {
        super();
        this.childFilterName = childFilterName;
    }

    public String getChildFilterName() {
        return childFilterName;
    }

    /**
     * This setter accepts null, but equals then throws a NullPointerException when called on this
     * header, so keep the name non-null.
     */
    public void setChildFilterName(String childFilterName) {
        this.childFilterName = childFilterName;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // The text only changes here, so a setChildFilterName call shows on screen only after the
        // adapter rebinds this header.
        holder.childFilterNameText.setText(childFilterName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChildChooserHeader) {
            ChildChooserHeader inItem = (ChildChooserHeader) obj;
            return this.childFilterName.equals(inItem.childFilterName);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChildChooserHeader[childFilterName=" + childFilterName + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_child_chooser_header;
    }

    static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView childFilterNameText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag marks this holder as a sticky header for FlexibleViewHolder.
            super(view, adapter, true);
            childFilterNameText = view.findViewById(R.id.child_filter_name);
        }
    }
}
