/*
 * Supplies the section header rows of the relationships list: it holds a relationship name,
 * inflates item_relationship_header and writes the name into the holder's TextView on each bind.
 * RelationshipItem and RelationshipRequestItem rows attach to an instance of it as their section
 * header.
 */
package com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter;

import android.view.View;
import android.widget.TextView;

import com.braribex.mytot.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RelationshipHeader extends AbstractHeaderItem<RelationshipHeader.HeaderViewHolder> {

    private String relationshipName;

    public RelationshipHeader(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position,
                               List payloads) {
        // The field is read again on every bind, so a name changed through setRelationshipName
        // shows only once the row is bound again.
        holder.relationshipNameText.setText(relationshipName);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RelationshipHeader) {
            RelationshipHeader inItem = (RelationshipHeader) o;
            // Equality depends only on the name, so two headers built with the same text count as
            // one section. A null name throws a NullPointerException here.
            return this.relationshipName.equals(inItem.relationshipName);
        }
        return false;
    }

    @Override
    public String toString() {
        return "RelationshipHeader[" + "relationshipName=" + relationshipName + ']';
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_relationship_header;
    }

    static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView relationshipNameText;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The extra true is the library's sticky-header flag for this holder. Item rows use
            // the two-argument constructor instead.
            super(view, adapter, true);
            relationshipNameText = view.findViewById(R.id.relationship_name);
        }
    }
}
