/*
 * Notification that another user accepted a family relation. The relation is kept as the raw
 * string from family_relation_type and converted to FamilyRelationType only when read.
 */
package com.braribex.mytot.model.notifications.user_to_user;

import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.utils.FamilyRelationType;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationAcceptNotificationModel extends UserToUserNotificationModel implements Serializable {
    private String familyRelation;

    public RelationAcceptNotificationModel(Integer id, String notificationType, DateTime creationTime, UserModel initiatorUser,
                                           String familyRelation, boolean read) {
        super(id, notificationType, creationTime, initiatorUser, read);
        this.familyRelation = familyRelation;
    }

    public RelationAcceptNotificationModel(JSONObject notificationInfo) {
        super(notificationInfo);
        try {
            if (notificationInfo.has("family_relation_type"))
                familyRelation = notificationInfo.getString("family_relation_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * valueOf runs on every call. The stored string must be set, from JSON or setFamilyRelation,
     * and must match a constant name exactly, including case; otherwise valueOf throws.
     */
    public FamilyRelationType getFamilyRelation() {
        return FamilyRelationType.valueOf(familyRelation);
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }
}
