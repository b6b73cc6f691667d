/*
 * Turns each RelativeUserModel in the list shared with JoinFamilyActivity into a row with avatar,
 * optional full name, username, and either a status label or a send-request button. Rows are
 * recycled, so every bind sets the visibility of both the label and the button. A button click
 * reports the holder's current adapter position to the JoinFamilyItemClickListener. After a
 * successful request the activity calls updateRequestedRelationshipItem, which changes that model
 * so the row rebinds with the requested label.
 */
package com.braribex.mytot.app.app_menu.relationships.creation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.MyTotApp;
import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.MediaInteractor;
import com.braribex.mytot.model.RelativeUserModel;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class JoinFamilyAdapter extends RecyclerView.Adapter<JoinFamilyAdapter.UserItemHolder> {

    private Context context;
    private MyTotApp myTotApp;

    private List<RelativeUserModel> userModelList;
    private MediaInteractor mediaInteractor;

    private JoinFamilyItemClickListener joinFamilyItemClickListener;

    public JoinFamilyAdapter(Context context, MyTotApp myTotApp, List<RelativeUserModel> userModelList, JoinFamilyItemClickListener joinFamilyItemClickListener) {

        this.context = context;
        this.myTotApp = myTotApp;
        this.userModelList = userModelList;
        this.joinFamilyItemClickListener = joinFamilyItemClickListener;
        this.mediaInteractor = new MediaInteractor(context);
    }

    @Override
    public UserItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_join_family, parent, false);
        return new UserItemHolder(view);
    }

    @Override
    public void onBindViewHolder(UserItemHolder holder, int position) {
        RelativeUserModel userItem = userModelList.get(position);

        // getFullName must not return null here, because isEmpty is called on it directly; an
        // empty name hides the name view.
        String fullName = userItem.getFullName();
        if (!fullName.isEmpty()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(userItem.getFullName());
        } else {
            holder.nameText.setVisibility(View.GONE);
        }

        holder.emailText.setText(userItem.getUsername());

        // A row for the signed-in user's own id shows the your-account label instead of a button.
        if (userItem.getId() == myTotApp.getUserCacheData().getId()) {
            holder.setRelationshipStatusText(context.getString(R.string.your_account_status_text));
        } else if ((userItem.getTwoWayRelation() != null && userItem.getTwoWayRelation()) || ((userItem.getAccepted() != null && userItem.getRequested() != null) && userItem.getRequested())) {
            String relationshipText;
            // Only two-way relations that are also accepted get a relation-specific label from
            // getPartnerFamilyRelation; relations that are not yet accepted, and enum values not
            // listed, fall back to the requested text.
            if (userItem.getTwoWayRelation() != null && userItem.getTwoWayRelation()
                    && userItem.getAccepted() != null && userItem.getAccepted()) {
                switch (userItem.getPartnerFamilyRelation()) {
                    case MOM: {
                        relationshipText = context.getString(R.string.wife_text);
                    } break;
                    case DAD: {
                        relationshipText = context.getString(R.string.husband_text);
                    } break;
                    case OTHER: {
                        relationshipText = context.getString(R.string.family_member_text);
                    } break;
                    case FRIEND: {
                        relationshipText = context.getString(R.string.friend_text);
                    } break;
                    default: {
                        relationshipText = context.getString(R.string.requested_relationship_status_text);
                    }
                }
            } else {
                relationshipText = context.getString(R.string.requested_relationship_status_text);
            }
            holder.setRelationshipStatusText(relationshipText);
        } else {
            holder.showSendRequestBtn();
        }

        // show account image
        this.mediaInteractor.getAvatarImage(userItem, holder.profileImage);
    }


    @Override
    public int getItemCount() {
        return userModelList.size();
    }

    /**
     * This is an inner class, not a static one, so the click handler can reach the adapter's
     * joinFamilyItemClickListener.
     */
    public class UserItemHolder extends RecyclerView.ViewHolder {
        private CircularImageView profileImage;
        private TextView nameText;
        private TextView emailText;
        private TextView relationshipStatusText;
        private Button sendRequestBtn;

        public UserItemHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_image);
            nameText = itemView.findViewById(R.id.name);
            emailText = itemView.findViewById(R.id.email);
            relationshipStatusText = itemView.findViewById(R.id.relationship_status);
            sendRequestBtn = itemView.findViewById(R.id.send_request_btn);

            // The listener is set once per holder, not per bind, and reads getAdapterPosition when
            // clicked, so it reports the row's current position.
            sendRequestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(joinFamilyItemClickListener != null) {
                        joinFamilyItemClickListener.sendRequest(v, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Hiding the button whenever a label is shown keeps a recycled row from showing both.
         */
        public void setRelationshipStatusText(String relationshipText) {
            relationshipStatusText.setVisibility(View.VISIBLE);
            relationshipStatusText.setText(relationshipText);

            sendRequestBtn.setVisibility(View.GONE);
        }

        /**
         * This mirrors setRelationshipStatusText, so a recycled row never shows a stale label next
         * to the button.
         */
        public void showSendRequestBtn() {
            relationshipStatusText.setVisibility(View.GONE);
            sendRequestBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting requested to true and accepted to false means the next bind passes the label test
     * but not the accepted test, so the row shows the requested text. notifyItemChanged rebinds
     * only this row.
     */
    public void updateRequestedRelationshipItem(int position) {
        RelativeUserModel requestedUserItem = userModelList.get(position);
        requestedUserItem.setRequested(true);

        requestedUserItem.setAccepted(false);
        requestedUserItem.setFamilyRelation(null);

        notifyItemChanged(position);
    }
}
