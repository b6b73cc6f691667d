/*
 * Shows one related user as a row under a RelationshipHeader. Binding chooses the full name or the
 * username, tints the row by whether the relation is two-way, and hands avatar loading to the
 * adapter. A tap on the root layout plays the adapter's click animation and reports the holder's
 * adapter position through onRelationshipClick. Both binding and clicks cast the adapter to
 * RelationshipsManagementAdapter, so this item works only inside that adapter.
 */
package com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.model.RelativeUserModel;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RelationshipItem extends AbstractSectionableItem<RelationshipItem.ViewHolder, RelationshipHeader> {

    /**
     * Copied from the model once, at construction. It is the equality key, and
     * setRelativeUserModel does not update it.
     */
    private int id;
    private RelativeUserModel relativeUserModel;

    public RelationshipItem(RelativeUserModel relativeUserModel, RelationshipHeader header) {
        super(header);
        this.relativeUserModel = relativeUserModel;
        this.id = relativeUserModel.getId();
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RelativeUserModel getRelativeUserModel() {
        return relativeUserModel;
    }

    public void setRelativeUserModel(RelativeUserModel relativeUserModel) {
        this.relativeUserModel = relativeUserModel;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        String fullName = relativeUserModel.getFullName();

        // An empty full name falls back to the username, shown in the email view. For example, ""
        // hides the name view and puts the username in the email view. Each branch sets both
        // visibilities because holders are recycled, and a reused row would otherwise keep the
        // previous row's state.
        if (!fullName.isEmpty()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.emailText.setVisibility(View.GONE);
            holder.nameText.setText(fullName);
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.emailText.setVisibility(View.VISIBLE);
            holder.emailText.setText(relativeUserModel.getUsername());
        }

        // Two-way relations get one panel colour and one-way relations the other, applied on every
        // bind so recycled rows are repainted.
        holder.linearLayout.setBackgroundResource(relativeUserModel.getTwoWayRelation() ?
                R.color.two_way_relationship_panel_background : R.color.one_way_relationship_panel_background);

        //load avatar
        RelationshipsManagementAdapter managementAdapter = (RelationshipsManagementAdapter) adapter;
        // The cast throws ClassCastException if this item is placed in any other adapter.
        managementAdapter.onBindProfileImage(holder.profileImage, relativeUserModel);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RelationshipItem) {
            RelationshipItem inItem = (RelationshipItem) o;
            // Only the user id is compared, so items for the same id are equal whatever their
            // header or model fields.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        return "RelationshipItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_relationship;
    }

    static final class ViewHolder extends FlexibleViewHolder {

        public CircularImageView profileImage;
        private LinearLayout linearLayout;
        private TextView nameText;
        private TextView emailText;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            linearLayout = view.findViewById(R.id.root_layout);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One shared Animation instance is started on whichever row is tapped. The
                    // position is read at click time, so it reflects the row's current place in
                    // the adapter.
                    v.startAnimation(((RelationshipsManagementAdapter) adapter).getItemClickAnimation());
                    ((RelationshipsManagementAdapter) adapter).getRelationshipListClickListener()
                            .onRelationshipClick(getAdapterPosition());
                }
            });

            profileImage = view.findViewById(R.id.profile_image);
            nameText = view.findViewById(R.id.name);
            emailText = view.findViewById(R.id.email);
        }
    }

}
