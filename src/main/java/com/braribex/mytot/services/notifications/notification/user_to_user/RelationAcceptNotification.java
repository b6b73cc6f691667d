/*
 * Shows a notification that another user accepted a relationship, gated by the relationships
 * activity preference, and opens the relationships screen on tap. The message is a fixed accept
 * text, followed by the accepted relation in notification wording when the payload names one.
 */
package com.braribex.mytot.services.notifications.notification.user_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.relationships.management.RelationshipsActivity;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.notifications.user_to_user.RelationAcceptNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class RelationAcceptNotification extends MyTotNotification {

    public RelationAcceptNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        if (mPreferences.getBoolean(context.getString(R.string.preferences_relationships_activity_notification), true))
            init(data, createdAt);
    }

    private void init(JSONObject data, long createdAt) {
        RelationAcceptNotificationModel model = new RelationAcceptNotificationModel(data);
        String message = mContext.getString(R.string.notification_relation_accept_text);
        FamilyRelationType relation = model.getFamilyRelation();
        // A null relation leaves only the accept text; otherwise a space and the converted wording
        // for that relation, such as the one for DAD, follow.
        if (relation != null)
            message += " " + FamilyRelationConverter.convertToNotificationText(mContext, relation);
        Intent intent = new Intent(mContext, RelationshipsActivity.class);
        // The initiating user is passed with the message, where the media notifications pass the
        // child.
        showNotificationMessage(model.getId(), message, createdAt, intent, model.getInitiatorUser());
    }
}
