/*
 * Builds one web call per relationship action. Each method joins the release base URL with an
 * endpoint path from string resources and packs its arguments into a RelativeUserModel body. It
 * then hands the URL, body, expected response class and listener to the inherited jsonRequest.
 * Results reach the caller only through the listener, and no method keeps state. Replies parse
 * into RelativeUserModel, except the two lookups, which parse into RelativeUserListModel.
 */
package com.braribex.mytot.interactor.web;

import android.content.Context;

import com.braribex.mytot.R;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.RelativeUserListModel;
import com.braribex.mytot.model.RelativeUserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;

public class RelationshipInteractor extends Interactor {

    /**
     * The code is the only value placed in the body, and the reply is a list of candidates rather
     * than a single user.
     */
    public void getUsersForRelationship(Context context, String code, ResultObjectListener listener) {
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.get_users_for_relationship_url)), new RelativeUserModel(code), RelativeUserListModel.class, listener);
    }

    public void getRelationshipsByUser(Context context, ResultObjectListener listener) {
        // Passes a null body, so the payload names no user. The reply is parsed as a
        // RelativeUserListModel.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.get_relationships_url)), null, RelativeUserListModel.class, listener);
    }

    public void sendRequestForRelationship(Context context, String id, ResultObjectListener listener) {
        // The body carries only the target id. Declining and deleting below send the same body
        // shape and differ only in endpoint.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.send_relationship_request_url)), new RelativeUserModel(id), RelativeUserModel.class, listener);
    }

    public void acceptRelationship(Context context, String id, FamilyRelationType familyRelation, UserRelationType userRelation, ResultObjectListener listener) {
        // Either relation type may be null: the ternaries pass null through instead of calling
        // name() on it. Non-null values are sent as the enum constant name.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.accept_relationship_request_url)), new RelativeUserModel(id, familyRelation != null ? familyRelation.name() : null, userRelation != null ? userRelation.name() : null), RelativeUserModel.class, listener);
    }

    public void requestTwoWayRelation(Context context, String id, FamilyRelationType familyRelation, ResultObjectListener listener) {
        // Unlike acceptRelationship, familyRelation is converted with toString() and is not
        // null-checked, so callers must pass a non-null value.
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.request_two_way_relationship_url)), new RelativeUserModel(id, familyRelation.toString()), RelativeUserModel.class, listener);
    }

    public void declineRelationshipRequest(Context context, String id, ResultObjectListener listener) {
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.decline_relationship_request_url)), new RelativeUserModel(id), RelativeUserModel.class, listener);
    }

    public void deleteRelationship(Context context, String id, ResultObjectListener listener) {
        jsonRequest(context, context.getString(R.string.base_url_release).concat(context.getString(R.string.delete_relationship_url)), new RelativeUserModel(id), RelativeUserModel.class, listener);
    }

    public void sendRelationshipInvitation(Context context, FamilyRelationType familyRelationType, UserRelationType userRelationType, ResultObjectListener listener) {
        // Invitations name no target user; the body holds only the two relation types.
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.send_relationship_invitation_url));
        RelativeUserModel relativeUserModel = new RelativeUserModel();
        // Both relation types go through toString() without a null check, so both are required.
        relativeUserModel.setFamilyRelation(familyRelationType.toString());
        relativeUserModel.setUserRelation(userRelationType.toString());
        jsonRequest(context, url, relativeUserModel, RelativeUserModel.class, listener);
    }

    public void acceptRelationshipInvitation(Context context, String token, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.accept_relationship_invitation_url));
        RelativeUserModel relativeUserModel = new RelativeUserModel();
        // The invitation token is the only field set; declineRelationshipInvitation builds the
        // same body for a different endpoint.
        relativeUserModel.setInvitationToken(token);
        jsonRequest(context, url, relativeUserModel, RelativeUserModel.class, listener);
    }

    public void declineRelationshipInvitation(Context context, String token, ResultObjectListener listener) {
        String url = context.getString(R.string.base_url_release).concat(context.getString(R.string.decline_relationship_invitation_url));
        RelativeUserModel relativeUserModel = new RelativeUserModel();
        relativeUserModel.setInvitationToken(token);
        jsonRequest(context, url, relativeUserModel, RelativeUserModel.class, listener);
    }
}
