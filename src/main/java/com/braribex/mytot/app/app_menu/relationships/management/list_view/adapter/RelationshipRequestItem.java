/*
 * Shows an incoming relationship request as a row with the requester's name, a request message,
 * and accept and decline buttons. Binding builds the message from string resources: a two-way
 * wording plus FamilyRelationConverter's text when the model carries a family relation, otherwise
 * a generic wording. The avatar is loaded through the adapter. Three click targets report the
 * holder's adapter position to the adapter's RelationshipListClickListener: the root layout
 * through onIncomingRequestClick with the click animation, decline through onDeclineClick and
 * accept through onAcceptClick. Every path casts the adapter to RelationshipsManagementAdapter.
 */
package com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braribex.mytot.R;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.mikhaellopez.circularimageview.CircularImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RelationshipRequestItem extends AbstractSectionableItem<RelationshipRequestItem.ViewHolder, RelationshipHeader> {

    /**
     * Taken from the model at construction and used as the equality key. Replacing the model does
     * not change it.
     */
    private int id;
    private RelativeUserModel relativeUserModel;

    public RelationshipRequestItem(RelativeUserModel relativeUserModel, RelationshipHeader header) {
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
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder,
                               int position, List payloads) {

        RelationshipsManagementAdapter managementAdapter = (RelationshipsManagementAdapter) adapter;
        // This is the context given to the adapter's constructor, needed here only to read string
        // resources.
        Context context = managementAdapter.getContext();

        // Uses getName directly, with no fallback to the username as RelationshipItem has, so an
        // empty name leaves this text blank.
        holder.nameText.setText(relativeUserModel.getName());

        //initialize if current relation is two-way
        FamilyRelationType familyRelationType = relativeUserModel.getFamilyRelation();
        // A null family relation means a plain request and gets the generic message. Otherwise the
        // two-way prefix and the converted relation text are joined with one space, as "<prefix>
        // <relation text>".
        if (familyRelationType != null) {
            String relationText = context.getString(R.string.notification_two_way_relation_request_text) + " " +
                    FamilyRelationConverter.convertToTwoWayRequestText(context, familyRelationType);
            holder.relationRequestText.setText(relationText);
        } else {
            holder.relationRequestText.setText(context.getString(R.string.notification_relation_request_text));
        }

        //load avatar
        managementAdapter.onBindProfileImage(holder.profileImage, relativeUserModel);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RelationshipRequestItem) {
            RelationshipRequestItem inItem = (RelationshipRequestItem) o;
            // The instanceof check keeps a request row from equalling a RelationshipItem with the
            // same id. Only the id decides equality between request rows.
            return this.id == inItem.id;
        }
        return false;
    }

    @Override
    public String toString() {
        // Log output labels this class RelationshipRequestNotificationItem, so search logs for
        // that name.
        return "RelationshipRequestNotificationItem[" + super.toString() + "]";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_relationship_request;
    }

    static final class ViewHolder extends FlexibleViewHolder {

        public CircularImageView profileImage;
        private LinearLayout rootLayout;
        private TextView nameText;
        private TextView relationRequestText;
        private Button declineRequestBtn;
        private Button acceptRequestBtn;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            // The two-argument super call leaves this holder without the sticky flag the header
            // holder sets.
            super(view, adapter);

            rootLayout = view.findViewById(R.id.root_layout);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the root tap plays the click animation. The accept and decline buttons
                    // report without any animation.
                    v.startAnimation(((RelationshipsManagementAdapter) adapter).getItemClickAnimation());
                    ((RelationshipsManagementAdapter) adapter).getRelationshipListClickListener().onIncomingRequestClick(getAdapterPosition());
                }
            });

            profileImage = view.findViewById(R.id.profile_image);
            nameText = view.findViewById(R.id.name);
            relationRequestText = view.findViewById(R.id.relation_request_text);

            declineRequestBtn = view.findViewById(R.id.decline_relation_btn);
            // Reports the position read at click time. Whoever handles onDeclineClick must map it
            // back to the item.
            declineRequestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelationshipsManagementAdapter) adapter).getRelationshipListClickListener().onDeclineClick(getAdapterPosition());
                }
            });

            acceptRequestBtn = view.findViewById(R.id.accept_relation_btn);
            // Mirrors the decline button, sending the same position through onAcceptClick instead.
            acceptRequestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RelationshipsManagementAdapter) adapter).getRelationshipListClickListener().onAcceptClick(getAdapterPosition());
                }
            });
        }
    }

}
