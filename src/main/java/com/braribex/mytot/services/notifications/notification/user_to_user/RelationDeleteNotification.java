/*
 * Shows a fixed-text notification that a relationship was removed, only when the relationships
 * activity preference is on. Tapping it opens the relationships screen.
 */
package com.braribex.mytot.services.notifications.notification.user_to_user;

import android.content.Context;
import android.content.Intent;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.relationships.management.RelationshipsActivity;
import com.braribex.mytot.model.notifications.user_to_user.RelationDeleteNotificationModel;
import com.braribex.mytot.services.notifications.notification.MyTotNotification;

import org.json.JSONObject;

public class RelationDeleteNotification extends MyTotNotification {

    public RelationDeleteNotification(Context context, JSONObject data, long createdAt) {
        super(context);
        // The accept and request notifications use this same key, so one switch controls all three
        // relationship notifications.
        if (mPreferences.getBoolean(context.getString(R.string.preferences_relationships_activity_notification), true))
            init(data, createdAt);
    }

    private void init(JSONObject data, long createdAt) {
        RelationDeleteNotificationModel model = new RelationDeleteNotificationModel(data);
        String message = mContext.getString(R.string.notification_relation_delete_text);
        Intent intent = new Intent(mContext, RelationshipsActivity.class);
        // No notification id extra is added to the intent here; the id only goes to the display
        // call.
        showNotificationMessage(model.getId(), message, createdAt, intent, model.getInitiatorUser());
    }
}
