/*
 * Shows a notification that another user requested a relationship, gated by the relationships
 * activity preference, with a tap opening the relationships screen. Whether the payload names a
 * relation decides which of two message texts is used.
 */
package com.braribex.mytot.services.notifications.notification.user_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.relationships.management.RelationshipsActivity;
import com.braribex.mytot.helper.FamilyRelationConverter;
import com.braribex.mytot.model.notifications.user_to_user.RelationRequestNotificationModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class RelationRequestNotification extends MyTotNotification {

    public RelationRequestNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        if (mPreferences.getBoolean(context.getString(R.string.preferences_relationships_activity_notification), true))
            init(data, createdAt);
    }

    private void init(JSONObject data, long createdAt) {
        RelationRequestNotificationModel model = new RelationRequestNotificationModel(data);
        // The message starts empty so each branch below supplies the whole text.
        String message = "";
        FamilyRelationType relation = model.getFamilyRelation();
        // With a relation, the two-way request text is used and the relation wording follows after
        // a space. Without one, only the plain request text is used and nothing is appended.
        if (relation != null) {
            String relationStr = FamilyRelationConverter.convertToNotificationText(mContext, relation);
            message += mContext.getString(R.string.notification_two_way_relation_request_text);
            message += " " + relationStr;
        } else
            message += mContext.getString(R.string.notification_relation_request_text);
        Intent intent = new Intent(mContext, RelationshipsActivity.class);
        // The initiating user goes with the message, and the intent carries no extras.
        showNotificationMessage(model.getId(), message, createdAt, intent, model.getInitiatorUser());
    }
}
